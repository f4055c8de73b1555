/*
 * Stand-in for the GME voice SDK's auth buffer: the stand-in service checks no signature, so the
 * buffer is just the fields joined.
 */
package com.gme.av.sig;

import java.nio.charset.StandardCharsets;

public class AuthBuffer {
    private static final AuthBuffer instance = new AuthBuffer();

    public static AuthBuffer getInstance() {
        return instance;
    }

    public byte[] genAuthBuffer(int appId, String roomId, String openId, String key) {
        return (appId + "|" + roomId + "|" + openId).getBytes(StandardCharsets.UTF_8);
    }
}
