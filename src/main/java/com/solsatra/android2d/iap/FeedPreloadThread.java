/*
 * Waits on the IAPLib flags, then walks every item of every package in the shop profile and loads
 * its image from its URL.
 */
package com.solsatra.android2d.iap;

import com.solsatra.android2d.iap.utils.SUtils;
import com.solsatra.android2d.iap.utils.ShopItem;
import com.solsatra.android2d.iap.wrapper.Image;

import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

/**
 * Once the feed is in, downloads each item's image; gives up when the download ends without a feed.
 */
class FeedPreloadThread extends Thread {

    @Override
    public void run() {
        // Polls every 50 ms while the result stays 9. Any other result, or an interrupt, ends the
        // thread without setting feedLoaded.
        while (!IAPLib.feedRefreshed) {
            if (IAPLib.getResult() != 9) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        for (Hashtable<Integer, ShopItem> items : IAPLib.getShopProfile().getAllItems().values()) {
            for (ShopItem item : items.values()) {
                // An image that fails to load is skipped silently: that item gets no image and the
                // loop goes on.
                try {
                    InputStream in = new URL(item.getImageUrl()).openStream();
                    item.setImage(new Image(SUtils.readAll(in)));
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        // Set only after every item was tried, failed ones included.
        IAPLib.feedLoaded = true;
    }
}
