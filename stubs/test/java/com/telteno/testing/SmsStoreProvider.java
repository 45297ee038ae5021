/*
 * Stand-in for the phone's SMS store, content://sms, which Robolectric lacks: one SQLite table
 * with the store's usual columns. content://sms/inbox holds the received messages (type 1);
 * content://sms is every message. Answers query, insert and delete. receive() delivers an incoming
 * message as the phone does: the SMS_RECEIVED broadcast, then the message in the inbox.
 */
package com.telteno.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsMessage;

import com.telteno.core.SmsDispatcher;

/**
 * Keeps the messages in one SQLite table, opened through a SQLiteOpenHelper that onCreate builds
 * and that query, insert, update and delete share. For a URI whose last segment is inbox, inFolder
 * puts "type = 1" ahead of any caller selection, and insert fills a missing type and date. receive
 * stores its message through the content resolver, so register must run first; receive then idles
 * the main looper so queued broadcast work runs.
 */
public class SmsStoreProvider extends ContentProvider {
    public static final String AUTHORITY = "sms";
    private static final String TABLE = "sms";
    private static final String INBOX = "inbox";
    private static final int INBOX_TYPE = 1;

    private SQLiteOpenHelper mStore;

    @Override
    public boolean onCreate() {
        mStore = new SQLiteOpenHelper(getContext(), "sms-store.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                        + " address TEXT, person INTEGER, date INTEGER, read INTEGER DEFAULT 0,"
                        + " status INTEGER DEFAULT -1, type INTEGER, subject TEXT, body TEXT, service_center TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mStore.getReadableDatabase().query(TABLE, projection, inFolder(uri, selection), selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("type")) {
            row.put("type", isInbox(uri) ? INBOX_TYPE : 0);
        }
        if (!row.containsKey("date")) {
            row.put("date", System.currentTimeMillis());
        }
        long id = mStore.getWritableDatabase().insert(TABLE, null, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mStore.getWritableDatabase().delete(TABLE, inFolder(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mStore.getWritableDatabase().update(TABLE, values, inFolder(uri, selection), selectionArgs);
    }

    @Override
    public void shutdown() {
        mStore.close();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static boolean isInbox(Uri uri) {
        return INBOX.equals(uri.getLastPathSegment());
    }

    private static String inFolder(Uri uri, String selection) {
        if (!isInbox(uri)) {
            return selection;
        }
        String inbox = "type = " + INBOX_TYPE;
        return selection == null ? inbox : inbox + " AND (" + selection + ")";
    }

    public static void receive(Context context, String from, String body) {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] { SmsDispatcher.toDeliverPdu(from, body, System.currentTimeMillis()) });
        sms.putExtra("format", SmsMessage.FORMAT_3GPP);
        context.sendBroadcast(sms);
        ContentValues stored = new ContentValues();
        stored.put("address", from);
        stored.put("body", body);
        context.getContentResolver().insert(Uri.parse("content://sms/inbox"), stored);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes the store and serves it at content://sms. */
    public static SmsStoreProvider register(Context context) {
        SmsStoreProvider provider = new SmsStoreProvider();
        android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
        info.authority = AUTHORITY;
        provider.attachInfo(context, info);
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(AUTHORITY, provider);
        return provider;
    }
}
