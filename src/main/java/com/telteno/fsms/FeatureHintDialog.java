/*
 * Tells the user why a dimmed carousel item cannot be opened: the feature is not part of the
 * current subscription.
 */
package com.telteno.fsms;

import android.app.AlertDialog;
import android.content.Context;

import com.telteno.browser.R;

public class FeatureHintDialog {
    /**
     * @param itemTag the carousel item (MainActivity.CarouselItemTag) whose feature is unavailable;
     *            only browsing protection is ever dimmed for this reason.
     * @param label the item's label, shown as the title.
     */
    public static void show(Context context, int itemTag, String label) {
        new AlertDialog.Builder(context)
                .setTitle(label)
                .setMessage(R.string.BROWSING_PROTECTION_HINT_MESSAGE)
                .setPositiveButton(R.string.OK, null)
                .show();
    }

    private FeatureHintDialog() {
    }
}
