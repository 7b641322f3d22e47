package com.dalnoria.funpet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * As on a device, only an IP literal is a numeric address (Robolectric resolves names here, so the
 * OSS SDK would take "localhost" for an IP and send its uploads to "//key").
 */
@Implements(android.net.InetAddresses.class)
public class IpLiteralsOnlyNumeric {
    @Implementation
    protected static boolean isNumericAddress(String address) {
        return address.matches("[0-9.]+|\\[?[0-9a-fA-F:]*:[0-9a-fA-F:.]*\\]?");
    }
}
