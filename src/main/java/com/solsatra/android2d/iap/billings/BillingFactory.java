/*
 * Returns a GoogleBilling when the type equals the k_GoogleBilling string resource, and a plain
 * Billing for any other type, null included.
 */
package com.solsatra.android2d.iap.billings;

import com.solsatra.android.ANMP.GloftANCN.mzw.R;
import com.solsatra.android2d.iap.billings.google.GoogleBilling;
import com.solsatra.android2d.iap.utils.SUtils;

public class BillingFactory {

    public static Billing CreateBilling(String type) {
        if (SUtils.getStringRS(R.string.k_GoogleBilling).equals(type)) {
            return new GoogleBilling(type);
        }
        return new Billing(type);
    }
}
