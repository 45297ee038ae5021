/*
 * Activity that finishes right after creation, showing no screen and doing no other work.
 */
package com.telteno.antitheft.dummy;

import android.app.Activity;
import android.os.Bundle;

public class DummyActivity5 extends Activity {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
