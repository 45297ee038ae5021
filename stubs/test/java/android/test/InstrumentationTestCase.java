/*
 * Test-only stand-in for the SDK's android.test.InstrumentationTestCase, which android-all lacks:
 * a JUnit3 test driven through Robolectric's instrumentation. Abstract, so Surefire does not run
 * it itself.
 */
package android.test;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;

import androidx.test.platform.app.InstrumentationRegistry;

import junit.framework.TestCase;

public abstract class InstrumentationTestCase extends TestCase {
    public Instrumentation getInstrumentation() {
        return InstrumentationRegistry.getInstrumentation();
    }

    @SuppressWarnings("unchecked")
    public final <T extends Activity> T launchActivity(String pkg, Class<T> activityClass, Bundle extras) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.setClassName(pkg, activityClass.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        T activity = (T) getInstrumentation().startActivitySync(intent);
        getInstrumentation().waitForIdleSync();
        return activity;
    }
}
