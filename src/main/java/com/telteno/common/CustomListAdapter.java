/*
 * Base of the app's list adapters: rows are identified by their position.
 */
package com.telteno.common;

import android.widget.BaseAdapter;

public abstract class CustomListAdapter extends BaseAdapter {
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
}
