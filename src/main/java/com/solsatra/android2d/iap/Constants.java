/*
 * Shared string tables for the IAP code. The ms entries are read by index (ms[2], ms[6] and so
 * on), so their order must not change.
 */
package com.solsatra.android2d.iap;

public interface Constants {

    /** RMS keys: SMS sent, unlock code, package id, bundle number, redeem unlocked, purchase started, package type. */
    String[] ms = {"iap_sms_sent", "iap_unlock_code", "iap_package_id", "iap_bundle_number", "iap_redeem_unlocked", "iap_purchase_started", "iap_package_type"};

    /** Operators whose items need pre-formation. */
    String[] preFormationOperators = {"CMCC", "CUCC", "CTCC"};
}
