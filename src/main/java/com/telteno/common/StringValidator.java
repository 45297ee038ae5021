/*
 * Checks strings that come from outside the app (licence files, activation SMS) before they are
 * stored.
 */
package com.telteno.common;

import java.util.regex.Pattern;

public class StringValidator {
    /**
     * "https://host/path" or "https://host:port/path", the forms MspUpdateServerAddress parses.
     */
    private static final Pattern MSP_SERVER_ADDRESS = Pattern.compile("^https://[^/:]+(:[0-9]+)?/.*$");

    public static boolean isValidMspServerAddress(String address) {
        return address != null && MSP_SERVER_ADDRESS.matcher(address).matches();
    }

    private StringValidator() {
    }
}
