/*
 * Receives the outcome of one server request, failure included, as a single call.
 */
package com.solsatra.android2d.iap.utils;

/**
 * Gets a server's answer: the HTTP code (-1 when the server could not be reached) and the body.
 */
public interface IABCallback {
    void onResponse(int code, String body);
}
