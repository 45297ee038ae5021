/*
 * Converts a subscription number between the forms the user sees ("74AE-39BM-FSSP") and the form
 * sent to and stored from the update server ("74AE39BMFSSP"), and checks a typed number.
 */
package com.telteno.common;

import java.util.Locale;

public class SubscriptionNumber {
    private static final String SEPARATOR = "-";
    private static final int GROUP_LENGTH = 4;

    /**
     * A valid number has twelve letters and digits, dashes aside, and at least one letter.
     */
    public static boolean isValid(String subscriptionNumber) {
        return subscriptionNumber != null && getMspFormat(subscriptionNumber).matches("(?=.*[A-Z])[0-9A-Z]{12}");
    }

    public static String getMspFormat(String subscriptionNumber) {
        return subscriptionNumber.replace(SEPARATOR, "").toUpperCase(Locale.US);
    }

    public static String getDisplayFormat(String subscriptionNumber) {
        StringBuilder display = new StringBuilder();
        for (int i = 0; i < subscriptionNumber.length(); i += GROUP_LENGTH) {
            if (i > 0) {
                display.append(SEPARATOR);
            }
            display.append(subscriptionNumber, i, Math.min(i + GROUP_LENGTH, subscriptionNumber.length()));
        }
        return display.toString();
    }

    private SubscriptionNumber() {
    }
}
