/*
 * Builds the shop feed URL from the base URL, the game code, the language and the device
 * parameters, then sends it. The answer comes back to onResponse on this same object. A good feed
 * is stored, the profile is rebuilt from it, and the last state resumes.
 */
package com.solsatra.android2d.iap;

import com.solsatra.android.ANMP.GloftANCN.mzw.R;
import com.solsatra.android2d.iap.utils.Device;
import com.solsatra.android2d.iap.utils.IABCallback;
import com.solsatra.android2d.iap.utils.IABRequestHandler;
import com.solsatra.android2d.iap.utils.SUtils;

/**
 * Downloads the shop feed; once it is in, the profile is built and the last state resumes (10).
 */
class FeedDownloadRunnable implements Runnable, IABCallback {
    private final IAPLib lib;

    FeedDownloadRunnable(IAPLib lib) {
        this.lib = lib;
    }

    public void run() {
        // The separator depends on the base URL: "shop/feed" gets "?", while "shop/feed?a=1"
        // already has a query and gets "&".
        String url = lib.feedUrlShop + (lib.feedUrlShop.indexOf('?') < 0 ? "?" : "&")
                + SUtils.getStringRS(R.string.k_getParamGame) + "=" + IAPLib.encodeString(IAPLib.getDemoCode())
                + "&lang=" + IAPLib.encodeString(lib.language) + Device.getDeviceParams();
        IABRequestHandler.getInstance().sendRequest(url, "", "", this);
    }

    public void onResponse(int code, String body) {
        try {
            if (code != 200) {
                throw new IllegalStateException("Feed answer " + code);
            }
            lib.serverInfo.setFeed(body);
            IAPLib.GetUpdateProfileInfo();
            // The resume is skipped when the result already reads 11, the same value the catch
            // below sets on failure.
            if (IAPLib.getResult() != 11) {
                IAPLib.resumeLastModuleStateAfterRefreshFeed();
            }
        } catch (Exception e) {
            // Any non-200 answer, an unparsable feed, or a throw from the calls above lands here
            // with result 11 and error -7.
            IAPLib.setResult(11);
            IAPLib.setError(-7);
        }
    }
}
