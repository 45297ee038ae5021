/*
 * The texts of one status-bar notice, as NotificationHandler builds them for
 * StatusBarNotification.
 */
package com.telteno.common;

/**
 * Carries three strings without checks: each setter stores its argument as given, null included,
 * and the matching getter returns that same reference, so a field that is never set reads back as
 * null.
 */
public class Notification {
    private String mTickerText;
    private String mTitle;
    private String mMessage;

    public String getTickerText() {
        return mTickerText;
    }

    public void setTickerText(String tickerText) {
        mTickerText = tickerText;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }
}
