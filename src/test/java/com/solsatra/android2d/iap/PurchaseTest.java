package com.solsatra.android2d.iap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.solsatra.android.ANMP.GloftANCN.Await;
import com.solsatra.android.ANMP.GloftANCN.mzw.R;
import com.solsatra.android2d.iap.billings.google.IabBroadcastReceiver;
import com.solsatra.android2d.iap.billings.google.PlayStore;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.SUtils;
import com.solsatra.android2d.iap.utils.XXTEA;
import com.solsatra.shopserver.ShopServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/**
 * loadFeed, awaitResult, latestDialog, click and the activity and controller fields are not
 * defined here; they come from IapCase.
 */
public class PurchaseTest extends IapCase {

    @Test
    public void confirmedHttpPurchaseIsDeliveredAndCounted() throws Exception {
        loadFeed();
        // The shop server bills only what a test paid.
        IAPLib.SendRequestExec(0, "cash", 0);
        assertEquals(3, awaitResult(7, 3));
        assertEquals(402, IAPLib.getError());
        IAPLib.Update();
        ShopServer.setPaid("1234-1001");
        // The counter is a static field that is never reset, so the test compares against a
        // snapshot instead of a fixed number.
        int sent = IAP_CallBack.purchaseRequestsSent;
        IAPLib.SendRequest(0);
        AlertDialog confirmation = latestDialog();
        assertEquals("Buy 100 Cash for $0.99?", ((TextView) confirmation.findViewById(R.id.iap_confirm_text)).getText().toString());
        assertEquals("$0.99", ((TextView) confirmation.findViewById(R.id.iap_price)).getText().toString());
        click(confirmation, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, IAPLib.Update());
        assertEquals(7, awaitResult(7, 3));
        assertEquals(sent + 1, IAP_CallBack.purchaseRequestsSent);
        String transaction = IAPLib.GetTransactionID();
        assertEquals(7, IAPLib.Update());
        assertEquals("0.99", IAPLib.getMoneySpentInfo());
        assertEquals("1234-1001", IAPLib.GetLastContentIdPurchased());
        // start() returns the running instance. purchases() copies only the list, not its objects,
        // so taken is the server's own record and later changes to it show through.
        JSONObject taken = ShopServer.start().purchases().stream().filter(p -> p.optString("transaction_id").equals(transaction)).findFirst().get();
        // The confirmation arrives after the result. The server sets confirmed on the stored
        // record when the library posts {"confirm": transaction id}.
        Await.until("the delivery confirmation", () -> taken.optBoolean("confirmed"));

        String kcc = IAPLib.GetIAPKey("kcc");
        // The expected URL is built by hand: the money spent, 0.99, is encrypted with the kcc key
        // and hex-encoded as tm, and pid=101 follows.
        assertEquals("http://crm/?a=1&tm=" + XXTEA.GetHexString(XXTEA.XXTEA_Encrypt("0.99".getBytes(), kcc)) + "&pid=101", IAPLib.getCustomerURL("http://crm/?a=1"));
        // After money spent is saved with an empty profile id, the URL is expected to end with the
        // currency, USD, encrypted the same way, as cur.
        RMS.saveMoneySpentAndProfileID("0.99", "");
        assertTrue(IAPLib.getCustomerURL("http://crm/?a=1").endsWith("&cur=" + XXTEA.GetHexString(XXTEA.XXTEA_Encrypt("USD".getBytes(), kcc))));

        // A request by name shows the same price as index 0. Declining at the dialog gives 3, and
        // so does a request for index 9.
        IAPLib.SendRequest("cash_small", 0L);
        assertEquals("$0.99", ((TextView) latestDialog().findViewById(R.id.iap_price)).getText().toString());
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(3, IAPLib.Update());
        IAPLib.SendRequest(9);
        assertEquals(3, IAPLib.Update());
    }

    @Test
    public void smsPurchaseWaitsForTheUnlockCode() {
        loadFeed();
        IAPLib.SendRequest(1);
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        Await.until("the permission warning", () -> activity.getString(R.string.GP_DENIED).equals(shadowOf(latestDialog()).getTitle().toString()));
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(3, IAPLib.Update());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        IAPLib.SendRequest(1);
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, awaitResult(2, 3));
        // Robolectric's SmsManager shadow records the last message and does not send it. The text
        // is expected to be the content id, a space, then the unlock code.
        assertEquals("10086", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("1234-1002 " + IAPLib.getUnlockCode(), shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertEquals(2, IAPLib.Update());
        assertTrue(IAPLib.verifyRequest(IAPLib.getUnlockCode()));
        assertEquals(7, IAPLib.Update());
    }

    @Test
    public void googlePurchaseGoesThroughTheStore() {
        loadFeed();
        assertEquals(3, buyGoogleItem(false));
        assertEquals(3, IAPLib.Update());
        assertEquals(7, buyGoogleItem(true));
        assertEquals(7, IAPLib.Update());
        assertTrue(PlayStore.getPurchases().isEmpty());

        // A purchase the game did not hear of is found by the store's broadcast.
        IAPLib.SendRequest(2);
        Intent buy = awaitBuyIntent();
        PlayStore.setPaid(buy.getStringExtra("sku"));
        // The answer is never passed to the activity, so only the broadcast can let the library
        // find the SKU that is now owned.
        PlayStore.answer(buy);
        activity.sendBroadcast(new Intent(IabBroadcastReceiver.ACTION));
        Await.until("the broadcast", () -> RMS.itemUnlocked());
        assertTrue(IAPLib.itemUnlockedSilent());
        assertEquals(7, IAPLib.Update());

        assertTrue(PlayStore.isBound());
        // Destroying the activity must unbind the store. In PlayStore, only release clears the
        // bound flag.
        controller.pause().stop().destroy();
        assertFalse(PlayStore.isBound());
    }

    /**
     * Plays the store's part in one purchase. It waits for the buy intent, answers it as PlayStore
     * does and passes the answer back as the activity result, so getResult shows what the library
     * made of it.
     */
    private int buyGoogleItem(boolean paid) {
        IAPLib.SendRequest(2);
        Intent buy = awaitBuyIntent();
        if (paid) {
            PlayStore.setPaid(buy.getStringExtra("sku"));
        }
        Intent answer = PlayStore.answer(buy);
        shadowOf(activity).receiveResult(buy, PlayStore.resultCode(answer), answer);
        return IAPLib.getResult();
    }

    private Intent awaitBuyIntent() {
        ShadowActivity shadow = shadowOf(activity);
        // peek leaves the intent queued while polling, and the get below then takes it.
        Await.until("the store's purchase screen", () -> shadow.peekNextStartedActivityForResult() != null);
        return shadow.getNextStartedActivityForResult().intent;
    }

    @Test
    public void limitsRefuseOverTheServersLimit() throws Exception {
        loadFeed();
        assertEquals(0, IAPLib.CheckFreemiumLimitation(IAPLib.getShopProfile().getItems("cash").get(0)));
        IAPLib.SendRequest(1, "coin");
        assertEquals(3, awaitResult(3, 7));
        assertEquals("403", IAP_CallBack.limitCode);
        assertFalse(IAPLib.GetLimitationMessage().isEmpty());
        assertFalse(IAPLib.GetLimitationSecondsBeforeNextTransaction().isEmpty());

        // The message is emptied first, so the wait below can end only when the answer to
        // GetLimitsValidation refills it.
        IAPLib.SetLimitationMessage("");
        IAPLib.GetLimitsValidation();
        Await.until("the limits", () -> !IAPLib.GetLimitationMessage().isEmpty());
        // The field is reset so that the wait ends only on the refusal of this call and not on the
        // 403 kept from earlier.
        IAP_CallBack.limitCode = null;
        // The server answers /wplimit with 403 when the X-App header differs from the feed's game
        // code.
        IAPLib.CheckWPLimitation(ShopServer.BASE_URL + "/wplimit", new HashMap<String, String>(Collections.singletonMap("X-App", "999")));
        Await.until("the refusal", () -> "403".equals(IAP_CallBack.limitCode));

        // The running server is stopped, and the finally block starts a new one so that later
        // tests still have a server. The new server begins with no purchases.
        ShopServer.start().stop();
        try {
            assertEquals(-1000, IAPLib.CheckFreemiumLimitation(IAPLib.getShopProfile().getItems("cash").get(0)));
        } finally {
            ShopServer.start();
        }
    }

    @Test
    public void pendingPurchaseRedeemAndVBGamer() {
        loadFeed();
        int sent = IAP_CallBack.purchaseRequestsSent;
        ShopServer.setPaid("1234-1001");
        IAPLib.SendRequestExec(0, "cash", 0);
        // The second identical call must not send a second request: the counter rises by one only.
        IAPLib.SendRequestExec(0, "cash", 0);
        assertEquals(sent + 1, IAP_CallBack.purchaseRequestsSent);
        assertEquals(7, awaitResult(7, 3));
        // The game missed the answer: the pending check finds the order on the server.
        IAPLib.setResult(0);
        IAPLib.CheckPendingVerification();
        Await.until("the pending check", () -> RMS.itemUnlocked());
        assertTrue(IAPLib.itemUnlockedSilent());
        assertEquals(7, IAPLib.Update());

        // takePaid removes each mark, so the redeem needs a mark of its own.
        ShopServer.setPaid("1234-1001");
        IAPLib.redeemCode();
        assertEquals(7, awaitResult(7, 3));
        assertEquals(7, IAPLib.Update());

        // A VB gamer request is paid by its phone number instead of a content id. The server
        // accepts a number only if it has 8 to 15 digits, with an optional plus sign.
        ShopServer.setPaid("+8613800000000");
        IAPLib.SendVBGamerRequest("+8613800000000");
        assertTrue(IAPLib.isTransactionInProgress());
        assertEquals(7, awaitResult(7, 3));
    }

    @Test
    public void restoreManagedContentsAndServiceCheck() {
        loadFeed();
        IAPLib.setUserCredential("nobody");
        IAPLib.GetListItemsRestore();
        Await.until("the restore", () -> IAP_CallBack.restoreAnswered);
        // A credential with no purchases is expected to get a null list from the restore callback.
        assertNull(IAP_CallBack.restoredItems);

        // Restore lists only the types of this player's purchases.
        IAPLib.setUserCredential("player-1");
        buy(0, "booster");
        buy(0, "cash");
        IAPLib.setUserCredential("player-2");
        buy(0, "coin");
        IAPLib.setUserCredential("player-1");
        // The flag is static and is still true from the first restore, so it must be cleared
        // before waiting again.
        IAP_CallBack.restoreAnswered = false;
        IAPLib.GetListItemsRestore();
        Await.until("the restore", () -> IAP_CallBack.restoreAnswered);
        // The list is sorted so that the check does not depend on the order in which the answer
        // lists the items.
        Arrays.sort(IAP_CallBack.restoredItems);
        assertArrayEquals(new String[] {"booster", "cash"}, IAP_CallBack.restoredItems);

        assertEquals(0, IAPLib.downloadManagedContentsList());

        // After the list is cleared, checkHKServices is expected to refill it. The server sends
        // the SHA-256 of each name plus the salt, and the test builds the same hash from the
        // library's salt key.
        IAPLib.hkServices.clear();
        IAPLib.checkHKServices();
        assertEquals(1, IAPLib.hkServiceState);
        assertEquals(SUtils.SHA256("com.example.hack.SpeedHackService" + IAPLib.GetIAPKey("salt")), IAPLib.hkServices.get(0));
        runningService("com.example.game.MusicService");
        IAPLib.checkHKServices();
        assertEquals(0, IAPLib.hkServiceState);
        runningService("com.example.hack.SpeedHackService");
        IAPLib.checkHKServices();
        assertEquals(1, IAPLib.hkServiceState);
    }

    /**
     * Marks the item's content id paid, buys the item, expects 7 and then calls Update, as the
     * paths in the tests above do after a result.
     */
    private void buy(int itemIndex, String itemType) {
        ShopServer.setPaid(IAPLib.GetItemContentID(itemIndex, itemType));
        IAPLib.SendRequestExec(itemIndex, itemType, 0);
        assertEquals(7, awaitResult(7, 3));
        IAPLib.Update();
    }

    /**
     * Replaces the shadow's whole list of running services with this one service, so a service set
     * by an earlier call no longer counts.
     */
    private void runningService(String className) {
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName("com.example", className);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(service));
    }
}
