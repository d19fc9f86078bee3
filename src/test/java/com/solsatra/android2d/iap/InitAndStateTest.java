/*
 * Tests of IAPLib's state once MainActivity has started it. They cover the values read at init,
 * the four-digit unlock code with verifyRequest, what Update clears after each result, and reset.
 * They also cover the limitation help text for each billing store and the dialogs IAPLib shows,
 * which are inspected through ShadowAlertDialog.
 */
package com.solsatra.android2d.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.EditText;

import com.solsatra.android.ANMP.GloftANCN.mzw.R;
import com.solsatra.android2d.iap.utils.Device;
import com.solsatra.android2d.iap.utils.RMS;

import org.junit.Test;
import org.robolectric.Shadows;

public class InitAndStateTest extends IapCase {

    @Test
    public void initReadsDescriptorKeysAndKeepsTheUnlockCode() {
        // Setting up MainActivity alone completes init, so no Init call is needed first.
        assertTrue(IAPLib.isInitializeDone());
        assertTrue(IAPLib.CheckAvailable());
        assertEquals("1234", IAPLib.getDemoCode());
        assertTrue(IAPLib.isCreditCardEnabled());
        assertEquals("DL-1234-5678", IAPLib.getDownloadCode());
        assertEquals(2, IAPLib.Get_HDIDFV_Update());
        assertEquals("s4lt-1234", IAPLib.GetIAPKey("salt"));
        // The unlock code is four digits, and a second Init leaves it unchanged.
        String code = IAPLib.getUnlockCode();
        assertTrue(code.matches("[0-9]{4}"));
        IAPLib.Init();
        assertEquals(code, IAPLib.getUnlockCode());
    }

    @Test
    public void unlockCodeAndUpdateCleanUp() {
        String code = IAPLib.getUnlockCode();
        // A string that does not match is refused and leaves the result at 0.
        assertFalse(IAPLib.verifyRequest("x" + code));
        assertEquals(0, IAPLib.getResult());
        RMS.saveOrderID("order-1");
        // The int overload accepts the code parsed as a number and sets result 7.
        assertTrue(IAPLib.verifyRequest(Integer.parseInt(code)));
        // Update reports 7 once, then 0, and clears the saved order id.
        assertEquals(7, IAPLib.Update());
        assertEquals(0, IAPLib.Update());
        assertEquals("", RMS.getOrderID());

        // An unreachable server (-1) keeps the purchase ids for the pending check; a refusal clears them.
        RMS.saveOrderID("order-2");
        IAPLib.setError(-1);
        IAPLib.setResult(3);
        // With error -1, Update still returns 3.
        assertEquals(3, IAPLib.Update());
        assertEquals("order-2", RMS.getOrderID());
        IAPLib.setError(402);
        IAPLib.setResult(3);
        IAPLib.Update();
        assertEquals("", RMS.getOrderID());

        // Even with a value saved under Constants.ms[0], reset leaves the result at 0,
        // checkMessageSent false and the package id at -1.
        RMS.rmsSave(Constants.ms[0], "1");
        IAPLib.reset();
        assertEquals(0, IAPLib.getResult());
        assertFalse(IAPLib.checkMessageSent());
        assertEquals(-1, RMS.getPackageId());

        // Result 11 is likewise reported once and then cleared to 0.
        IAPLib.setResult(11);
        assertEquals(11, IAPLib.Update());
        assertEquals(0, IAPLib.Update());
        assertEquals("0", IAPLib.GetProfilesStatus());
        // An empty customer URL gives null; a non-empty one is returned unchanged.
        assertNull(IAPLib.getCustomerURL(""));
        assertEquals("http://crm/?a=1", IAPLib.getCustomerURL("http://crm/?a=1"));
    }

    @Test
    public void limitationHelpPerStore() {
        // With limitation off, both texts are null.
        IAPLib.limitationEnabled = false;
        assertNull(IAPLib.getIAPLimitationHelp("Racer", "Coins", "Gems", "en"));
        assertNull(IAPLib.getIAPLimitationWarning("en"));
        IAPLib.limitationEnabled = true;
        // The configured store and the "amazon" store value take their help text from string
        // resources.
        assertEquals(activity.getString(R.string.HELP_SECTION_GOOGLEPLAY), IAPLib.getIAPLimitationHelp("Racer", "Coins", "Gems", "en"));
        IAPLib.billingStore = "amazon";
        assertEquals(activity.getString(R.string.HELP_SECTION_AMAZON), IAPLib.getIAPLimitationHelp("Racer", "Coins", "Gems", "en"));
        IAPLib.billingStore = "other";
        // Other stores get a built sentence naming the game and currencies. An empty soft currency
        // is left out, and an empty game name gives an error text.
        assertEquals("Racer sells Gems and Coins for real money. Ask the phone's owner before you buy.", IAPLib.getIAPLimitationHelp("Racer", "Coins", "Gems", "en"));
        assertEquals("Racer sells Gems for real money. Ask the phone's owner before you buy.", IAPLib.getIAPLimitationHelp("Racer", "", "Gems", "en"));
        assertEquals("gameName and hardCurrencyName must be inputed!", IAPLib.getIAPLimitationHelp("", "Coins", "Gems", "en"));
        assertEquals(activity.getString(R.string.COSTS_REAL_MONEY), IAPLib.getIAPLimitationWarning("en"));
    }

    @Test
    public void limitationTermsAndPermissionDialogs() {
        // A second limitation notice does not replace the first dialog.
        IAPLib.showIAPLimitationInforming("Racer", "Coins", "Gems");
        assertEquals("Racer is free to play. You can buy Gems and Coins with real money.", Shadows.shadowOf(latestDialog()).getMessage().toString());
        AlertDialog first = latestDialog();
        IAPLib.showIAPLimitationInforming("Racer", "Coins", "Gems");
        assertEquals(first, latestDialog());
        IAPLib.showIAPLimitationWarning("Spend wisely");
        assertEquals("Spend wisely", Shadows.shadowOf(latestDialog()).getMessage().toString());

        AlertDialog shown = latestDialog();
        // A null text shows no dialog.
        IAPLib.showTermAndConditionDialog("Terms", null, "OK");
        assertEquals(shown, latestDialog());
        // The literal backslash-n in the text becomes the system line separator.
        IAPLib.showTermAndConditionDialog("Terms|", "Line one\\nLine two", "OK|");
        AlertDialog terms = latestDialog();
        assertEquals("Line one" + System.getProperty("line.separator") + "Line two", Shadows.shadowOf(terms).getMessage().toString());
        click(terms, AlertDialog.BUTTON_POSITIVE);
        assertFalse(terms.isShowing());
        // Back closes the terms dialog.
        IAPLib.showTermAndConditionDialog("Terms", "Text", "OK");
        latestDialog().dispatchKeyEvent(back());
        assertFalse(latestDialog().isShowing());

        IAPLib.showWarningPermissionDialog("android.permission.SEND_SMS");
        AlertDialog warning = latestDialog();
        // The SMS warning's message starts with the GP_DENY_SMS text.
        assertTrue(Shadows.shadowOf(warning).getMessage().toString().startsWith(activity.getString(R.string.GP_DENY_SMS)));
        // The negative button opens the app details settings. Every way out (negative, positive or
        // back) sets result 3.
        click(warning, AlertDialog.BUTTON_NEGATIVE);
        Intent settings = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertEquals(3, IAPLib.getResult());
        IAPLib.setResult(0);
        IAPLib.showWarningPermissionDialog("android.permission.SEND_SMS");
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(3, IAPLib.getResult());
        IAPLib.setResult(0);
        IAPLib.showWarningPermissionDialog("android.permission.SEND_SMS");
        latestDialog().dispatchKeyEvent(back());
        assertEquals(3, IAPLib.getResult());
    }

    /**
     * A back key-down event, the one the dialogs respond to.
     */
    static KeyEvent back() {
        return new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    }

    @Test
    public void typedSimOperatorIsUsedWhenLongEnough() {
        IAPLib.showInputSimOperatorDialog();
        AlertDialog dialog = latestDialog();
        EditText input = (EditText) Shadows.shadowOf(dialog).getView();
        // Five digits split into a three-digit MCC, 460, and an MNC, 00.
        input.setText("46000");
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("460", new Device().getMcc());
        assertEquals("00", new Device().getMnc());
        // Two digits are too short, so the earlier MCC stays.
        IAPLib.showInputSimOperatorDialog();
        ((EditText) Shadows.shadowOf(latestDialog()).getView()).setText("12");
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("460", new Device().getMcc());
    }
}
