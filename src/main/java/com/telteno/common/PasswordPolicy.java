/*
 * Rules for the anti-theft password, which the owner types into a "#LOCK#" or "#WIPE#" SMS.
 * check() returns the codes ChangePasswordDialogPreference shows: ACCEPTED, LENGTH_ERROR,
 * TOO_SIMPLE or INVALID_CHARACTER.
 */
package com.telteno.common;

public class PasswordPolicy {
    public static final int ACCEPTED = 0;
    public static final int LENGTH_ERROR = 1;
    public static final int TOO_SIMPLE = 2;
    public static final int INVALID_CHARACTER = 4;

    public static final int MIN_LENGTH = 5;
    public static final int MAX_LENGTH = 32;

    /**
     * Printable ASCII without blanks, so the password survives an SMS and the trimming of its
     * body. A password of one repeated character or a straight run such as "12345" or "edcba" is
     * too simple.
     */
    public static int check(String password) {
        if (password == null || password.length() < MIN_LENGTH || password.length() > MAX_LENGTH) {
            return LENGTH_ERROR;
        }
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (c <= ' ' || c > '~') {
                return INVALID_CHARACTER;
            }
        }
        int step = password.charAt(1) - password.charAt(0);
        if (step < -1 || step > 1) {
            return ACCEPTED;
        }
        for (int i = 2; i < password.length(); i++) {
            if (password.charAt(i) - password.charAt(i - 1) != step) {
                return ACCEPTED;
            }
        }
        return TOO_SIMPLE;
    }

    private PasswordPolicy() {
    }
}
