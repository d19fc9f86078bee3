/*
 * OK only dismisses the terms dialog; it sets no purchase result.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;

class TermsOkListener implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
