/*
 * Encrypts and decrypts bytes with XXTEA, and converts between bytes and hex text. Encrypt packs
 * the data into 32-bit words plus a length word and mixes them over several rounds. Decrypt runs
 * the rounds in reverse and uses the recovered length word to cut off the zero padding.
 * DecryptString is the text entry point: hex in, UTF-8 text out.
 */
package com.solsatra.android2d.iap.utils;

import java.nio.charset.StandardCharsets;

/**
 * XXTEA (corrected block TEA) over little-endian 32-bit words. The plain text's length is kept in
 * an extra last word, so any byte length round-trips. Keys are the first 16 bytes of the key text.
 */
public class XXTEA {
    private static final int DELTA = 0x9E3779B9;

    public static byte[] XXTEA_Encrypt(byte[] data, String key) {
        int[] v = toInts(data, true);
        int[] k = toKey(key);
        int n = v.length;
        // Fewer rounds for longer data: 2 words give 32 rounds and 10 words give 11.
        int rounds = 6 + 52 / n;
        int sum = 0;
        int z = v[n - 1];
        int y;
        while (rounds-- > 0) {
            sum += DELTA;
            int e = (sum >>> 2) & 3;
            for (int p = 0; p < n; p++) {
                // The index wraps, so the last word mixes with v[0], which this round has already
                // updated.
                y = v[(p + 1) % n];
                z = v[p] += mx(sum, y, z, p, e, k);
            }
        }
        // The output keeps all words, including the length word; 5 input bytes give 12 output
        // bytes.
        return toBytes(v, false);
    }

    public static byte[] XXTEA_Decrypt(byte[] data, String key) {
        int[] v = toInts(data, false);
        int[] k = toKey(key);
        int n = v.length;
        int rounds = 6 + 52 / n;
        // int multiplication wraps the same way the repeated additions did in encryption, so sum
        // starts at the final encryption value.
        int sum = rounds * DELTA;
        int y = v[0];
        int z;
        while (rounds-- > 0) {
            int e = (sum >>> 2) & 3;
            for (int p = n - 1; p >= 0; p--) {
                // Words are undone from last to first, the reverse of the encryption order.
                z = v[(p + n - 1) % n];
                y = v[p] -= mx(sum, y, z, p, e, k);
            }
            sum -= DELTA;
        }
        // The length word inside the decrypted block sets how many bytes come back.
        return toBytes(v, true);
    }

    public static String GetHexString(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    public static String DecryptString(String hexText, String key) {
        // Each pair of hex digits gives one byte; a trailing odd digit is ignored.
        byte[] data = new byte[hexText.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hexText.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(XXTEA_Decrypt(data, key), StandardCharsets.UTF_8);
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
    }

    private static int[] toKey(String key) {
        byte[] k = new byte[16];
        byte[] raw = key.getBytes(StandardCharsets.UTF_8);
        // A key text shorter than 16 bytes is padded with zeros; a longer one is cut to 16 bytes.
        System.arraycopy(raw, 0, k, 0, Math.min(16, raw.length));
        return toInts(k, false);
    }

    private static int[] toInts(byte[] data, boolean withLength) {
        int n = (data.length + 3) / 4;
        // At least two words, since the mixing needs n of 2 or more. For example, 5 bytes need 2
        // data words plus the length word, 3 words in total.
        int[] v = new int[Math.max(2, withLength ? n + 1 : n)];
        for (int i = 0; i < data.length; i++) {
            // Little-endian: byte i goes into word i/4, shifted left by 8 × (i mod 4).
            v[i >>> 2] |= (data[i] & 0xFF) << ((i & 3) << 3);
        }
        if (withLength) {
            v[v.length - 1] = data.length;
        }
        return v;
    }

    private static byte[] toBytes(int[] v, boolean withLength) {
        int length = withLength ? v[v.length - 1] : v.length * 4;
        // A length word outside the data's capacity, such as the value produced by decrypting with
        // the wrong key, is rejected instead of causing an out-of-range read.
        if (length < 0 || length > (v.length - (withLength ? 1 : 0)) * 4) {
            throw new IllegalArgumentException("Bad XXTEA data");
        }
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
        }
        return data;
    }
}
