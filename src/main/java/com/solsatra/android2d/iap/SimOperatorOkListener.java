/*
 * Reads the operator typed into the dialog's EditText when OK is pressed.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;
import android.widget.EditText;

import com.solsatra.android2d.iap.utils.Device;

/**
 * The typed MCC + MNC becomes the operator of the requests that follow.
 */
class SimOperatorOkListener implements DialogInterface.OnClickListener {
    private final EditText input;

    SimOperatorOkListener(EditText input) {
        this.input = input;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Device.setSimOperator trims the text and ignores entries shorter than five characters,
        // so a bad entry changes nothing and gives no message.
        Device.setSimOperator(input.getText().toString());
    }
}
