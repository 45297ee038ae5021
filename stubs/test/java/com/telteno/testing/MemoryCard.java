/*
 * Stand-in for the phone's storage service ("mount", android.os.storage.IStorageManager), which
 * Robolectric answers with nothing: it knows one volume, the memory card at the external storage
 * folder. Unmounting it marks it unmounted; formatting it deletes everything on it. Every other
 * call answers nothing.
 */
package com.telteno.testing;

import android.os.Environment;
import android.os.storage.IStorageManager;
import android.os.storage.VolumeInfo;

import java.io.File;
import java.lang.reflect.Proxy;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

public final class MemoryCard {
    private static final String VOLUME_ID = "public:179,1";

    /** Serves the storage service for the memory card. */
    public static void install() {
        IStorageManager storage = (IStorageManager) Proxy.newProxyInstance(IStorageManager.class.getClassLoader(),
                new Class<?>[] { IStorageManager.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getVolumes":
                        VolumeInfo card = new VolumeInfo(VOLUME_ID, VolumeInfo.TYPE_PUBLIC, null, null);
                        card.path = Environment.getExternalStorageDirectory().getPath();
                        return new VolumeInfo[] { card };
                    case "unmount":
                        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
                        return null;
                    case "format":
                        erase(Environment.getExternalStorageDirectory());
                        return null;
                    default:
                        return method.getReturnType() == boolean.class ? Boolean.FALSE
                                : method.getReturnType() == int.class ? Integer.valueOf(0)
                                : method.getReturnType() == long.class ? Long.valueOf(0) : null;
                    }
                });
        ShadowServiceManager.addBinderService("mount", IStorageManager.class, storage);
    }

    private static void erase(File folder) {
        File[] files = folder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            erase(files[i]);
            files[i].delete();
        }
    }

    private MemoryCard() {
    }
}
