/*
 * Cancels the operator dialog and leaves the current SIM operator unchanged.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;

class SimOperatorCancelListener implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
