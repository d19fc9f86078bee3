/*
 * Shared helpers for the IAP, all built on one static Android Context that setContext must set
 * before anything else is used. They read the game descriptor and assets, parse numbers leniently,
 * compute hashes and the XXTEA keys derived from them, and scan the SMS inbox for a transaction
 * id. Parsing helpers return fixed defaults ("", 0, null) instead of throwing, except readAsset
 * for a required asset and getUniqueCode for a reversed range.
 */
package com.solsatra.android2d.iap.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solsatra.android2d.iap.IAPLib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SUtils {
    private static final String JAD_FILE = "game.jad";
    private static final Pattern TRX_ID = Pattern.compile("(?i)(?:transaction id|trx)\\s*[:#]?\\s*([A-Za-z0-9-]+)");
    /**
     * Set once by setContext; every helper that touches resources, assets, preferences or the SMS
     * provider depends on it.
     */
    private static Context context;
    /**
     * Built lazily on the first lookup and then never rebuilt; the synchronized getter keeps two
     * threads from building it at the same time.
     */
    private static HashMap<String, String> jadProperties;
    private static final Random random = new Random();

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    /** A property of the game descriptor, an asset of "Name: value" lines; null when absent. */
    public static synchronized String getJADProperty(String name) {
        // If the descriptor asset is missing, the map stays empty and every later lookup gives
        // null, with no second attempt to read it.
        if (jadProperties == null) {
            jadProperties = new HashMap<String, String>();
            byte[] jad = readAsset(JAD_FILE, true);
            if (jad != null) {
                // Splitting on an optional \r handles both Windows and Unix line endings.
                for (String line : new String(jad, StandardCharsets.UTF_8).split("\r?\n")) {
                    int colon = line.indexOf(':');
                    // The line is cut at the first colon, so values may contain colons. Lines with
                    // no colon, or starting with one, are skipped. A later duplicate name
                    // overwrites an earlier one. For example, "IAP-Demo-Build: 1" becomes the key
                    // "IAP-Demo-Build" with the value "1".
                    if (colon > 0) {
                        jadProperties.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                    }
                }
            }
        }
        return jadProperties.get(name);
    }

    public static String getStringRS(int id) {
        return context.getString(id);
    }

    public static String getLocalizedString(int id) {
        return getStringRS(id);
    }

    public static String getPortalName() {
        return "android";
    }

    public static String getShopName() {
        return IAPLib.billingStore;
    }

    public static boolean isValidString(String s) {
        return s != null && s.length() > 0;
    }

    /** 0 for a text that holds no number. */
    public static float parseFloatNumber(String number) {
        try {
            // A decimal comma is accepted, so "4,99" parses as 4.99. A null or non-numeric input
            // falls into the catch and gives 0.
            return Float.parseFloat(number.trim().replace(',', '.'));
        } catch (Exception e) {
            return 0.0f;
        }
    }

    /** Milliseconds from the server time to the promo's end, both epoch milliseconds; 0 when either is missing. */
    public static long computeCountDownTime(String promoEnd, String serverTime) {
        try {
            // The result is negative once the server time is past the end. For example, an end of
            // "5000" and a server time of "2000" give 3000.
            return Long.parseLong(promoEnd.trim()) - Long.parseLong(serverTime.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String GetSerialKey() {
        return getJADProperty("IAP-Download-Code");
    }

    public static String GetVersionNumber() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getUniqueCode(int min, int max) {
        // Both bounds are included: min 1000 and max 9999 call nextInt(9000) and give 1000 to
        // 9999. If max is below min, nextInt throws, and nothing here catches it.
        return String.valueOf(min + random.nextInt(max - min + 1));
    }

    /** The asset's bytes; a missing optional asset gives null. */
    public static byte[] readAsset(String name, boolean optional) {
        try {
            InputStream in = context.getAssets().open(name);
            try {
                // The finally block closes the stream even when reading fails.
                return readAll(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            if (optional) {
                return null;
            }
            // A missing required asset becomes an unchecked exception rather than a null.
            throw new IllegalStateException("Missing asset " + name, e);
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1 (end of stream); each loop writes only the bytes actually
        // read into the buffer.
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /** The XXTEA key of the IAP keys file (n = 2) and of its values (n = 1), from the product id. */
    public static String KeyGenerator(String productId, int n) {
        // Hashes the product id joined to n with "#", for example "p#2", and keeps the first 16
        // hex characters. That gives exactly the 16 bytes that XXTEA.toKey uses.
        return SHA256(productId + "#" + n).substring(0, 16);
    }

    public static String SHA256(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The hex text of the 32-byte digest is 64 lowercase characters.
            return XXTEA.GetHexString(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isValidUnlockCode(String attempt, String stored) {
        // Only the attempt is trimmed; the stored code must already be exact. A null attempt never
        // matches.
        return attempt != null && attempt.trim().equals(stored);
    }

    /** The transaction id in the received SMS that holds the code; "" when there is none. */
    public static String searchForTrxIDFromInbox(String code) {
        try {
            // Reads only the message bodies that contain the code, newest first. If SMS access is
            // denied or unavailable, the query throws, the catch swallows it, and the result is
            // "".
            Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"), new String[] {"body"}, "body LIKE ?", new String[] {"%" + code + "%"}, "date DESC");
            try {
                while (cursor.moveToNext()) {
                    // Case-insensitive match for "transaction id" or "trx", an optional ":" or
                    // "#", then letters, digits and hyphens. For example, "TRX: AB-12" gives
                    // "AB-12".
                    Matcher matcher = TRX_ID.matcher(cursor.getString(0));
                    if (matcher.find()) {
                        // The first match in the newest message wins; older messages are not
                        // checked.
                        return matcher.group(1);
                    }
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
        }
        return "";
    }
}
