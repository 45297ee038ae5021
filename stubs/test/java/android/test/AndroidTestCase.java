/*
 * Test-only stand-in for the SDK's android.test.AndroidTestCase, which android-all lacks: a
 * JUnit3 test whose context is the app under test. Abstract, so Surefire does not run it itself.
 */
package android.test;

import android.content.Context;

import junit.framework.TestCase;

import org.robolectric.RuntimeEnvironment;

public abstract class AndroidTestCase extends TestCase {
    /** Robolectric makes the application before it makes the test. */
    protected Context mContext = RuntimeEnvironment.getApplication();

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
