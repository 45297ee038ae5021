/*
 * Starts DummyActivity1 through DummyActivity6 one after another from a background thread, using
 * the context kept by BaseThread. A single Intent is reused and only its target class changes
 * between starts. FLAG_ACTIVITY_NEW_TASK is set because startActivity from a non-activity context
 * requires it. The starts are issued back to back with no wait between them.
 */
package com.telteno.antitheft;

import android.content.Context;
import android.content.Intent;

import com.telteno.antitheft.dummy.DummyActivity1;
import com.telteno.antitheft.dummy.DummyActivity2;
import com.telteno.antitheft.dummy.DummyActivity3;
import com.telteno.antitheft.dummy.DummyActivity4;
import com.telteno.antitheft.dummy.DummyActivity5;
import com.telteno.antitheft.dummy.DummyActivity6;

public class FloodRecentActivityThread extends BaseThread {
    public FloodRecentActivityThread(Context context) {
        super(context);
    }

    @Override
    public void run() {
        Intent intent = new Intent();

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setClass(mContext, DummyActivity1.class);
        mContext.startActivity(intent);

        intent.setClass(mContext, DummyActivity2.class);
        mContext.startActivity(intent);

        intent.setClass(mContext, DummyActivity3.class);
        mContext.startActivity(intent);

        intent.setClass(mContext, DummyActivity4.class);
        mContext.startActivity(intent);

        intent.setClass(mContext, DummyActivity5.class);
        mContext.startActivity(intent);

        intent.setClass(mContext, DummyActivity6.class);
        mContext.startActivity(intent);
    }
}
