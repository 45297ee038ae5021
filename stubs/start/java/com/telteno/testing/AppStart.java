/*
 * The app's start on this machine, which has no phone: under Robolectric, with the phone that
 * TestFsmsApplication provides, it launches the activity that the manifest's launcher intent
 * names and prints what the screen shows, standing in for the phone's launcher and screen. The
 * steps given in -Dtap (separated by "|") are done in turn, each followed by the screen it leads
 * to: a text taps the view, list row or dialog button showing it; "type:<text>" types into the
 * first empty text field, "go:<text>" types into the first text field and presses Go; "back"
 * presses Back; "link:<URL>" follows a link of the web page showing (a URL starting with "&" adds
 * to the page's own); "sms:<text>" receives an SMS; "call" and "hangup" ring and end a call;
 * "keyguard" brings up the screen-lock pattern and "unlock" takes it away; "wait" lets background
 * work finish. A screen of
 * tabs shows the current tab's screen on top of it; a tab's label selects it.
 */
package com.telteno.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.TabActivity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /** The open screens, the top one first; each with the request code it was started for, or -1. */
    private final Deque<ActivityController<? extends Activity>> mScreens = new ArrayDeque<>();
    private final Deque<Integer> mRequestCodes = new ArrayDeque<>();
    private static final int TAB_CONTENT = -2;
    private int mStartId = 0;

    /** The tag of the tab labelled so on the screen under the tab's screen, or null. */
    private String tabOf(String label) {
        ActivityController<? extends Activity> content = mScreens.pop();
        try {
            for (TabHost.TabSpec tab : tabs()) {
                if (label.equalsIgnoreCase(label(tab))) {
                    return tab.getTag();
                }
            }
            return null;
        } finally {
            mScreens.push(content);
        }
    }

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launch, -1);
        show();
        for (String step : System.getProperty("tap", "").split("\\|")) {
            if (step.length() > 0) {
                System.out.println("> " + step);
                act(step);
                show();
            }
        }
    }

    private Activity top() {
        return mScreens.peek().get();
    }

    private void open(Intent intent, int requestCode) throws Exception {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent);
        if (!mScreens.isEmpty()) {
            if (requestCode >= 0) {
                shadowOf(controller.get()).setCallingActivity(top().getComponentName());
            }
            mScreens.peek().pause().stop();
        }
        mScreens.push(controller.setup());
        mRequestCodes.push(requestCode);
        settle();
    }

    /**
     * Lets the app run, runs the services it starts, opens the screens it starts and closes the ones
     * it finishes; the task list shows the screen on top.
     */
    private void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getComponent() != null && service.getComponent().getPackageName().equals(app.getPackageName())) {
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, service).create().startCommand(0, ++mStartId);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        if (!mScreens.isEmpty()) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = top().getComponentName();
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
        }
        ShadowActivity.IntentForResult next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
        if (next != null) {
            if (next.intent.getComponent() != null && singleInstanceOpen(next.intent.getComponent())) {
                // A single-instance screen that is already open is not opened again and gets no
                // call; on Android the existing screen would come to the front and receive the
                // intent through onNewIntent.
                settle();
            } else if (next.intent.getComponent() != null && next.intent.getComponent().getPackageName()
                    .equals(RuntimeEnvironment.getApplication().getPackageName())) {
                open(next.intent, next.requestCode);
            } else {
                // Another app's screen is only printed and this app's top screen stays resumed,
                // whereas on Android the other app's screen would come on top and pause this one.
                System.out.println("(the app hands on: " + next.intent + ")");
                settle();
            }
            return;
        }
        if (top().isFinishing() && mScreens.size() > 1) {
            ActivityController<? extends Activity> finished = mScreens.pop();
            int requestCode = mRequestCodes.pop();
            ShadowActivity result = shadowOf(finished.get());
            finished.pause().stop().destroy();
            if (requestCode == TAB_CONTENT) {
                top().finish();
            }
            if (requestCode >= 0) {
                shadowOf(top()).receiveResult(finished.get().getIntent(), result.getResultCode(), result.getResultIntent());
            }
            mScreens.peek().restart().start().resume();
            settle();
        } else if (top() instanceof TabActivity && !top().isFinishing() && shadowOf(tabHost()).getCurrentTabSpec() != null) {
            StringBuilder labels = new StringBuilder("tabs:");
            for (TabHost.TabSpec tab : tabs()) {
                labels.append(tab == shadowOf(tabHost()).getCurrentTabSpec() ? " [" + label(tab) + "]" : " " + label(tab));
            }
            System.out.println(labels);
            // The tab's content opens as a separate screen on top of the tab screen, marked
            // TAB_CONTENT, whereas on Android a TabActivity runs its tab content inside its own
            // window.
            open(((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(tabHost()).getCurrentTabSpec())).getContentAsIntent(),
                    TAB_CONTENT);
        }
    }

    /** Whether the screen is open already and, being single-instance, is brought back, not made again. */
    private boolean singleInstanceOpen(ComponentName screen) throws Exception {
        if (RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(screen, 0).launchMode
                != ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
            return false;
        }
        for (ActivityController<? extends Activity> open : mScreens) {
            if (open.get().getComponentName().equals(screen) && !open.get().isFinishing()) {
                return true;
            }
        }
        return false;
    }

    private TabHost tabHost() {
        return ((TabActivity) top()).getTabHost();
    }

    private List<TabHost.TabSpec> tabs() {
        return ReflectionHelpers.getField(shadowOf(tabHost()), "tabSpecs");
    }

    private static String label(TabHost.TabSpec tab) {
        return ((ShadowTabHost.ShadowTabSpec) Shadow.extract(tab)).getIndicatorLabel();
    }

    private void show() {
        Activity screen = top();
        System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : "") + " ==");
        print(screen.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog --");
            print(dialog.getWindow().getDecorView(), "  ");
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println(indent + "web page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && (((TextView) view).getText().length() > 0 || view instanceof EditText)) {
            String text = ((TextView) view).getText().toString();
            if (view instanceof Checkable) {
                text = (((Checkable) view).isChecked() ? "[x] " : "[ ] ") + text;
            }
            if (view instanceof EditText && text.length() == 0 && ((EditText) view).getHint() != null) {
                text = "(" + ((EditText) view).getHint() + ")";
            }
            System.out.println(indent + (view instanceof EditText ? "<" + text + ">"
                    : view.isClickable() ? "[" + text + "]" : text));
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                boolean enabled = !(list.getAdapter() instanceof ListAdapter) || ((ListAdapter) list.getAdapter()).isEnabled(i);
                print(list.getAdapter().getView(i, null, list), indent + (enabled ? "* " : "- "));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private void act(String step) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = (dialog != null && dialog.isShowing()) ? dialog.getWindow().getDecorView()
                : top().getWindow().getDecorView();
        if (step.equals("back")) {
            // Back goes straight to the top activity even while a dialog shows, whereas on Android
            // a showing dialog takes the Back key and cancels itself.
            top().onBackPressed();
        } else if (step.equals("wait")) {
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
        } else if (step.startsWith("link:")) {
            WebView page = webView(root);
            String link = step.substring("link:".length());
            link = link.startsWith("&") ? shadowOf(page).getLastLoadedUrl() + link : link;
            if (!shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link)) {
                page.loadUrl(link);
            }
        } else if (step.equals("call") || step.equals("hangup")) {
            TelephonyManager phone = (TelephonyManager) top().getSystemService(Context.TELEPHONY_SERVICE);
            shadowOf(phone).setCallState(step.equals("call") ? TelephonyManager.CALL_STATE_RINGING
                    : TelephonyManager.CALL_STATE_IDLE, "+358401234567");
            // The broadcast carries no extras, whereas Android's phone-state broadcast carries the
            // new state and the incoming number as extras.
            top().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        } else if (step.equals("keyguard") || step.equals("unlock")) {
            KeyguardManager keyguard = (KeyguardManager) top().getSystemService(Context.KEYGUARD_SERVICE);
            shadowOf(keyguard).setinRestrictedInputMode(step.equals("keyguard"));
            if (step.equals("unlock")) {
                top().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
            }
        } else if (step.startsWith("sms:")) {
            SmsStoreProvider.receive(top(), "+358401234567", step.substring("sms:".length()));
        } else if (step.startsWith("go:")) {
            EditText field = field(root, false);
            field.setText(step.substring("go:".length()));
            field.onEditorAction(EditorInfo.IME_ACTION_GO);
        } else if (step.startsWith("type:")) {
            EditText field = field(root, true);
            if (field == null) {
                System.out.println("(no empty text field)");
            } else {
                field.requestFocus();
                field.setText(step.substring("type:".length()));
            }
        } else if (mRequestCodes.peek() == TAB_CONTENT && tabOf(step) != null) {
            String tag = tabOf(step);
            // Switching tabs destroys the old tab's screen and the new tab's screen is made afresh
            // by settle, whereas Android's TabHost keeps a tab's activity alive while another tab
            // shows.
            mScreens.pop().pause().stop().destroy();
            mRequestCodes.pop();
            mScreens.peek().restart().start().resume();
            tabHost().setCurrentTabByTag(tag);
        } else if (!tapIn(root, step)) {
            System.out.println("(nothing shows \"" + step + "\")");
        }
        settle();
    }

    private static WebView webView(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView page = webView(((ViewGroup) view).getChildAt(i));
            if (page != null) {
                return page;
            }
        }
        return view instanceof WebView ? (WebView) view : null;
    }

    /** The first (empty, if so asked) text field that shows. */
    private static EditText field(View view, boolean empty) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof EditText && view.isEnabled() && (!empty || ((EditText) view).getText().length() == 0)) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText field = field(((ViewGroup) view).getChildAt(i), empty);
            if (field != null) {
                return field;
            }
        }
        return null;
    }

    private static boolean tapIn(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
            touch(view);
            return true;
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (contains(row, text)) {
                    if (list instanceof AbsSpinner) {
                        list.setSelection(i);
                    } else {
                        list.performItemClick(row, i, list.getAdapter().getItemId(i));
                    }
                    return true;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapIn(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean contains(View view, String text) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().equalsIgnoreCase(text);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (contains(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** A click where the view takes clicks, else a touch to the nearest view that takes it. */
    private static void touch(View view) {
        for (View v = view; v != null; v = (v.getParent() instanceof View) ? (View) v.getParent() : null) {
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
        long now = SystemClock.uptimeMillis();
        for (View v = view; v != null; v = (v.getParent() instanceof View) ? (View) v.getParent() : null) {
            // The touch is sent at position (0, 0) straight to the view and then to each parent in
            // turn, whereas Android sends a touch from the window's root to whichever view lies
            // under the touched point.
            if (v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0))) {
                v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
                return;
            }
        }
    }
}
