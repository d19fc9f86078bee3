/*
 * Acts as a static front end to an in-app purchase module. One private instance holds the
 * per-session state: the polled result and error codes, the selected package, the unlock code and
 * the ServerInfo. Static fields hold configuration flags and limitation text. Init must run first;
 * GetFeed then downloads the shop profile on a background thread, and the game polls Update, which
 * returns the current result code and resets it once a transaction reaches code 3 or 7. Item
 * queries look up ShopItem objects by lower-cased item type and index in the ShopProfile.
 * SendRequest either calls SendRequestExec directly or first posts confirmation runnables to the
 * UI thread, and verifyRequest or itemUnlockedSilent finish an unlock through setResult(7) and
 * cleanStatus.
 */
package com.solsatra.android2d.iap;

import static com.solsatra.android2d.iap.utils.SUtils.getContext;
import static com.solsatra.android2d.iap.utils.SUtils.getJADProperty;
import static com.solsatra.android2d.iap.utils.SUtils.getPortalName;
import static com.solsatra.android2d.iap.utils.SUtils.getShopName;
import static com.solsatra.android2d.iap.utils.SUtils.getStringRS;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.EditText;

import com.solsatra.android.ANMP.GloftANCN.mzw.R;
import com.solsatra.android2d.iap.billings.Billing;
import com.solsatra.android2d.iap.billings.BillingFactory;
import com.solsatra.android2d.iap.billings.google.GoogleBilling;
import com.solsatra.android2d.iap.billings.google.IabBroadcastReceiver;
import com.solsatra.android2d.iap.utils.Device;
import com.solsatra.android2d.iap.utils.IABRequestHandler;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.SUtils;
import com.solsatra.android2d.iap.utils.ServerInfo;
import com.solsatra.android2d.iap.utils.ShopItem;
import com.solsatra.android2d.iap.utils.ShopProfile;
import com.solsatra.android2d.iap.utils.XPlayer;
import com.solsatra.android2d.iap.utils.XXTEA;
import com.solsatra.android2d.iap.wrapper.Config;
import com.solsatra.android2d.iap.wrapper.Image;
import com.solsatra.android2d.iap.wrapper.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public entry point is static and works on the single eager instance below; the private
 * constructor keeps it the only object of this class.
 */
public class IAPLib implements Constants {

    /**
     * Filled by InitIAPKeys with the decrypted value of every key in the key asset; GetIAPKey
     * reads it and gets null for an absent key, and also when a decryption failure left the object
     * empty.
     */
    public static JSONObject iapKeys;
    /**
     * Stays null until GetListItemsRestore replaces it with an empty set; addRestoreItem stores
     * item types, so two SKUs of the same type count once in the restore callback.
     */
    public static Set<String> restoredItems;
    private static String userName = null;
    private static String clientId = null;
    private static String userCredential = null;
    private static String datacenter = null;
    /**
     * Created when the class loads, so the instance != null checks in IsDebug and
     * Get_HDIDFV_Update always pass.
     */
    static final IAPLib instance = new IAPLib();
    static int counter = 0;
    private static String sdkVersion = "IAP.Version: 1.2.0";
    public static String shopUrl = null;
    public static String pendingMessage = null;
    public static boolean limitationEnabled = false;
    public static String billingStore = null;
    public static boolean cacheEnabled = false;
    public static boolean disableCreditCard = false;
    public static boolean feedRefreshed = false;
    /**
     * Set by markTransactionInProgressStatus and cleared by clearTransactionInProgressStatus,
     * which setResult also calls for codes 2 and 10; while it is true, SendRequestExec and
     * SendVBGamerRequest do nothing.
     */
    public static boolean transactionInProgress = false;
    public static boolean extraFlag = false;
    public static boolean auxFlag = false;
    public static boolean initDone = false;
    public static boolean spareFlag = false;
    private static String anonymousCredential = null;
    /**
     * Milliseconds left in the promotion when GetUpdateProfileInfo ran; the initial -2000 cancels
     * the +2000 in UpdatePromoCountDownTime, so before any profile update the countdown is minus
     * the elapsed realtime and never triggers a reload.
     */
    static long promoCountDownBase;
    /**
     * SystemClock.elapsedRealtime() at the moment promoCountDownBase was computed; the countdown
     * subtracts the time elapsed since then.
     */
    static long promoStartElapsed;
    /**
     * Previous countdown result, kept so that AllowLoadFeedAgain fires only on the step from
     * positive to non-positive, not on every later call.
     */
    private static long promoCountDownLast;
    public static boolean useHTTPBilling;
    public static boolean useSMSBilling;
    public static boolean useCCBilling;
    private static boolean debugEnabled;
    /**
     * Comes from Init and is forced to 2 on API levels above 22; downloadManagedPurchedItems sends
     * the IMEI unless it is 2 and the HDIDFV id unless it is 0, so a value of 1 sends both.
     */
    private static int platformFlag;
    public static boolean useOEM;
    public static boolean feedEnabled;
    public static boolean feedLoaded;
    public static boolean reservedFlag;
    private static boolean enableSMSEncryption;
    static boolean useWPIAP;
    /**
     * Wall-clock time in milliseconds at which GetFeed last started a download.
     */
    public static long lastFeedTime;
    /**
     * Read by resumeLastModuleStateAfterRefreshFeed, which fires the reload callback once and
     * clears the flag; setResult(11) also clears it.
     */
    public static boolean reloadFeedPending;
    /**
     * Emptied by AllowLoadFeedAgain, GetFeed and setResult(11), so any cached limitation text is
     * dropped whenever the feed is reloaded or fails.
     */
    public static String limitationMessageCache;
    public static String limitationMessage;
    public static String limitationNextTransactionTime;
    public static String limitationSecondsBeforeNext;
    /**
     * Default content types; when CRM is enabled, Init swaps both for the CRM JSON type and the
     * form-encoded type.
     */
    public static String crmContentType;
    public static String htmlContentType;
    public static boolean crmEnabled;
    public static boolean crmOptionFlag;
    public static int lastPackageIndex;
    private static boolean legacyBeta;
    private static int reservedValue;
    private static int auxValue;
    private static int spareValue;
    private static int ageUser;
    private static String gameType;
    static IabBroadcastReceiver broadcastReceiver;
    /**
     * Lets Update call onFeedReady on the Google billing only the first time it sees result 10.
     */
    private static boolean firstUpdate;
    /**
     * Holds salted SHA-256 hashes that checkHKServices compares with the class names of running
     * services; while the list is empty, checkHKServices only requests it.
     */
    public static ArrayList<String> hkServices;
    private static String saltKey;
    /**
     * 1 when the hash list is empty, when no service is running, when a running service matches,
     * or when the check throws; 0 only after a full scan finds no match.
     */
    public static int hkServiceState;
    public static String purchaseReceiptsInfo;
    public static String lastReceipt;
    public static boolean termsDialogShown;
    ServerInfo serverInfo;
    Activity mainActivity;
    Dialog dialog;
    private boolean available = true;
    private boolean airPlaneMode = false;
    private String versionNumber = "";
    /**
     * Status code polled by the game through Update and getResult; the codes used here are 0, 1,
     * 2, 3, 7, 9, 10 and 11, and setResult attaches side effects to several of them.
     */
    int result = 0;
    private String downloadCode = "";
    /**
     * -1 means not loaded yet; GetPackageIDPurchased then fills it from RMS the first time it is
     * asked.
     */
    int packageId = -1;
    /**
     * An empty string means not loaded yet; GetPackageTypePurchased then fills it from RMS.
     */
    String packageType = "";
    /**
     * A four-digit code from getUniqueCode(1000, 9999), persisted under ms[1]; getUnlockCode
     * reloads it from RMS on every call, so the stored copy is the one that counts.
     */
    private String unlockCode = "";
    private int error = 0;
    private boolean initialized = false;
    String feedUrlShop = "";
    private boolean supportsOEMProfiles = false;
    private boolean disableSMSProfiles = false;
    private boolean disableHTTPProfiles = false;
    private int samsungDevFlag = 0;
    String language = "";
    private String locale = "";
    private boolean sendSMSStarted = false;
    private boolean smsBeingSent = false;
    private boolean smsSent = false;
    private boolean redeemUnlocked = false;

    static {
        // Explicit defaults for all static state; the promo countdown values give a non-positive
        // countdown until a profile update sets real values.
        promoCountDownBase = -2000;
        promoStartElapsed = 0;
        promoCountDownLast = 0;
        useHTTPBilling = false;
        useSMSBilling = false;
        useCCBilling = false;
        debugEnabled = false;
        platformFlag = 0;
        useOEM = false;
        feedEnabled = false;
        feedLoaded = false;
        reservedFlag = false;
        enableSMSEncryption = false;
        useWPIAP = false;
        lastFeedTime = 0;
        reloadFeedPending = false;
        limitationMessageCache = "";
        limitationMessage = "";
        limitationNextTransactionTime = "";
        limitationSecondsBeforeNext = "";
        crmContentType = "application/com.example.ecomm.android.iap-v1.1+plain";
        htmlContentType = "text/html";
        crmEnabled = false;
        crmOptionFlag = false;
        lastPackageIndex = -1;
        legacyBeta = false;
        reservedValue = 0;
        auxValue = 0;
        spareValue = 0;
        ageUser = 0;
        gameType = null;
        broadcastReceiver = null;
        firstUpdate = true;
        hkServices = new ArrayList();
        saltKey = null;
        hkServiceState = 0;
        purchaseReceiptsInfo = null;
        lastReceipt = null;
        termsDialogShown = false;
    }

    private IAPLib() {
    }

    /**
     * Lets the next countdown expiry or caller reload the feed: it marks the feed stale and drops
     * the cached limitation text.
     */
    public static void AllowLoadFeedAgain() {
        feedRefreshed = false;
        limitationMessageCache = "";
    }

    /**
     * Available only while the instance flag is set and RMS does not report a demo build.
     */
    public static boolean CheckAvailable() {
        boolean demoBuild = RMS.isDemoBuild();
        return instance.available && !demoBuild;
    }

    /**
     * Runs the limit check and blocks the calling thread, polling every 50 ms until the XPlayer
     * request completes. A 403 or 429 response is passed to the limit callback, the server's
     * message and timing fields are stored for the GetLimitation getters, and the status code is
     * returned; a response code of 0 returns 0, and any other value returns -1000.
     */
    public static int CheckFreemiumLimitation(ShopItem item) {
        String productionLimitUrl = instance.serverInfo.getShopProfile().getLimitUrl();
        String limitUrl;
        // Legacy beta builds query the beta validation URL with the portal name and the
        // URL-encoded download code as the d-style parameter; otherwise the shop profile's limit
        // URL is used unchanged.
        if (isLegacyBetaStatus()) {
            limitUrl = new StringBuilder()
                    .append(getStringRS(R.string.k_limitValidation_betaurl))
                    .append(getPortalName())
                    .append("&")
                    .append(getStringRS(R.string.k_getParamD))
                    .append("=")
                    .append(encodeString(getDownloadCode())).toString();
        } else {
            limitUrl = productionLimitUrl;
        }
        Billing billing = item.getBilling();
        // The language is lower-cased and then compared case-insensitively, so Arabic is sent as
        // upper-case "EN" while other languages stay lower-case, for example "fr".
        String language = getLanguage().toLowerCase(Locale.US);
        if (language.equalsIgnoreCase("AR")) {
            language = "EN";
        }
        // Pipe-delimited request parameter whose fields come in a fixed order: with content 123,
        // price 0.99, currency USD, language fr and unlock code 4821 it reads
        // "|123|0.99|USD|fr|4821".
        String md5Param = new StringBuilder()
                .append("|")
                .append(item.getContentId())
                .append("|")
                .append(billing.getPriceValue())
                .append("|")
                .append(billing.getCurrencyISO())
                .append("|")
                .append(language)
                .append("|")
                .append(getUnlockCode()).toString();
        // The device passed to the request carries the MCC and MNC of the item's billing, not
        // values read from the handset.
        XPlayer player = new XPlayer(new Device(billing.getMcc(), billing.getMnc()), true);
        player.sendLimitRequest(limitUrl, md5Param);
        while (!player.isLimitRequestDone()) {
            try {
                Thread.sleep(50);
            } catch (Exception e) {
            }
        }
        if (player.getResponseCode() == 403 || player.getResponseCode() == 429) {
            IAP_CallBack.IAP_OnLimitRequestCallback(player.getResponseValue("code"));
            SetLimitationMessage(player.getResponseValue("message"));
            SetLimitationNextTransactionTime(player.getResponseValue("next_transaction_time"));
            SetLimitationSecondsBeforeNextTransaction(player.getResponseValue("seconds_before_next_transaction"));
            return player.getResponseCode();
        } else if (player.getResponseCode() == 0) {
            return 0;
        } else {
            return -1000;
        }
    }

    /**
     * A missing item or any lookup failure, such as an unknown pack or a null pack name, counts as
     * hidden; otherwise Boolean.valueOf makes only a case-insensitive "true" attribute hide the
     * item.
     */
    public static boolean CheckItemIsHidden(int itemIndex, String packIndex) {
        try {
            ShopItem item = instance.serverInfo.getShopProfile().getItems(packIndex.toLowerCase()).get(itemIndex);
            return item == null ? true : Boolean.valueOf(item.getAttribute("hidden")).booleanValue();
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Resumes verification of an interrupted purchase. It runs only when a purchased package id of
     * at least 0 and a type are known, in memory or in RMS, and a valid last billing type is
     * stored; the billing must not already be verifying and must report a pending transaction.
     * Exceptions are swallowed, so it is safe to call repeatedly.
     */
    public static void CheckPendingVerification() {
        try {
            int pkgId = GetPackageIDPurchased();
            String pkgType = GetPackageTypePurchased();
            if (pkgId >= 0 && pkgType != null) {
                String lastBillingType = RMS.getLastBillingType();
                if (SUtils.isValidString(lastBillingType)) {
                    Billing billing = BillingFactory.CreateBilling(lastBillingType);
                    if (!billing.isVerificationInProgress() && billing.hasPendingTransaction()) {
                        if (crmEnabled) {
                            // The CRM path uses the CRM-specific check and passes false; the
                            // legacy path uses the plain pending check.
                            billing.checkPendingCrmTransaction(false);
                        } else {
                            billing.checkPendingTransaction();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * False until a feed has been loaded, then true only for shop profile id "209", compared
     * case-insensitively.
     */
    public static boolean CheckVBGamerAvailable() {
        if (!feedRefreshed) {
            return false;
        }
        if (instance.serverInfo.getShopProfile().getProfileId().equalsIgnoreCase("209")) {
            return true;
        }
        return false;
    }

    /**
     * Sends the parameters as a JSON object string, or an empty string if building the JSON fails.
     * The result arrives later in WPLimitationCallback.
     */
    public static void CheckWPLimitation(String urlFreemium, HashMap<String, String> parameterMap) {
        IABRequestHandler requestHandler = IABRequestHandler.getInstance();
        String content = "";
        try {
            content = new JSONObject(parameterMap).toString();
        } catch (Exception e) {
        }
        requestHandler.sendRequest(urlFreemium, "", content, new WPLimitationCallback());
    }

    /**
     * Wipes the stored notify, user, order, SKU, ticket and WAP purchase identifiers; Update calls
     * this after result 3 or 7, except for result 3 with error -1.
     */
    public static void Clear() {
        RMS.saveNotifyID("");
        RMS.savePendingTransactionResult("");
        RMS.saveUserID("");
        RMS.saveOrderID("");
        RMS.saveSku("");
        RMS.savePurchaseTicket("");
        RMS.saveWAPPurchaseID("");
    }

    public static void EShowRegionOperatorSelection() {
    }

    /**
     * Overloads without an item type default to the cash type from k_ItemCash; the same pattern
     * repeats for the other getters below.
     */
    public static String GetBillingType(int itemIndex) {
        return GetBillingType(itemIndex, getStringRS(R.string.k_ItemCash));
    }

    /**
     * Items are keyed by the lower-cased type and the index; a missing item or an unknown type
     * returns null instead of throwing.
     */
    public static String GetBillingType(int itemIndex, String itemType) {
        try {
            ShopItem item = instance.serverInfo.getShopProfile().getItems(itemType.toLowerCase()).get(itemIndex);
            return item == null ? null : item.getBilling().getType();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Picks the beta or gold CRM URL from the JAD environment property, compared
     * case-insensitively; any other value gives an empty string.
     */
    public static String GetCRMUrl() {
        if (getJADProperty(getStringRS(R.string.k_getJADCRMEnvironmnent)).equalsIgnoreCase(getStringRS(R.string.k_BetaCRM))) {
            return getStringRS(R.string.k_BetaCRMURL);
        }
        if (getJADProperty(getStringRS(R.string.k_getJADCRMEnvironmnent)).equalsIgnoreCase(getStringRS(R.string.k_GoldCRM))) {
            return getStringRS(R.string.k_CRMURL);
        }
        return "";
    }

    public static String GetCountryISO() {
        return instance.serverInfo.getCountryISO();
    }

    /**
     * Returns at once after setting the result. It fails with result 11 and error -8 before Init,
     * or with 11 and -15 when no game code is configured; otherwise it sets result 9 and downloads
     * on a new thread, which later reports through the result code.
     */
    public static void GetFeed() {
        if (!instance.initialized) {
            setResult(11);
            setError(-8);
        } else if (getDemoCode() == null || getDemoCode().equals("")) {
            setResult(11);
            setError(-15);
        } else {
            feedRefreshed = false;
            if (feedRefreshed) {
                setResult(10);
                setError(0);
                if (checkMessageSent()) {
                    setResult(2);
                }
                new Thread(new FeedReadyRunnable()).start();
                return;
            }
            // Before downloading, the cached limitation text is dropped and the start time is
            // recorded.
            limitationMessageCache = "";
            lastFeedTime = System.currentTimeMillis();
            setResult(9);
            new Thread(new FeedDownloadRunnable(instance)).start();
            // The extra preload thread starts only while feeds are enabled and none has been
            // loaded since Init.
            if (feedEnabled && !feedLoaded) {
                new FeedPreloadThread().start();
            }
        }
    }

    /**
     * Counts items whose hidden attribute is "true"; an unknown type or any failure during the
     * scan returns 0, not a partial count.
     */
    public static int GetHiddenItemNumber(String itemType) {
        int hiddenCount = 0;
        try {
            Hashtable<Integer, ShopItem> hashItemList = instance.serverInfo.getShopProfile().getItems(itemType.toLowerCase());
            Enumeration e = hashItemList.keys();
            while (e.hasMoreElements()) {
                if (Boolean.valueOf(hashItemList.get(e.nextElement()).getAttribute("hidden")).booleanValue()) {
                    hiddenCount++;
                }
            }
        } catch (Exception e2) {
            hiddenCount = 0;
        }
        return hiddenCount;
    }

    /**
     * Returns null when the key is absent or iapKeys is not set.
     */
    public static String GetIAPKey(String key) {
        String iapkeyValue = null;
        try {
            iapkeyValue = iapKeys.getString(key);
        } catch (Exception e) {
        }
        return iapkeyValue;
    }

    public static String GetItemContentID(int itemIndex, String itemType) {
        try {
            ShopItem item = instance.serverInfo.getShopProfile().getItems(itemType.toLowerCase()).get(itemIndex);
            return item == null ? null : item.getContentId();
        } catch (Exception e) {
            return null;
        }
    }

    public static Image GetItemImage(int itemIndex, String itemType) {
        try {
            ShopItem item = instance.serverInfo.getShopProfile().getItems(itemType.toLowerCase()).get(itemIndex);
            return item == null ? null : item.getImage();
        } catch (Exception e) {
            return null;
        }
    }

    public static String GetItemName(int itemIndex) {
        return GetItemName(itemIndex, getStringRS(R.string.k_ItemCash));
    }

    public static String GetItemName(int itemIndex, String itemType) {
        try {
            ShopItem item = instance.serverInfo.getShopProfile().getItems(itemType.toLowerCase()).get(itemIndex);
            return item == null ? null : item.getName();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Number of entries stored for the lower-cased type; an unknown type or a missing profile
     * gives 0.
     */
    public static int GetItemNumber() {
        return GetItemNumber(getStringRS(R.string.k_ItemCash));
    }

    public static int GetItemNumber(String s) {
        try {
            return instance.serverInfo.getShopProfile().getItems(s.toLowerCase()).size();
        } catch (Exception e) {
            return 0;
        }
    }

    public static String GetItemTrackingUID(int itemIndex, String itemType) {
        try {
            ShopItem item = instance.serverInfo.getShopProfile().getItems(itemType.toLowerCase()).get(itemIndex);
            return item == null ? null : item.getTrackingUID();
        } catch (Exception e) {
            return null;
        }
    }

    public static String GetLastBillingType() {
        return RMS.getLastBillingType();
    }

    public static String GetLastContentIdPurchased() {
        return RMS.getLastContentID();
    }

    public static String GetLastFormattedPricePurchased() {
        return RMS.getLastFormattedPrice();
    }

    public static String GetLastItemTrackingUIDPurchased() {
        return RMS.getLastItemTrackingUID();
    }

    public static String[] GetLastOfflineItemsPurchased() {
        return RMS.getLastOfflineItems();
    }

    public static float GetLastPriceValuePurchased() {
        return SUtils.parseFloatNumber(RMS.getLastPrice());
    }

    public static long GetLastVirtualCurrencyPurchased() {
        return RMS.getLastVirtualCurrency();
    }

    public static String GetLimitationMessage() {
        return limitationMessage;
    }

    public static String GetLimitationNextTransactionTime() {
        return limitationNextTransactionTime;
    }

    public static String GetLimitationSecondsBeforeNextTransaction() {
        return limitationSecondsBeforeNext;
    }

    /**
     * Builds the URL from the check-limit base (the beta base for legacy beta builds) followed by
     * the shop name, sends an empty body with the game code in a header, and lets
     * LimitsValidationCallback handle the response asynchronously.
     */
    public static void GetLimitsValidation() {
        String url = new StringBuilder().append(!isLegacyBetaStatus() ? getStringRS(R.string.k_checklimit_url) : getStringRS(R.string.k_checklimit_betaurl)).append(getShopName()).toString();
        String content = "";
        JSONObject headers = new JSONObject();
        try {
            headers.put(getStringRS(R.string.k_headerXApp), getDemoCode());
        } catch (JSONException e) {
        }
        IABRequestHandler.getInstance().sendRequest(url, content, headers.toString(), new LimitsValidationCallback());
    }

    /**
     * With no profile, or an empty one, the callback fires at once with null. Otherwise the set is
     * replaced with an empty one and the restore query runs on the UI thread; its results arrive
     * later through addRestoreItem and GetListItemsRestoreCB.
     */
    public static void GetListItemsRestore() {
        if (instance.serverInfo.getShopProfile() == null || instance.serverInfo.getShopProfile().isEmpty()) {
            IAP_CallBack.IAP_GetListItemsRestoreCB(null);
            return;
        }
        restoredItems = new HashSet();
        instance.mainActivity.runOnUiThread(new RestoreItemsRunnable());
    }

    /**
     * Does nothing while no restore has started; an empty set reports null rather than an empty
     * array.
     */
    public static void GetListItemsRestoreCB() {
        if (restoredItems != null) {
            if (restoredItems.isEmpty()) {
                IAP_CallBack.IAP_GetListItemsRestoreCB(null);
                return;
            }
            String[] itemList = new String[restoredItems.size()];
            itemList = restoredItems.toArray(itemList);
            IAP_CallBack.IAP_GetListItemsRestoreCB(itemList);
        }
    }

    public static String[] GetOfflineItems(int itemIndex) {
        return GetOfflineItems(itemIndex, getStringRS(R.string.k_ItemCash));
    }

    public static String[] GetOfflineItems(int itemIndex, String itemType) {
        try {
            ShopItem item = instance.serverInfo.getShopProfile().getItems(itemType.toLowerCase()).get(itemIndex);
            return item == null ? null : item.getOfflineItems();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Lazily loads from RMS once; after that SendRequest, SendVBGamerRequest and this cache keep
     * the value in memory.
     */
    public static int GetPackageIDPurchased() {
        if (instance.packageId == -1) {
            instance.packageId = RMS.getPackageId();
        }
        return instance.packageId;
    }

    /**
     * Turns the stored purchased price point back into an item index for the stored package type.
     */
    public static int GetPackageIDPurchasedNTier() {
        return getIndexOfPricepoint(GetPackageIDPurchased(), GetPackageTypePurchased());
    }

    /**
     * Lazily loads the type from RMS while the in-memory value is empty.
     */
    public static String GetPackageTypePurchased() {
        if (instance.packageType.equals("")) {
            instance.packageType = RMS.getPackageType();
        }
        return instance.packageType;
    }

    public static String GetPrice(int itemIndex) {
        return GetPrice(itemIndex, getStringRS(R.string.k_ItemCash));
    }

    public static String GetPrice(int itemIndex, String itemType) {
        try {
            ShopItem item = instance.serverInfo.getShopProfile().getItems(itemType.toLowerCase()).get(itemIndex);
            return item == null ? null : item.getBilling().getFormattedPrice();
        } catch (Exception e) {
            return null;
        }
    }

    public static int GetPricePoint(int itemIndex) {
        return GetPricePoint(itemIndex, getStringRS(R.string.k_ItemCash));
    }

    /**
     * Cash and coin types use their own profile getters (matched case-insensitively); any other
     * type is used only if the profile has it. -1 comes back for an unknown type or any failure.
     */
    public static int GetPricePoint(int itemindex, String itemType) {
        int pricepoint = -1;
        try {
            if (itemType.equalsIgnoreCase(getStringRS(R.string.k_ItemCash))) {
                pricepoint = instance.serverInfo.getShopProfile().getCashPricePoint(itemindex);
            } else if (itemType.equalsIgnoreCase(getStringRS(R.string.k_ItemCoin))) {
                pricepoint = instance.serverInfo.getShopProfile().getCoinPricePoint(itemindex);
            } else if (instance.serverInfo.getShopProfile().hasItemType(itemType)) {
                pricepoint = instance.serverInfo.getShopProfile().getPricePoint(itemType, itemindex);
            }
        } catch (Exception e) {
        }
        return pricepoint;
    }

    /**
     * -1.0f is the sentinel for a missing item or a failed lookup or parse.
     */
    public static float GetPriceValue(int itemIndex, String itemType) {
        try {
            ShopItem item = instance.serverInfo.getShopProfile().getItems(itemType.toLowerCase()).get(itemIndex);
            return item == null ? -1.0f : SUtils.parseFloatNumber(item.getBilling().getPriceValue());
        } catch (Exception e) {
            return -1.0f;
        }
    }

    /**
     * Reads RMS slot 44 and returns "0" when nothing is stored; SendRequestExec writes "0" there
     * for SMS and HTTP purchases.
     */
    public static String GetProfilesStatus() {
        String status = RMS.rms_LoadInfo(44);
        if (status == null || status.equals("")) {
            return "0";
        }
        return status;
    }

    public static String GetPromoDescription() {
        return instance.serverInfo.getShopProfile().getPromoDescription();
    }

    /**
     * A missing attribute or a non-numeric value makes the parse throw, which yields 0.
     */
    public static int GetPromoEffectiveDiscount(int itemIndex, String itemType) {
        try {
            ShopItem item = instance.serverInfo.getShopProfile().getItems(itemType.toLowerCase()).get(itemIndex);
            return item == null ? 0 : Integer.parseInt(item.getAttribute("effective_discount"));
        } catch (Exception e) {
            return 0;
        }
    }

    public static String GetPromoEndTime() {
        return instance.serverInfo.getShopProfile().getPromoEndTime();
    }

    public static String GetPromoOldPrice(int itemIndex) {
        return GetPromoOldPrice(itemIndex, getStringRS(R.string.k_ItemCash));
    }

    public static String GetPromoOldPrice(int itemIndex, String itemType) {
        try {
            ShopItem item = instance.serverInfo.getShopProfile().getItems(itemType.toLowerCase()).get(itemIndex);
            return item == null ? null : item.getOldPrice();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * -1.0f when the item is missing or has no old price value, so callers can tell "no promotion
     * price" from a real price.
     */
    public static float GetPromoOldPriceValue(int itemIndex, String itemType) {
        try {
            ShopItem item = instance.serverInfo.getShopProfile().getItems(itemType.toLowerCase()).get(itemIndex);
            if (item == null) {
                return -1.0f;
            }
            String strPriceValue = item.getOldPriceValue();
            if (strPriceValue == null || strPriceValue.equals("")) {
                return -1.0f;
            }
            return SUtils.parseFloatNumber(strPriceValue);
        } catch (Exception e) {
            return -1.0f;
        }
    }

    /**
     * Receipts are kept as one string in RMS slot 47, written by SetPurchaseReceipts.
     */
    public static String GetPurchaseReceipts() {
        return RMS.rms_LoadInfo(47);
    }

    public static String GetServerTime() {
        return instance.serverInfo.getShopProfile().getServerTime();
    }

    /**
     * Only flow types 16 and 17 are reported; any other flow, or a failure, reads as 0.
     */
    public static int GetSpecialFlow() {
        try {
            int FlowType = instance.serverInfo.getShopProfile().getFlowType();
            if (FlowType == 17 || FlowType == 16) {
                return FlowType;
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public static int GetSpecialPackageRequirement(int itemIndex) {
        return GetSpecialPackageRequirement(itemIndex, getStringRS(R.string.k_ItemCash));
    }

    public static int GetSpecialPackageRequirement(int itemIndex, String itemType) {
        return 0;
    }

    /**
     * Returns the terms of the first item found under the first non-empty country key that has
     * items. Hashtable enumeration order is unspecified, so with several countries the chosen
     * entry is not fixed.
     */
    public static String GetTermsAndConditions() {
        try {
            Hashtable<String, Hashtable<Integer, ShopItem>> countriesItem = instance.serverInfo.getShopProfile().getAllItems();
            Enumeration<String> e = countriesItem.keys();
            if (e != null) {
                while (e.hasMoreElements()) {
                    String countryCode = e.nextElement();
                    if (!(countryCode == null || countryCode.equals(""))) {
                        Enumeration<ShopItem> ee = countriesItem.get(countryCode).elements();
                        if (ee.hasMoreElements()) {
                            ShopItem item = ee.nextElement();
                            if (item != null) {
                                return item.getBilling().getTermsAndConditions();
                            }
                        }
                    }
                }
            }
        } catch (Exception e2) {
        }
        return null;
    }

    public static String GetTermsAndConditions(int itemIndex) {
        return GetTermsAndConditions(itemIndex, getStringRS(R.string.k_ItemCash));
    }

    public static String GetTermsAndConditions(int itemIndex, String itemType) {
        try {
            ShopItem item = instance.serverInfo.getShopProfile().getItems(itemType.toLowerCase()).get(itemIndex);
            return item == null ? null : item.getBilling().getTermsAndConditions();
        } catch (Exception e) {
            return null;
        }
    }

    public static String GetTransactionID() {
        return RMS.getTransactionID();
    }

    /**
     * Refreshes the profile; an empty result sets 11 and -7 and leaves the countdown untouched.
     * Otherwise the countdown base is recomputed from the promo end and server time, anchored to
     * the current elapsed realtime.
     */
    public static void GetUpdateProfileInfo() {
        instance.serverInfo.updateProfile();
        if (instance.serverInfo.getShopProfile().isEmpty()) {
            setResult(11);
            setError(-7);
            return;
        }
        promoStartElapsed = SystemClock.elapsedRealtime();
        promoCountDownBase = SUtils.computeCountDownTime(GetPromoEndTime(), GetServerTime());
    }

    public static int Get_HDIDFV_Update() {
        return instance != null ? platformFlag : 0;
    }

    /**
     * Calls the full Init with values taken from Config, after pointing Utils at the game's
     * context so getActivity has one to return.
     */
    public static void Init() {
        Utils.setContext(com.solsatra.android.ANMP.GloftANCN.GLUtils.SUtils.getContext());
        Activity activity = Utils.getActivity();
        Init(activity, Config.useOemProfiles, Config.shopUrl, Config.disableSMSProfiles, Config.disableHTTPProfiles, Config.samsungDevFlag, Config.useIAPLimitation, Config.billingStore, Config.cacheEnabled, Config.disableCreditCard, Config.useWPHTTP, Config.debug, Config.platformFlag, Config.rmIAP, Config.useWPSMS, Config.useWPWAP, Config.oem, Config.feed, Config.crmEnabled);
    }

    /**
     * Must run before any other call: the SUtils context is set first because mainActivity, the
     * JAD properties, the string resources and InitIAPKeys all read through it. Each call also
     * replaces ServerInfo, so a second Init drops any loaded profile.
     */
    public static void Init(Activity activity, boolean useOemProfiles, String shopUrl, boolean disableSMSProfiles, boolean disableHTTPProfiles, int Samsung_Dev_Flag, boolean useIAPLimitation, String billingStore, boolean cacheEnabled, boolean disableCreditCard, boolean useWPHTTP, boolean debug, int platformflag, boolean RM_IAP, boolean useWPSMS, boolean useWPWAP, boolean OEM, boolean feed, boolean crmEnabled) {
        debugEnabled = debug;
        platformFlag = platformflag;
        // API levels above 22 always use flag 2, so from then on only the HDIDFV id is sent.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            platformFlag = 2;
        }
        SUtils.setContext(activity);
        instance.mainActivity = (Activity) SUtils.getContext();
        instance.supportsOEMProfiles = useOemProfiles;
        instance.disableSMSProfiles = disableSMSProfiles;
        instance.disableHTTPProfiles = disableHTTPProfiles;
        instance.samsungDevFlag = Samsung_Dev_Flag;
        InitIAPKeys();
        // Loads the persisted SMS-sent and redeem flags into the instance before any polling.
        checkMessageSent();
        Locale currentLocale = Locale.getDefault();
        instance.language = currentLocale.getLanguage().toLowerCase(Locale.US);
        instance.locale = currentLocale.toString().toLowerCase(Locale.US);
        instance.feedUrlShop = getJADProperty(getStringRS(R.string.k_FeedURLSHOP_CN));
        instance.downloadCode = SUtils.GetSerialKey();
        instance.versionNumber = SUtils.GetVersionNumber();
        // Reuses the stored unlock code; on first run it makes a four-digit code and persists it
        // under ms[1], so the code survives restarts.
        instance.unlockCode = getUnlockCode();
        if (instance.unlockCode.equals("")) {
            instance.unlockCode = SUtils.getUniqueCode(1000, 9999);
            RMS.rmsSave(ms[1], instance.unlockCode);
        }
        IAPLib.shopUrl = shopUrl;
        useOEM = OEM;
        feedEnabled = feed;
        feedLoaded = false;
        limitationEnabled = useIAPLimitation;
        IAPLib.billingStore = billingStore;
        IAPLib.cacheEnabled = cacheEnabled;
        IAPLib.disableCreditCard = disableCreditCard;
        useHTTPBilling = useWPHTTP;
        useSMSBilling = useWPSMS;
        useCCBilling = useWPWAP;
        // Without the credit-card JAD property set to "1", all three WP billing flags are forced
        // off, whatever the caller passed.
        if (!isCreditCardEnabled()) {
            IAPLib.disableCreditCard = true;
            useHTTPBilling = false;
            useSMSBilling = false;
            useCCBilling = false;
        }
        String legacyBetaProperty = getJADProperty(getStringRS(R.string.k_Legacy_Beta_Flag));
        // Only the exact property value "1" enables legacy beta.
        legacyBeta = legacyBetaProperty != null && legacyBetaProperty.equals("1");
        // RM_IAP turns on SMS encryption and WP IAP together; a false value leaves any earlier
        // true values in place.
        if (RM_IAP) {
            enableSMSEncryption = true;
            useWPIAP = true;
        }
        instance.initialized = true;
        feedRefreshed = false;
        if (!(sdkVersion == null || sdkVersion == null)) {
            sdkVersion = "" + sdkVersion;
        }
        IAPLib.crmEnabled = crmEnabled;
        instance.serverInfo = new ServerInfo();
        // CRM mode swaps the request content types set in the static block.
        if (IAPLib.crmEnabled) {
            crmContentType = "application/com.example.ecomm.crm-v1.1+json";
            htmlContentType = "application/x-www-form-urlencoded";
        }
        Device.InitDeviceValues();
        initDone = false;
    }

    /**
     * Decrypts in two layers. The whole asset is decrypted with a key generated from the game
     * product id using variant 2, and each value is then decrypted with variant 1 and stored under
     * the same key. Any failure is swallowed, which can leave iapKeys empty or partly filled.
     */
    public static void InitIAPKeys() {
        try {
            iapKeys = new JSONObject();
            String IAPKeysFile = new String(SUtils.readAsset(getStringRS(R.string.k_IAPKeysFile), false));
            String jsonResult = XXTEA.DecryptString(IAPKeysFile, SUtils.KeyGenerator(getJADProperty(getStringRS(R.string.k_getJADGameProductId)), 2));
            JSONObject jsonObject = new JSONObject(jsonResult);
            Iterator<?> keysMain = jsonObject.keys();
            while (keysMain.hasNext()) {
                String key = keysMain.next().toString();
                iapKeys.put(key, XXTEA.DecryptString(jsonObject.getString(key), SUtils.KeyGenerator(getJADProperty(getStringRS(R.string.k_getJADGameProductId)), 1)));
            }
        }catch (Exception e) {   }
    }

    public static boolean IsDebug() {

        if (instance != null) {
            return debugEnabled;
        }
        return false;
    }

    public static boolean IsEnableSMSEncryption() {
        return enableSMSEncryption;
    }

    public static boolean IsUseWPIAP() {
        return useWPIAP;
    }

    public static void SendRequest(int itemIndex) {
        SendRequest(itemIndex, getStringRS(R.string.k_ItemCash), 0L);
    }

    public static void SendRequest(int itemIndex, long bundleNumber) {
        SendRequest(itemIndex, getStringRS(R.string.k_ItemCash), bundleNumber);
    }

    public static void SendRequest(int itemIndex, String packageType) {
        SendRequest(itemIndex, packageType, 0L);
    }

    /**
     * Stores the chosen package and decides whether to confirm first. For example, an SMS item
     * with flow 3, no redeem unlock and no special mode shows the confirmation UI; a non-SMS,
     * non-HTTP, non-CC billing goes straight to SendRequestExec. A lookup failure, such as an
     * unknown index, sets result 3.
     */
    public static void SendRequest(int packageID, String packageType, long bundleNumber) {
        try {
            setResult(1);
            instance.packageId = packageID;
            instance.packageType = packageType;
            ShopItem item = instance.serverInfo.getShopProfile().getItems(instance.packageType.toLowerCase()).get(instance.packageId);
            int flow = item.getBilling().getFlowType();
            String strLastBillingUsed = GetBillingType(packageID, packageType);
            // The direct path applies when the billing type is not HTTP, SMS or CC; when the flow
            // is 255 and the billing is not CC; when redeem is already unlocked; or when a CC item
            // has purchase mode 1.
            if ((!getStringRS(R.string.k_HTTPBilling).equals(strLastBillingUsed) && !getStringRS(R.string.k_SMSBilling).equals(strLastBillingUsed) && !isCCBilling(strLastBillingUsed)) || ((flow == 255 && !isCCBilling(strLastBillingUsed)) || RMS.isRedeemUnlocked() || (isCCBilling(strLastBillingUsed) && item.getPurchaseMode() == 1))) {
                SendRequestExec(instance.packageId, instance.packageType, bundleNumber);
                return;
            }

            // Both runnables go to the UI thread queue in this order, so the confirmation step
            // always runs before the follow-up.
            instance.mainActivity.runOnUiThread(new PurchaseConfirmationRunnable(packageID, packageType, bundleNumber));
            instance.mainActivity.runOnUiThread(new PostConfirmationRunnable());

        } catch (Exception e) {
            setResult(3);
        }
    }

    /**
     * Buys by item id. If no feed is loaded, it starts GetFeed unless CRM status 1 already holds,
     * then waits for status 2. If the feed is still missing it records 3 and -5; a found item then
     * goes through the indexed SendRequest, which sets result 1 again.
     */
    public static void SendRequest(String itemID, long bundleNumber) {
        try {
            if (!feedRefreshed) {
                if (!Links.IAP_CheckCRMStatus(1)) {
                    GetFeed();
                }
                // Block until the CRM status check reports completion.
                long lastTime = 0;
                while (!Links.IAP_CheckCRMStatus(2)) {
                    long now = System.currentTimeMillis();
                    if (now - lastTime > 1500) {
                        lastTime = now;
                    }
                }
            }
            if (!feedRefreshed) {
                setResult(3);
                setError(-5);
            }
            ShopItem item = instance.serverInfo.getShopProfile().getItemById(itemID);
            if (item != null) {
                SendRequest(item.getBilling().getItemIndex(), item.getItemType(), bundleNumber);
            }
        } catch (Exception e) {
            setResult(3);
            setError(-5);
        }
    }

    /**
     * Ignored while a transaction is in progress. Otherwise it announces the request unless redeem
     * is unlocked, marks the transaction as started before any work so a second call is refused,
     * resets the profile status for SMS and HTTP billing, and runs the purchase on a new thread.
     */
    public static void SendRequestExec(int itemIndex, String packageType, long bundleNumber) {
        try {
            if (!isTransactionInProgress()) {
                if (!RMS.isRedeemUnlocked()) {
                    IAP_CallBack.IAP_OnPurchaseRequestSentCallback();
                }
                markTransactionInProgressStatus();
                if (getStringRS(R.string.k_SMSBilling).equals(GetBillingType(itemIndex, packageType)) || getStringRS(R.string.k_HTTPBilling).equals(GetBillingType(itemIndex, packageType))) {
                    RMS.rms_SaveInfo("0", 44);
                }
                setResult(1);
                new Thread(new PurchaseRunnable(packageType, itemIndex, bundleNumber)).start();
            }
        } catch (Exception e) {
            setResult(3);
        }
    }

    /**
     * Starts the request, then persists package id 0 with the phone number as the package type
     * under ms[2] and ms[6] and the billing type in slot 20, so later pending checks can rebuild
     * the billing; the transaction is marked only afterwards.
     */
    public static void SendVBGamerRequest(String phoneNumber) {
        if (!isTransactionInProgress()) {
            Billing billing = BillingFactory.CreateBilling("vbgamer");
            billing.startRequest(phoneNumber);
            instance.packageId = 0;
            instance.packageType = phoneNumber;
            RMS.rmsSave(ms[2], String.valueOf(instance.packageId));
            RMS.rmsSave(ms[6], instance.packageType);
            RMS.rms_SaveInfo(billing.getType(), 20);
            markTransactionInProgressStatus();
        }
    }

    public static void SetLimitationMessage(String message) {
        limitationMessage = message;
    }

    public static void SetLimitationNextTransactionTime(String nextTransactionTime) {
        limitationNextTransactionTime = nextTransactionTime;
    }

    public static void SetLimitationSecondsBeforeNextTransaction(String sdBeforeNextTransact) {
        limitationSecondsBeforeNext = sdBeforeNextTransact;
    }

    public static void SetPurchaseReceipts(String receipts) {
        RMS.rms_SaveInfo(receipts, 47);
    }

    /**
     * Returns the result as it was on entry and resets it afterwards, so a 7 is seen once and the
     * next call returns 0. Codes 3 and 7 reset to 0, clear ms[5] and the transaction flag; 7 also
     * adds the spend and confirms delivery; Clear runs unless the failure carried error -1. Code
     * 11 resets to 0. The reset writes the field directly, so the side effects in setResult do not
     * run.
     */
    public static int Update() {
        int nReturnValue = instance.result;
        if (instance.initialized) {
            checkMessageSent();
            if (nReturnValue == 3 || nReturnValue == 7) {
                instance.result = 0;
                RMS.rmsSave(ms[5], "0");
                clearTransactionInProgressStatus();
                if (nReturnValue == 7) {
                    saveMoneySpentInfo();
                    sendItemDeliveryConfirmation();
                }
                if (!(nReturnValue == 3 && getError() == -1)) {
                    Clear();
                }
            } else if (nReturnValue == 11) {
                instance.result = 0;
            } else if (nReturnValue == 0) {
                RMS.rmsSave(ms[5], "0");
            } else if (nReturnValue == 10 && firstUpdate) {
                firstUpdate = false;
                BillingFactory.CreateBilling(getStringRS(R.string.k_GoogleBilling)).onFeedReady();
            }
        }
        return nReturnValue;
    }

    /**
     * Remaining milliseconds plus a 2000 ms margin. For example, with a base of 60000 and 10000 ms
     * elapsed since the anchor, the result is 60000 - 10000 + 2000 = 52000. A feed reload is
     * allowed once, on the first call that sees the value drop from positive to zero or below.
     */
    public static long UpdatePromoCountDownTime() {
        long countTimer = (promoCountDownBase - (SystemClock.elapsedRealtime() - promoStartElapsed)) + 2000L;
        if (promoCountDownLast > 0 && countTimer <= 0) {
            AllowLoadFeedAgain();
        }
        promoCountDownLast = countTimer;
        return countTimer;
    }

    /**
     * Adds the type of the item with this SKU. An unknown SKU or a null set throws inside the try,
     * so nothing is added.
     */
    public static void addRestoreItem(String itemID) {
        try {
            if (instance.serverInfo.getShopProfile() != null && !instance.serverInfo.getShopProfile().isEmpty()) {
                ShopItem item = instance.serverInfo.getShopProfile().getItemBySku(itemID);
                restoredItems.add(item.getItemType());
            }
        } catch (Exception e) {
        }
    }

    /**
     * On the first call, while the hash list is empty, it only requests the list and reports state
     * 1. Later calls hash each running service class name with the salt and stop at the first
     * match; no running services, a match or an exception all give 1.
     */
    public static void checkHKServices() {
        if (hkServices.isEmpty()) {
            downloadHKServices();
            hkServiceState = 1;
            return;
        }
        try {
            ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
            hkServiceState = 0;
            if (manager.getRunningServices(Integer.MAX_VALUE).isEmpty()) {
                hkServiceState = 1;
                return;
            }
            // A running service whose salted hash is listed sets the state.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (hkServices.contains(SUtils.SHA256(service.service.getClassName() + saltKey))) {
                    hkServiceState = 1;
                    return;
                }
            }
        } catch (Exception e) {
            hkServiceState = 1;
        }
    }

    /**
     * Reloads both flags from RMS and reports whether either is set; Init, Update and GetFeed call
     * it to keep the instance in step with storage.
     */
    public static boolean checkMessageSent() {
        instance.smsSent = RMS.isSMSSent();
        instance.redeemUnlocked = RMS.isRedeemUnlocked();
        return instance.smsSent || instance.redeemUnlocked;
    }

    /**
     * Resets all SMS and redeem state after a finished or abandoned transaction. It draws and
     * persists a new unlock code, so verifyRequest, which reads the stored code, no longer accepts
     * the previous one.
     */
    private static void cleanStatus() {
        instance.smsBeingSent = false;
        instance.sendSMSStarted = false;
        instance.unlockCode = SUtils.getUniqueCode(1000, 9999);
        RMS.rmsSave(ms[1], instance.unlockCode);
        instance.smsSent = false;
        RMS.rmsSave(ms[0], "0");
        instance.redeemUnlocked = false;
        RMS.rmsSave(ms[4], "0");
        RMS.rmsSave(ms[5], "0");
        clearTransactionInProgressStatus();
    }

    public static void clearTransactionInProgressStatus() {
        transactionInProgress = false;
    }

    /**
     * Loads the salt first so checkHKServices hashes with it. The request blocks, polling every 20
     * ms, and is made only while the list is empty.
     */
    static void downloadHKServices() {
        try {
            saltKey = GetIAPKey(getStringRS(R.string.k_SaltKey));
            if (hkServices.isEmpty()) {
                XPlayer player = new XPlayer(new Device(), true);
                player.requestHKServices(getStringRS(R.string.k_HKURL));
                while (!player.isHKServicesDone()) {
                    try {
                        Thread.sleep(20);
                    } catch (Exception e) {
                    }
                }

            }
        } catch (Exception e2) {
        }
    }

    /**
     * Blocks the caller, polling every 20 ms, and returns the HTTP response code; -2 means the
     * request could not be made.
     */
    public static int downloadManagedContentsList() {
        try {
            XPlayer player = new XPlayer(new Device(), true);
            player.requestManagedContents(getStringRS(R.string.k_ManageURL));
            while (!player.isManagedContentsDone()) {
                try {
                    Thread.sleep(20);
                } catch (Exception e) {
                }
            }

            return player.getResponseCode();
        } catch (Exception e2) {
            return -2;
        }
    }

    /**
     * Sends the game code, the device ids allowed by the platform flag and the federation
     * credential, both form-encoded in the body and as JSON headers. The reply goes to
     * ManagedItemsCallback.
     */
    static void downloadManagedPurchedItems() {
        IABRequestHandler.getInstance();
        StringBuffer content = new StringBuffer();
        String strIMEI = Device.getDeviceId();
        String strHDIDFV = Device.getDeviceId("HDIDFV");
        content.append(getStringRS(R.string.k_getParamGame) + "=" + encodeString(getDemoCode()));
        if (Get_HDIDFV_Update() != 2) {
            content.append("&" + getStringRS(R.string.k_getParamIMEI) + "=" + encodeString(strIMEI));
        }
        if (Get_HDIDFV_Update() != 0) {
            content.append("&" + getStringRS(R.string.k_getParamHDIDFV) + "=" + encodeString(strHDIDFV));
        }
        String credential = Links.IAP_GetUserCredential();
        // An empty credential or the literal "null:null" is sent as an empty value.
        if (TextUtils.isEmpty(credential) || credential.equalsIgnoreCase("null:null")) {
            credential = "";
        }
        content.append("&" + getStringRS(R.string.k_getParamFed_credentials) + "=" + encodeString(credential));
        String content1 = content.toString();
        JSONObject headers = new JSONObject();
        try {
            headers.put(getStringRS(R.string.k_headerCredential), credential);
            if (Get_HDIDFV_Update() != 2) {
                headers.put(getStringRS(R.string.k_headerIMEI), Device.getDeviceId());
            }
            if (Get_HDIDFV_Update() != 0) {
                headers.put(getStringRS(R.string.k_headerHDIDFV), Device.getDeviceId("HDIDFV"));
            }
        } catch (JSONException e) {
        }
        IABRequestHandler.getInstance().sendRequest(getStringRS(R.string.k_ManageURL), content1, headers.toString(), new ManagedItemsCallback());
    }

    /**
     * URL-encodes as UTF-8; if encoding throws, for example on a null input, the input is returned
     * unchanged.
     */
    public static String encodeString(String encodeVal) {
        try {
            return URLEncoder.encode(encodeVal, "UTF-8");
        } catch (Exception e) {
            return encodeVal;
        }
    }

    /**
     * Zero or negative ages read as 0.
     */
    public static int getAgeUser() {
        return ageUser > 0 ? ageUser : 0;
    }

    public static String getAnonymousCredential() {
        return anonymousCredential;
    }

    public static String getChannelID() {
        return getJADProperty(getStringRS(R.string.k_getJADChannelID));
    }

    public static String getClientID() {
        return clientId;
    }

    /**
     * Returns null for a missing base, and the base unchanged when no spend is stored. Otherwise
     * it appends the spend total, encrypted with the kcc key and hex-encoded, followed by the
     * profile id if one is stored or else the encrypted last currency. Any failure falls back to
     * the base URL.
     */
    public static String getCustomerURL(String baseUrl) {
        if (baseUrl == null || baseUrl.equals("")) {
            return null;
        }
        try {
            String moneySpent = RMS.getMoneySpent();
            if (moneySpent == null) {
                return baseUrl;
            }
            String totalMoney = XXTEA.GetHexString(XXTEA.XXTEA_Encrypt(moneySpent.getBytes(), GetIAPKey(getStringRS(R.string.k_kcc))));
            baseUrl = new StringBuilder().append(baseUrl).append("&").append(getStringRS(R.string.k_kCCTotalMoneyParamName)).append(totalMoney).toString();
            String profileID = RMS.getProfileID();
            if (profileID == null || profileID.equals("")) {
                String currency = XXTEA.GetHexString(XXTEA.XXTEA_Encrypt(RMS.getLastCurrency().getBytes(), GetIAPKey(getStringRS(R.string.k_kcc))));
                return new StringBuilder().append(baseUrl).append("&").append(getStringRS(R.string.k_kCCCurrencyParamName)).append(currency).toString();
            }
            return new StringBuilder().append(baseUrl).append("&").append(getStringRS(R.string.k_kCCProfileIdParamName)).append(profileID).toString();
        } catch (Exception e) {
            return baseUrl;
        }
    }

    public static String getDatacenter() {
        return datacenter;
    }

    public static String getDemoCode() {
        return getJADProperty(getStringRS(R.string.k_getJADGameCodeIGP));
    }

    public static String getDownloadCode() {
        return instance.downloadCode;
    }

    public static int getError() {
        return instance.error;
    }

    /**
     * textType 0 gives the terms title (in Arabic the tnc_title_shop text when present), 5 the
     * shop text, and 1, 2 or 3 the billing's confirm, success or error text; other types give
     * null. A missing item throws and returns null.
     */
    public static String getFlowText(int itemIndex, String itemType, int textType) {
        try {
            ShopProfile shopProfile = instance.serverInfo.getShopProfile();
            if (shopProfile == null) {
                return null;
            }
            String txtTemp;
            if (textType == 0) {
                if (!getLanguage().equalsIgnoreCase("ar")) {
                    return shopProfile.getTncTitle();
                }
                txtTemp = shopProfile.getText("tnc_title_shop");
                if (txtTemp == null || txtTemp.equals("")) {
                    return shopProfile.getTncTitle();
                }
                return txtTemp;
            } else if (textType == 5) {
                return shopProfile.getShopText();
            } else {
                Billing billing;
                billing = shopProfile.getItems(itemType.toLowerCase()).get(itemIndex).getBilling();
                if (billing == null) {
                    return null;
                }
                if (textType == 1) {
                    return billing.getConfirmText();
                }
                if (textType == 2) {
                    return billing.getSuccessText();
                }
                if (textType == 3) {
                    return billing.getErrorText();
                }
                return null;
            }

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Always lower-cased; returns an empty string, not null, when unset.
     */
    public static String getGameType() {
        return gameType != null ? gameType.toLowerCase() : "";
    }

    public static String getGoogleDevKey() {
        return GetIAPKey(getStringRS(R.string.k_GoogleDeveloperKey));
    }

    public static String getIAPCRMKey() {
        return GetIAPKey(getStringRS(R.string.k_CRMKey));
    }

    /**
     * Returns null when limitation is disabled. Otherwise it first switches the process default
     * locale and the resource configuration to the given language, a change that outlasts this
     * call, and then picks the Google Play, Amazon or generic help text. A missing resource string
     * becomes the error text.
     */
    public static String getIAPLimitationHelp(String gameName, String softCurrencyName, String hardCurrencyName, String language) {
        String fullString;
        if (!limitationEnabled) {
            fullString = null;
        } else {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());
            if (billingStore.equals(getStringRS(R.string.k_IAPGoogleBilling))) {
                fullString = getContext().getString(R.string.HELP_SECTION_GOOGLEPLAY);
                if (fullString == null || fullString.equals("")) {
                    fullString = "Load text is error!";
                }
            } else if (billingStore.equals(getStringRS(R.string.k_IAPAmazonBilling))) {
                fullString = getContext().getString(R.string.HELP_SECTION_AMAZON);
                if (fullString == null || fullString.equals("")) {
                    fullString = "Load text is error!";
                }
            } else {
                String szText;
                if (softCurrencyName != null && !softCurrencyName.equals("")) {
                    szText = getContext().getString(R.string.HELP_SECTION);
                } else {
                    szText = getContext().getString(R.string.HELP_SECTION_WITHOUT_SOFTCURRENCY);
                }
                if (szText != null && !szText.equals("")) {
                    fullString = getIAPLimitationTextFormated(szText, gameName, softCurrencyName, hardCurrencyName);
                } else {
                    fullString = "Load text is error!";
                }
            }
        }
        return fullString;
    }

    /**
     * Fills the NameOfTheGame and NameOfTheHardCurrency placeholders, which are both required; the
     * soft currency placeholder is filled only when a name is given, otherwise it stays in the
     * text.
     */
    private static String getIAPLimitationTextFormated(String szOrgText, String szNameOfTheGame, String szNameOfTheMoney_Support, String szNameOfTheMoney) {
        String szText = "";
        if (szNameOfTheGame == null || szNameOfTheGame.equals("") || szNameOfTheMoney == null || szNameOfTheMoney.equals("")) {
            return "gameName and hardCurrencyName must be inputed!";
        }
        szText = szOrgText.replaceAll("NameOfTheGame", szNameOfTheGame);
        szText = szText.replaceAll("NameOfTheHardCurrency", szNameOfTheMoney);
        if (szNameOfTheMoney_Support == null || szNameOfTheMoney_Support.equals("")) {
            return szText;
        }
        return szText.replaceAll("NameOfTheSoftCurrency", szNameOfTheMoney_Support);
    }

    /**
     * Same locale switch as the help text, then returns the real-money warning; null when
     * limitation is disabled.
     */
    public static String getIAPLimitationWarning(String language) {
        if (!limitationEnabled) {
            return null;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());
        return getContext().getString(R.string.COSTS_REAL_MONEY);
    }

    /**
     * Maps a price point to an item index by a linear scan. For example, with cash price points
     * 100, 200 and 500, price point 200 gives 1. Other types the profile knows return the price
     * point unchanged; -1 and unmatched values give -1.
     */
    public static int getIndexOfPricepoint(int pricepoint, String packageType) {
        if (pricepoint == -1) {
            return -1;
        }
        int itemNumber = GetItemNumber(packageType);
        int i;
        if (packageType.equalsIgnoreCase(getStringRS(R.string.k_ItemCash))) {
            for (i = 0; i < itemNumber; i++) {
                if (instance.serverInfo.getShopProfile().getCashPricePoint(i) == pricepoint) {
                    return i;
                }
            }
            return -1;
        } else if (packageType.equalsIgnoreCase(getStringRS(R.string.k_ItemCoin))) {
            for (i = 0; i < itemNumber; i++) {
                if (instance.serverInfo.getShopProfile().getCoinPricePoint(i) == pricepoint) {
                    return i;
                }
            }
            return -1;
        } else if (instance.serverInfo.getShopProfile().hasItemType(packageType)) {
            return pricepoint;
        } else {
            return -1;
        }
    }

    public static IAPLib getInstance() {
        return instance;
    }

    public static String getItemCurrencyISOCode(int itemIndex, String itemType) {
        try {
            ShopItem item = instance.serverInfo.getShopProfile().getItems(itemType.toLowerCase()).get(itemIndex);
            return item == null ? null : item.getBilling().getCurrencyISO();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getLanguage() {
        return instance.language;
    }

    public static String getLastCurrencyISOCode() {
        return RMS.getLastCurrency();
    }

    public static String getLastPackOrderPurchased() {
        String packOrder = RMS.getLastPackOrderPurchased();
        // "0" when no pack order has been stored.
        return (packOrder != null && !packOrder.equals("")) ? packOrder : "0";
    }

    public static String getLocale() {
        return instance.locale;
    }

    public static Activity getMainActivity() {
        return instance.mainActivity;
    }

    public static String getMoneySpentInfo() {
        return RMS.getMoneySpent();
    }

    /**
     * The default layout becomes the direct-IAP layout when the item has a URL other than "0".
     * Flow 5 or 2 then overrides that with the Germany layout, and flow 17 with provider text uses
     * the sp layout; a null item keeps the default.
     */
    static int getOSConfirmationLayout(ShopItem item) {
        int layoutID = R.layout.iap_layout_osconfirmation;
        if (item != null) {
            Billing billing = item.getBilling();
            int FlowType = billing.getFlowType();
            String tempURL = item.getDirectIapUrl();
            boolean isDirectIapItem = (tempURL == null || tempURL.equals("0")) ? false : true;
            if (isDirectIapItem) {
                layoutID = R.layout.iap_layout_osconfirmation_directiap;
            }
            if (FlowType == 5 || FlowType == 2) {
                layoutID = R.layout.iap_osconfirmation_germany;
            } else if (FlowType == 17 && SUtils.isValidString(billing.getProviderText())) {
                layoutID = R.layout.iap_layout_osconfirmation_sp;
            }
        }
        return layoutID;
    }

    public static long getOldVirtualCurrency(int itemIndex) {
        return getOldVirtualCurrency(itemIndex, getStringRS(R.string.k_ItemCash));
    }

    public static long getOldVirtualCurrency(int itemIndex, String itemType) {
        try {
            ShopItem item = instance.serverInfo.getShopProfile().getItems(itemType.toLowerCase()).get(itemIndex);
            return item == null ? 0 : item.getOldVirtualCurrency();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * "0" unless CRM is enabled and the type is cash or coin; otherwise a 1-based index, so an
     * unknown price point (index -1) also gives "0".
     */
    public static String getPackOrderPurchased(int pricePointID, String itemType) {
        return !crmEnabled || (!itemType.equalsIgnoreCase(getStringRS(R.string.k_ItemCash)) && !itemType.equalsIgnoreCase(getStringRS(R.string.k_ItemCoin))) ? "0" : "" + (getIndexOfPricepoint(pricePointID, itemType) + 1);
    }

    public static int getResult() {
        return instance.result;
    }

    public static int getSamsungDevFlag() {
        return instance.samsungDevFlag;
    }

    public static ServerInfo getServerInfo() {
        return instance.serverInfo;
    }

    public static ShopProfile getShopProfile() {
        return instance.serverInfo.getShopProfile();
    }

    public static String getSupportNumber(int itemIndex) {
        return getSupportNumber(itemIndex, getStringRS(R.string.k_ItemCash));
    }

    public static String getSupportNumber(int itemIndex, String itemType) {
        try {
            ShopItem item = instance.serverInfo.getShopProfile().getItems(itemType.toLowerCase()).get(itemIndex);
            return item == null ? null : item.getBilling().getSupportNumber();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Always re-reads the stored code and overwrites the in-memory copy, so RMS is the source of
     * truth.
     */
    public static String getUnlockCode() {
        instance.unlockCode = RMS.getUnlockCodeStored();
        return instance.unlockCode;
    }

    public static String getUserCredential() {
        return userCredential;
    }

    public static String getUserName() {
        return userName;
    }

    public static String getVersionNumber() {
        return instance.versionNumber;
    }

    public static long getVirtualCurrency(int itemIndex) {
        return getVirtualCurrency(itemIndex, getStringRS(R.string.k_ItemCash));
    }

    /**
     * 0 for a missing item but -1 when the lookup throws, for example for an unknown type.
     */
    public static long getVirtualCurrency(int itemIndex, String itemType) {
        try {
            ShopItem item = instance.serverInfo.getShopProfile().getItems(itemType.toLowerCase()).get(itemIndex);
            return item == null ? 0 : item.getVirtualCurrency();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Forwards the activity result only when WP IAP is off and the active billing (CRM or legacy,
     * depending on crmEnabled) is GoogleBilling; otherwise, or on any exception, it reports false
     * as not handled.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (!IsUseWPIAP()) {
                if (crmEnabled) {
                    if ((instance.serverInfo.getCrmBillingInfo().billing instanceof GoogleBilling) && !IsUseWPIAP()) {
                        return GoogleBilling.handleActivityResult(requestCode, resultCode, data);
                    }
                } else if ((instance.serverInfo.getLegacyBillingInfo().billing instanceof GoogleBilling) && !IsUseWPIAP()) {
                    return GoogleBilling.handleActivityResult(requestCode, resultCode, data);
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static void handleDestroyEvent() {
    }

    public static void handlePauseEvent() {
    }

    public static void handleRestartEvent() {
    }

    public static void handleResumeEvent() {
    }

    public static void handleStopEvent() {
    }

    /**
     * True for the three WAP billing types: card, PayPal and Amazon.
     */
    public static boolean isCCBilling(String b) {
        return b.equals(getStringRS(R.string.k_WAPCCBilling)) || b.equals(getStringRS(R.string.k_WAPPayPalBilling)) || b.equals(getStringRS(R.string.k_WAPAmazonBilling));
    }

    /**
     * Enabled only when the JAD property is exactly "1"; the Shenzhoufu and Ump checks below
     * follow the same rule.
     */
    public static boolean isCreditCardEnabled() {
        return getJADProperty(getStringRS(R.string.k_getJADEnableCreditCard)) != null && getJADProperty(getStringRS(R.string.k_getJADEnableCreditCard)).equals("1");
    }

    public static boolean isDisableHTTPProfiles() {
        return instance.disableHTTPProfiles;
    }

    public static boolean isDisableSMSProfiles() {
        return instance.disableSMSProfiles;
    }

    public static boolean isInitializeDone() {
        return instance.initialized;
    }

    public static boolean isLegacyBetaStatus() {
        return legacyBeta;
    }

    public static boolean isNeedPreFormation(int itemIndex) {
        return isNeedPreFormation(itemIndex, getStringRS(R.string.k_ItemCash));
    }

    /**
     * True when the item's billing operator appears in preFormationOperators; a missing item, a
     * null operator or a lookup failure give false.
     */
    public static boolean isNeedPreFormation(int itemIndex, String itemType) {
        try {
            ShopItem item = instance.serverInfo.getShopProfile().getItems(itemType.toLowerCase()).get(itemIndex);
            if (item == null) {
                return false;
            }
            String szOperator = item.getBilling().getOperator();
            for (String operatorName : preFormationOperators) {
                if (szOperator != null && szOperator.equals(operatorName)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isRedeemUnlocked() {
        return instance.redeemUnlocked;
    }

    public static boolean isSMSBeingSent() {
        return instance.smsBeingSent;
    }

    public static boolean isSMSSent() {
        return instance.smsSent;
    }

    public static boolean isSendSMSStarted() {
        return instance.sendSMSStarted;
    }

    public static boolean isShenzhoufuBillingEnabled() {
        return getJADProperty(getStringRS(R.string.k_getJADEnableShenzhoufu)) != null && getJADProperty(getStringRS(R.string.k_getJADEnableShenzhoufu)).equals("1");
    }

    public static boolean isSupportOEMProfiles() {
        return instance.supportsOEMProfiles;
    }

    public static boolean isTransactionInProgress() {
        return transactionInProgress;
    }

    public static boolean isUmpBillingEnabled() {
        return getJADProperty(getStringRS(R.string.k_getJADEnableUmpBilling)) != null && getJADProperty(getStringRS(R.string.k_getJADEnableUmpBilling)).equals("1");
    }

    /**
     * When RMS reports the item unlocked, it finishes the transaction the same way as a successful
     * verifyRequest, without checking a code.
     */
    public static boolean itemUnlockedSilent() {
        boolean unlocked = RMS.itemUnlocked();
        if (unlocked) {
            setResult(7);
            cleanStatus();
        }
        return unlocked;
    }

    public static void markTransactionInProgressStatus() {
        transactionInProgress = true;
    }

    /**
     * Uses the same routing as handleActivityResult, so GoogleBilling is released only when it is
     * the active billing.
     */
    public static void onDestroy() {
        try {
            if (!IsUseWPIAP()) {
                if (crmEnabled) {
                    if ((instance.serverInfo.getCrmBillingInfo().billing instanceof GoogleBilling) && !IsUseWPIAP()) {
                        GoogleBilling.onDestroy();
                    }
                } else if ((instance.serverInfo.getLegacyBillingInfo().billing instanceof GoogleBilling) && !IsUseWPIAP()) {
                    GoogleBilling.onDestroy();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Marks the redeem as unlocked in memory and in ms[4]. Unless the last flow was 7, it replays
     * the stored request data on the recreated billing; flow 7 instead sets result 1 and posts two
     * UI runnables, which run in order.
     */
    public static void redeemCode() {
        instance.redeemUnlocked = true;
        RMS.rmsSave(ms[4], "1");
        Billing billing = BillingFactory.CreateBilling(RMS.getLastBillingType());
        if (RMS.getLastFlowType() != 7) {
            billing.startRequest(billing.getStoredRequestData());
            return;
        }
        setResult(1);
        instance.mainActivity.runOnUiThread(new RedeemBillingRunnable(billing));
        instance.mainActivity.runOnUiThread(new RedeemFollowUpRunnable());
    }

    /**
     * Clears the stored package id, type and ms[3]. It falls back to result 10 when a feed is
     * loaded, so the shop stays usable, or 0 otherwise, then resets the unlock state.
     */
    public static void reset() {
        RMS.rmsSave(ms[2], "");
        RMS.rmsSave(ms[6], "");
        RMS.rmsSave(ms[3], "");
        if (feedRefreshed) {
            setResult(10);
        } else {
            setResult(0);
        }

        cleanStatus();
    }

    /**
     * Called when a feed download finishes. Result 10 is replaced by 2 if an SMS was sent or a
     * redeem is unlocked, and any interrupted purchase is then re-checked.
     */
    public static void resumeLastModuleStateAfterRefreshFeed() {
        feedRefreshed = true;
        setResult(10);
        setError(0);
        if (reloadFeedPending) {
            IAP_CallBack.IAP_OnReLoadFeedCallback();
            reloadFeedPending = false;
        }
        if (checkMessageSent()) {
            setResult(2);
        }
        CheckPendingVerification();
    }

    /**
     * Adds the last price to the stored running total unless the last billing was CC; both values
     * are parsed as floats and the sum is saved with String.valueOf along with the last profile
     * id. Failures are ignored.
     */
    public static void saveMoneySpentInfo() {
        try {
            String tempPrice = RMS.getLastPrice();
            if (tempPrice != null && !tempPrice.equals("") && !RMS.getLastBillingType().equals(getStringRS(R.string.k_CCBilling))) {
                float lastPrice = SUtils.parseFloatNumber(tempPrice);
                float totalPrice = 0.0f;
                String moneySpent = RMS.getMoneySpent();
                if (moneySpent != null) {
                    totalPrice = SUtils.parseFloatNumber(moneySpent);
                }
                totalPrice += lastPrice;
                RMS.saveMoneySpentAndProfileID(String.valueOf(totalPrice), RMS.getLastProfileID());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the billing of the last purchase from its stored type and sends the delivery
     * confirmation; it does nothing when no type is stored.
     */
    public static void sendItemDeliveryConfirmation() {
        try {
            String lastBillingType = RMS.getLastBillingType();
            if (!TextUtils.isEmpty(lastBillingType)) {
                Billing lastBilling = BillingFactory.CreateBilling(lastBillingType);
                lastBilling.sendDeliveryConfirmation();
            }
        } catch (Exception e) {
        }
    }

    public static void setAgeUser(int age) {
        ageUser = age;
    }

    public static void setAirPlainMode(boolean value) {
        instance.airPlaneMode = value;
    }

    public static void setAnonymousCredential(String credential) {
        anonymousCredential = credential;
        if (credential != null && credential.indexOf("anonymous") == -1) {
        }
    }

    public static void setClientID(String clientID) {
        clientId = clientID;
    }

    public static void setDatacenter(String dc) {
        datacenter = dc;
    }

    public static void setError(int errorCode) {
        instance.error = errorCode;
    }

    public static void setGameType(String gtype) {
        gameType = gtype;
    }

    /**
     * A real change of language, compared case-insensitively, marks the feed stale and sets result
     * 0 so the game refetches; setting the same language has no effect.
     */
    public static void setLanguage(String language) {
        if (!(instance.language == null || instance.language.equalsIgnoreCase(language))) {
            feedRefreshed = false;
            setResult(0);
        }
        instance.language = language;
    }

    public static void setRedeemUnlocked(boolean redeemUnlocked) {
        instance.redeemUnlocked = redeemUnlocked;
    }

    /**
     * Besides storing the code: 2 and 10 end the transaction-in-progress state, 11 drops the
     * limitation cache and any pending reload, and leaving code 7, even by setting 7 again, clears
     * RMS slot 39, where verifyRequest saves a transaction id.
     */
    public static void setResult(int resultCode) {
        int oldResult = instance.result;
        instance.result = resultCode;
        if (instance.result == 2 || instance.result == 10) {
            clearTransactionInProgressStatus();
        }
        if (instance.result == 11) {
            limitationMessageCache = "";
            reloadFeedPending = false;
        }
        if (oldResult == 7) {
            RMS.rms_SaveInfo("", 39);
        }
    }

    public static void setSMSBeingSent(boolean smsBeingSent) {
        instance.smsBeingSent = smsBeingSent;
    }

    public static void setSMSSent(boolean smsSent) {
        instance.smsSent = smsSent;
    }

    public static void setSendSMSStarted(boolean sendSMSStarted) {
        instance.sendSMSStarted = sendSMSStarted;
    }

    public static void setTextForConfirmationScreenWP8(String header, String charge) {
    }

    public static void setUserCredential(String ucred) {
        userCredential = ucred;
    }

    public static void setUserName(String username) {
        userName = username;
    }

    /**
     * Shown once per install: the RMS flag is saved as "true" before the dialog is posted, and the
     * text variant depends on whether a soft currency name is given.
     */
    public static void showIAPLimitationInforming(String szNameOfTheGame, String szNameOfTheMoney_Support, String szNameOfTheMoney) {
        if (limitationEnabled && !Boolean.valueOf(RMS.getIAPLimtation()).booleanValue()) {
            String originText;
            if (szNameOfTheMoney_Support != null && !szNameOfTheMoney_Support.equals("")) {
                originText = getContext().getString(R.string.GAME_STARTUP);
            } else {
                originText = getContext().getString(R.string.GAME_STARTUP_WITHOUT_SOFTCURRENCY);
            }
            String szText = originText != null && !originText.equals("") ? getIAPLimitationTextFormated(originText, szNameOfTheGame, szNameOfTheMoney_Support, szNameOfTheMoney) : "Load text is error!";
            RMS.saveIAPLimtation(String.valueOf(true));
            instance.mainActivity.runOnUiThread(new LimitationInformingRunnable(szText));
        }
    }

    public static void showIAPLimitationWarning(String szInfoContent) {
        instance.mainActivity.runOnUiThread(new LimitationWarningRunnable(szInfoContent));
    }

    /**
     * Collects a numeric operator code in a dialog; the listeners decide what happens to it.
     */
    public static void showInputSimOperatorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Input Fake Sim Operator");
        EditText input = new EditText(getContext());
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(input);
        builder.setPositiveButton("OK", new SimOperatorOkListener(input));
        builder.setNegativeButton("Cancel", new SimOperatorCancelListener());
        builder.show();
    }

    /**
     * A null message only resets the shown flag. Otherwise pipe characters are removed from all
     * three strings and literal backslash-n sequences in the message become line separators; the
     * full-screen size and flag are applied after show().
     */
    public static void showTermAndConditionDialog(String title, String message, String buttonText) {
        if (message == null) {
            termsDialogShown = false;
            return;
        }
        title = title.replace("|", "");
        buttonText = buttonText.replace("|", "");
        message = message.replace("|", "").replace("\\n", System.getProperty("line.separator"));
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(buttonText, new TermsOkListener());
        builder.setOnKeyListener(new TermsKeyListener());
        AlertDialog alertDialog = builder.create();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        alertDialog.show();
        alertDialog.getWindow().setAttributes(layoutParams);
        alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Only SEND_SMS gets a message body; the dialog cannot be cancelled by touch or the default
     * back handling, so the user must pick Settings or Continue.
     */
    public static void showWarningPermissionDialog(String permission) {
        String msg = "";
        if (permission.equals("android.permission.SEND_SMS")) {
            msg = msg + SUtils.getLocalizedString(R.string.GP_DENY_SMS);
            msg = msg + "\n" + SUtils.getLocalizedString(R.string.GP_DESCRIPTION_CONTINUE);
        }
        AlertDialog dialogWarning = new AlertDialog.Builder(getContext()).setNegativeButton(SUtils.getLocalizedString(R.string.GP_SETTING), new PermissionSettingsListener()).setPositiveButton(SUtils.getLocalizedString(R.string.GP_CONTINUE), new PermissionContinueListener()).setTitle(SUtils.getLocalizedString(R.string.GP_DENIED)).setMessage(msg).create();
        dialogWarning.setCancelable(false);
        dialogWarning.setCanceledOnTouchOutside(false);
        dialogWarning.setOnKeyListener(new PermissionKeyListener());
        dialogWarning.show();
    }

    /**
     * Checks the attempt against the stored unlock code, and an empty stored code never matches.
     * On success during result 2 with SMS billing, the transaction id found in the inbox is saved
     * to slot 39, and then setResult(7) and cleanStatus finish the purchase and issue a new code.
     */
    public static boolean verifyRequest(int unlockCodeAttempt) {
        boolean unlocked = false;
        instance.unlockCode = getUnlockCode();
        if (instance.unlockCode != null && instance.unlockCode.length() > 0) {
            unlocked = SUtils.isValidUnlockCode(String.valueOf(unlockCodeAttempt), instance.unlockCode);
        }
        if (unlocked) {
            if (instance.result == 2) {
                if (getStringRS(R.string.k_SMSBilling).equals(RMS.getLastBillingType())) {
                    RMS.rms_SaveInfo(SUtils.searchForTrxIDFromInbox("" + unlockCodeAttempt), 39);
                }
            }
            setResult(7);
            cleanStatus();
        }
        return unlocked;
    }

    /**
     * Same as the int overload but takes the attempt as text, so leading zeros are kept.
     */
    public static boolean verifyRequest(String unlockCodeAttempt) {
        boolean unlocked = false;
        instance.unlockCode = getUnlockCode();
        if (instance.unlockCode != null && instance.unlockCode.length() > 0) {
            unlocked = SUtils.isValidUnlockCode(unlockCodeAttempt, instance.unlockCode);
        }
        if (unlocked) {
            if (instance.result == 2) {
                if (getStringRS(R.string.k_SMSBilling).equals(RMS.getLastBillingType())) {
                    RMS.rms_SaveInfo(SUtils.searchForTrxIDFromInbox("" + unlockCodeAttempt), 39);
                }
            }
            setResult(7);
            cleanStatus();
        }
        return unlocked;
    }
}
