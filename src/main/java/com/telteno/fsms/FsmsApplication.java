/*
 * The application object: starts the engine, and with it anti-theft, in every process the system
 * starts for the app, whether for an activity, a service or a receiver.
 */
package com.telteno.fsms;

import android.app.Application;

import com.telteno.core.RuntimeEngine;

public class FsmsApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        RuntimeEngine.initialize(this);
    }
}
