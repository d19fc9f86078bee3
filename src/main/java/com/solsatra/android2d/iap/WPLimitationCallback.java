/*
 * Handles the limit server's answer exactly as LimitsValidationCallback does.
 */
package com.solsatra.android2d.iap;

class WPLimitationCallback extends LimitsValidationCallback {
}
