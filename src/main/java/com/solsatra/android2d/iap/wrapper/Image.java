/*
 * Decodes downloaded image bytes into a Bitmap. The bytes must be non-null, and if they cannot be
 * decoded, bitmap is null.
 */
package com.solsatra.android2d.iap.wrapper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An item's image, decoded from the downloaded bytes.
 */
public class Image {
    public final Bitmap bitmap;

    public Image(byte[] data) {
        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
