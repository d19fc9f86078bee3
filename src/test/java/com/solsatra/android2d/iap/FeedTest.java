/*
 * Tests of IAPLib's shop feed against ShopServer. GetFeed starts a download; Update reports 9
 * while it runs and 10 once it is done, and the getters then answer from the loaded catalogue.
 * Other tests cover lookups past the end, price point mapping, and failures that end in result 11
 * with a negative error. They also cover the promotion countdown, which clears feedRefreshed when
 * it runs out.
 */
package com.solsatra.android2d.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.solsatra.android.ANMP.GloftANCN.Await;
import com.solsatra.android2d.iap.utils.SUtils;
import com.solsatra.shopserver.ShopServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

public class FeedTest extends IapCase {

    @Test
    public void feedDownloadsCatalogueAndImages() {
        IAPLib.GetFeed();
        // Right after GetFeed the download is still running, so Update returns 9.
        assertEquals(9, IAPLib.Update());
        Await.until("the feed", () -> IAPLib.Update() == 10);
        assertEquals(4, IAPLib.GetItemNumber());
        // Items are counted by type: the feed has two of type COIN and none of an unknown type.
        assertEquals(2, IAPLib.GetItemNumber("COIN"));
        assertEquals(0, IAPLib.GetItemNumber("unknown"));
        assertEquals("Small Cash Pack", IAPLib.GetItemName(0));
        assertEquals("$0.99", IAPLib.GetPrice(0));
        assertEquals(0.99f, IAPLib.GetPriceValue(0, "cash"), 0.0001f);
        // Item 3 is hidden for cash, so exactly one item is hidden.
        assertTrue(IAPLib.isNeedPreFormation(1));
        assertFalse(IAPLib.isNeedPreFormation(0));
        assertTrue(IAPLib.CheckItemIsHidden(3, "cash"));
        assertFalse(IAPLib.CheckItemIsHidden(0, "cash"));
        assertEquals(1, IAPLib.GetHiddenItemNumber("cash"));
        assertEquals("Terms of Sale", IAPLib.getFlowText(0, "cash", 0));
        assertEquals("Buy 100 Cash for $0.99?", IAPLib.getFlowText(0, "cash", 1));
        assertEquals("Welcome to the Solsatra shop.", IAPLib.getFlowText(0, "cash", 5));
        // Flow text index 4 has no entry, so it returns null.
        assertNull(IAPLib.getFlowText(0, "cash", 4));
        assertEquals(0, IAPLib.GetSpecialFlow());
        assertFalse(IAPLib.CheckVBGamerAvailable());
        assertEquals(10, IAPLib.GetPromoEffectiveDiscount(0, "cash"));
        // The promotion ends one hour (3600000 ms) after the server time.
        assertEquals(3600000L, Long.parseLong(IAPLib.GetPromoEndTime()) - Long.parseLong(IAPLib.GetServerTime()));
        long countDown = IAPLib.UpdatePromoCountDownTime();
        // The countdown is that hour less the time since the feed arrived, with a little slack
        // either way.
        assertTrue(countDown > 3590000L && countDown <= 3602000L);
        // Images download after the feed, so they are waited for separately.
        Await.until("the item images", () -> IAPLib.GetItemImage(0, "cash") != null);
        assertEquals(16, IAPLib.GetItemImage(0, "cash").bitmap.getWidth());
        // GetUpdateProfileInfo leaves the loaded images in place.
        IAPLib.GetUpdateProfileInfo();
        assertNotNull(IAPLib.GetItemImage(0, "cash"));
    }

    @Test
    public void lookupsPastTheEndAndPricePoints() {
        loadFeed();
        // Index 9 is past the four items: the name is null, hidden is true, the price value is -1
        // and the virtual currency is 0.
        assertNull(IAPLib.GetItemName(9));
        assertTrue(IAPLib.CheckItemIsHidden(9, "cash"));
        assertEquals(-1.0f, IAPLib.GetPriceValue(9, "cash"), 0.0f);
        assertEquals(0, IAPLib.getVirtualCurrency(9));

        // Price points by index, with and without a type: cash item 2 maps to point 3, and
        // getIndexOfPricepoint maps coin point 12 back to index 1.
        assertEquals(3, IAPLib.GetPricePoint(2));
        assertEquals(12, IAPLib.GetPricePoint(1, "coin"));
        assertEquals(21, IAPLib.GetPricePoint(0, "booster"));
        assertEquals(-1, IAPLib.GetPricePoint(0, "unknown"));
        assertEquals(-1, IAPLib.GetPricePoint(9));
        assertEquals(2, IAPLib.getIndexOfPricepoint(3, "cash"));
        assertEquals(1, IAPLib.getIndexOfPricepoint(12, "coin"));
        assertEquals(21, IAPLib.getIndexOfPricepoint(21, "booster"));
        // An unknown price point or type gives -1.
        assertEquals(-1, IAPLib.getIndexOfPricepoint(99, "cash"));
        assertEquals(-1, IAPLib.getIndexOfPricepoint(3, "unknown"));
    }

    @Test
    public void feedErrors() throws Exception {
        String feedUrl = IAPLib.instance.feedUrlShop;
        // A URL with no feed ends in 11 with error -7. awaitResult also accepts 10, so a wrong
        // success fails the assertion instead of timing out.
        IAPLib.instance.feedUrlShop = ShopServer.BASE_URL + "/nofeed";
        IAPLib.GetFeed();
        assertEquals(11, awaitResult(11, 10));
        assertEquals(-7, IAPLib.getError());
        // Update reports 11 once, then resets the result to 0.
        assertEquals(11, IAPLib.Update());
        assertEquals(0, IAPLib.Update());
        // A feed with no profile.
        IAPLib.instance.feedUrlShop = ShopServer.BASE_URL + "/managed";
        IAPLib.GetFeed();
        assertEquals(11, awaitResult(11, 10));
        assertEquals(-7, IAPLib.getError());
        IAPLib.instance.feedUrlShop = feedUrl;

        // Removes IAP-Game-Code from SUtils' private descriptor map by reflection and puts it back
        // straight after GetFeed, so later tests still see it.
        Field jadField = SUtils.class.getDeclaredField("jadProperties");
        jadField.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, String> jad = (Map<String, String>) jadField.get(null);
        String gameCode = jad.remove("IAP-Game-Code");
        IAPLib.GetFeed();
        jad.put("IAP-Game-Code", gameCode);
        // Without the game code GetFeed fails at once, with no wait: result 11 with error -15.
        assertEquals(11, IAPLib.getResult());
        assertEquals(-15, IAPLib.getError());

        // With initialized cleared, GetFeed fails with -8. Init then restores initialization
        // without changing the result.
        Field initialized = IAPLib.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(IAPLib.instance, false);
        IAPLib.GetFeed();
        IAPLib.Init();
        assertEquals(11, IAPLib.getResult());
        assertEquals(-8, IAPLib.getError());
    }

    @Test
    public void promoCountDownEndAllowsTheFeedAgainAndReloadIsReported() {
        // With a reload pending, a finished feed load counts one reload in IAP_CallBack.
        IAPLib.reloadFeedPending = true;
        int reloads = IAP_CallBack.feedReloads;
        loadFeed();
        assertEquals(reloads + 1, IAP_CallBack.feedReloads);
        // Starts a 1000 ms countdown now. After the shadow clock moves 5 s, the countdown is at or
        // below 0 and feedRefreshed is cleared.
        IAPLib.promoCountDownBase = 1000;
        IAPLib.promoStartElapsed = SystemClock.elapsedRealtime();
        assertTrue(IAPLib.UpdatePromoCountDownTime() > 0);
        assertTrue(IAPLib.feedRefreshed);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        assertTrue(IAPLib.UpdatePromoCountDownTime() <= 0);
        assertFalse(IAPLib.feedRefreshed);
    }
}
