/*
 * What the tests do as the phone's user would: let the app's background work finish, and go
 * through UpdaterActivity's dialogs.
 */
package com.telteno.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telteno.core.RuntimeEngine;
import com.telteno.fsms.UpdaterActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public final class Phone {
    /** Runs the main thread until done holds, for up to 30 s. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button of the dialog showing. */
    public static void tap(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog showing. */
    public static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Starts an update whose end never reaches the updater, so it stays running. */
    public static void updateInProgress() {
        HandlerThread listener = new HandlerThread("listener");
        listener.start();
        Handler handler = new Handler(listener.getLooper(), RuntimeEngine.getUpdater());
        listener.quit();
        RuntimeEngine.getUpdater().start(RuntimeEnvironment.getApplication(), handler, "ABCD1234EFGH", null, false, null);
    }

    /** The view showing the text, or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger down and up on the view, taken by the nearest view that takes touches. */
    public static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        for (View v = view; v != null; v = (v.getParent() instanceof View) ? (View) v.getParent() : null) {
            if (v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0))) {
                v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens UpdaterActivity with the intent, agrees to connect to the update server, and returns
     * the message it shows once the updater is done.
     */
    public static String runUpdater(Intent intent) throws InterruptedException {
        Robolectric.buildActivity(UpdaterActivity.class, intent).setup();
        tap(DialogInterface.BUTTON_POSITIVE);
        runUntil(() -> !RuntimeEngine.getUpdater().isRunning());
        return dialogMessage();
    }

    private Phone() {
    }
}
