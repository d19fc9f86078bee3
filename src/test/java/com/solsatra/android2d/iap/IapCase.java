/*
 * Base class for the IAP tests. Before each test it starts ShopServer and resets IAPLib's result,
 * its transaction flag and IAP_CallBack's statics. It then sets up a new MainActivity and copies
 * the billing store and limitation flag from Config. The helpers wait on IAPLib's result through
 * Await and press dialog buttons.
 */
package com.solsatra.android2d.iap;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.solsatra.android.ANMP.GloftANCN.Await;
import com.solsatra.android.ANMP.GloftANCN.MainActivity;
import com.solsatra.android2d.iap.wrapper.Config;
import com.solsatra.shopserver.ShopServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the game as MainActivity does, with the shop server stand-in on. */
@RunWith(RobolectricTestRunner.class)
public abstract class IapCase {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void startGame() {
        ShopServer.start();
        // IAPLib and IAP_CallBack keep state in statics, so the previous test's values are cleared
        // before the activity is built.
        IAPLib.setResult(0);
        IAPLib.clearTransactionInProgressStatus();
        IAP_CallBack.limitCode = null;
        IAP_CallBack.restoreAnswered = false;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Restores fields that some tests change.
        IAPLib.billingStore = Config.billingStore;
        IAPLib.limitationEnabled = Config.useIAPLimitation;
    }

    void loadFeed() {
        IAPLib.GetFeed();
        Await.until("the feed", () -> IAPLib.getResult() == 10);
    }

    int awaitResult(int... results) {
        // Returns as soon as the result matches any of the given codes; the caller checks which
        // one it was.
        Await.until("a result", () -> java.util.Arrays.stream(results).anyMatch(r -> r == IAPLib.getResult()));
        return IAPLib.getResult();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles the main looper so the work the click posts runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
