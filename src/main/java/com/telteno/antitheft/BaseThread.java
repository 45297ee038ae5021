/*
 * Thread base class that keeps the context passed in by subclasses, plus a shared 50 ms sleep
 * constant.
 */
package com.telteno.antitheft;

import android.content.Context;

public class BaseThread extends Thread {
    protected final int THREAD_SLEEP_TIME = 50;
    protected Context mContext;

    protected BaseThread(Context context) {
        mContext = context;
    }
}
