/*
 * Stores the anti-theft settings in a local SQLite database with two tables: a settings table that
 * holds one record with row id 1, and a table of authorized IMSI values that can hold many rows.
 * The nested helper creates both tables, each with a default row. When the version changes, it
 * rebuilds the settings table and carries over every column that still exists. Each getter queries
 * the settings record, reads one column and falls back to a default when the object is closed or
 * the record is missing. Each setter builds a ContentValues and goes through setSettingFieldValue,
 * which updates row 1 and notifies the registered listeners with the matching Key. The constructor
 * must store the version string before it builds the helper, and after close() every call returns
 * its default.
 */
package com.telteno.antitheft;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;

import com.telteno.browser.R;
import com.telteno.common.FsLog;
import com.telteno.core.DeviceInformation;
import com.telteno.core.RuntimeEngine;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

/**
 * Handles all settings related to Anti-Theft feature.<br>
 * Methods block, so this class must be used on a non-UI thread.
 */
public class AntiTheftSettings {
    /**
     * Tag string that no method here uses; each log call passes its own "Class.method" tag
     * instead.
     */
    private static final String LOG_TAG = "AntiTheftSettings";

    private static final String SETTINGS_DB_NAME = "AntiTheftSettings.db";
    /**
     * Set from a string resource by every constructor and read by getVersionNumberString inside
     * the helper's constructor. It must be assigned before a SettingsDbHelper is created, and
     * because it is static, the most recently constructed instance decides it for all.
     */
    private static String SETTINGS_DB_VERSION;
    /**
     * Holds one row per authorized SIM. Its only data column has the same text as the table name
     * (see AUTHORIZED_IMSI).
     */
    private static final String IMSI_TABLE_NAME = "authorized_imsi";
    /**
     * Holds the single settings record read by every getter and updated by every setter.
     */
    private static final String SETTINGS_TABLE_NAME = "antitheft";

    // Name of the field in the database.

    private static final String SETTINGS_ROW_ID = "settings_row_id";
    /**
     * The settings table keeps exactly one record, and every update and the upgrade copy are
     * filtered on this row id. The IMSI table's default row also takes this id.
     */
    private static final long DEFAULT_SETTINGS_ROW_ID = 1;
    private static final String ENABLE_PHONE_WIPE = "enable_phone_wipe";
    private static final boolean DEFAULT_ENABLE_PHONE_WIPE = false;

    private static final String SMS_ALERT_NUMBER = "sms_alert_number";
    private static final String DEFAULT_SMS_ALERT_NUMBER = null;

    private static final String MASTER_PASSWORD = "master_password";
    private static final String DEFAULT_MASTER_PASSWORD = null;

    private static final String CUSTOM_MESSAGE = "custom_message";
    private static final String DEFAULT_CUSTOM_MESSAGE = null;

    private static final String PRESET_HOMESCREEN = "preset_homescreen";
    private static final String DEFAULT_PRESET_HOMESCREEN = null;

    private static final String PRESET_HOMESCREEN_PACKAGE = "preset_homescreen_package";
    private static final String DEFAULT_PRESET_HOMESCREEN_PACKAGE = null;

    private static final String PRESET_SCREEN_OFF_TIMEOUT = "preset_screen_off_timeout";
    /**
     * Kept as text in milliseconds and returned as a String by getPresetScreenoffTimeout, so
     * callers do their own parsing.
     */
    private static final String DEFAULT_PRESET_SCREEN_OFF_TIMEOUT_MILISECONDS = "30000";

    private static final String LAST_LOCK_DATE = "last_lock_date";
    /**
     * Epoch zero serves as the default timestamp. Getters copy it into a new Date so that a caller
     * mutating the returned value cannot alter this shared constant.
     */
    private static final Date DEFAULT_LAST_LOCK_DATE = new Date(0);

    private static final String ENABLE_REMOTE_ANTITHEFT = "enable_remote_antitheft";
    /**
     * Also mirrored by the hard-coded true fallback in getRemoteAntitheftEnabled.
     */
    private static final boolean DEFAULT_ENABLE_REMOTE_ANTITHEFT = true;
    // IMSI values of the authorized SIM cards are stored in this field.
    private static final String AUTHORIZED_IMSI = "authorized_imsi";

    private static final String ENABLE_SIM_CHANGED_LOCK = "enable_sim_changed_lock";
    private static final boolean DEFAULT_ENABLE_SIM_CHANGED_LOCK = false;

    private static final String SIM_CHANGED_DATE = "sim_changed_date";
    private static final Date DEFAULT_SIM_CHANGED_DATE = new Date(0);

    /**
     * Has no default constant: the default row stores the device's IMSI read at the moment the
     * table is created.
     */
    private static final String PREVIOUS_IMSI = "previous_imsi";

    /**
     * Key of the settings value.
     * Each setting value must have its own key.
     */
    public enum Key {
        /**
         *  Enable global phone wipe.
         *  * True - phone wipe is enabled.<br>
         */
        ENABLE_PHONE_WIPE,
        /** Number where alert SMS is sent. */
        SMS_ALERT_NUMBER,
        /** Master password for remote anti-theft. */
        MASTER_PASSWORD,
        /** Custom message on the screen. */
        CUSTOM_MESSAGE,
        /** Preset home screen. */
        PRESET_HOMESCREEN,
        /** Preset home screen package name. */
        PRESET_HOMESCREEN_PACKAGE,
        /** Time stamp of the last lock. */
        LAST_LOCK_DATE,
        /** Preset value of screen off timeout. */
        PRESET_SCREEN_OFF_TIMEOUT,
        /** Enable remote anti-theft. */
        ENABLE_REMOTE_ANTITHEFT,
        /**
         * Enable lock when SIM changed.
         * * True - lock screen on SIM card change.<br>
         */
        ENABLE_SIM_CHANGED_LOCK,
        /** Time stamp of the SIM card change. */
        SIM_CHANGED_DATE,
        /** IMSI of the previously seen SIM card. */
        PREVIOUS_IMSI,

    }

    /**
     * Called synchronously, on the thread that made a setter call that updated the record, with
     * the Key of that setter. An exception thrown from here is logged and does not stop the other
     * listeners.
     */
    public interface OnSettingChangedListener {
        void onSettingChanged(Key key);
    }

    private static class SettingsDbHelper extends SQLiteOpenHelper {
        SettingsDbHelper(final Context context) {
            // Passes an int derived from the app version string as the schema version, so any
            // change to that string makes SQLiteOpenHelper call onUpgrade.
            super(context, SETTINGS_DB_NAME, null, getVersionNumberString());
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            // Both tables start with a default row, so getters find a record right after the
            // database is first opened.
            createSettingsTable(db);
            createImsiTable(db);
        }

        /**
         * Migrates by copying rather than by ALTER TABLE. It saves the first settings row as
         * strings, drops and recreates the table (which inserts a fresh default row), then writes
         * back every saved column that still exists. Columns that were removed are lost, and new
         * columns keep their defaults. The IMSI table is left untouched.
         */
        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            if (db != null) {
                FsLog.w("SettingsDbHelper.onUpgrade", "Upgrading database from version " + oldVersion + " to " + newVersion);
                try {
                    // Reads only the first row, which matches the single-record layout of the
                    // settings table.
                    Cursor dbCursor = db.query(SETTINGS_TABLE_NAME, null, null, null, null, null, null);
                    ContentValues oldFieldsAndValues = new ContentValues();
                    if (dbCursor.moveToFirst()) {
                        int numberOfColumns = dbCursor.getColumnNames().length;
                        for (int i = 0; i < numberOfColumns; i++) {
                            String fieldName = dbCursor.getColumnName(i);
                            // Every value is captured as a string whatever its type. Writing it
                            // back into a column converts it through SQLite's column affinity, so
                            // "1" lands as 1 in an INTEGER column.
                            String displayedValue = dbCursor.getString(i);
                            oldFieldsAndValues.put(fieldName, displayedValue);
                        }
                        dbCursor.close();
                    }

                    // Drop old table.
                    db.execSQL("DROP TABLE " + SETTINGS_TABLE_NAME);
                    // The table no longer exists after the DROP, so the default insert with row id
                    // 1 cannot conflict here.
                    createSettingsTable(db);

                    // If the old table was empty, nothing is copied and the fresh default row
                    // stays as it is.
                    if (oldFieldsAndValues.size() != 0) {
                        dbCursor = db.query(SETTINGS_TABLE_NAME, null, null, null, null, null, null);
                        if (dbCursor.moveToFirst()) {
                            ContentValues newFieldsAndValues = new ContentValues();
                            String[] newProjection = dbCursor.getColumnNames();
                            for (int i = 0; i < newProjection.length; i++) {
                                String fieldName = newProjection[i];
                                // Only columns present in both the old and new schema are copied.
                                // For example, if previous_imsi is new, it keeps the device IMSI
                                // written by createSettingsTable.
                                if (oldFieldsAndValues.containsKey(fieldName)) {
                                    newFieldsAndValues.put(fieldName, oldFieldsAndValues.getAsString(fieldName));
                                }
                            }
                            if (newFieldsAndValues.size() != 0) {
                                db.update(SETTINGS_TABLE_NAME, newFieldsAndValues, SETTINGS_ROW_ID + "=" + DEFAULT_SETTINGS_ROW_ID, null);
                            }
                        }
                        dbCursor.close();
                    }
                } catch (SQLiteFullException e) {
                    FsLog.d("SettingsDbHelper.onUpgrade", "Exception occurred: " + e);
                    // Thrown on, so that the helper rolls the upgrade back and the old settings
                    // stay.
                    throw e;
                } catch (SQLiteDiskIOException e) {
                    FsLog.d("SettingsDbHelper.onUpgrade", "Exception occurred: " + e);
                    throw e;
                }
            }
        }

        private static int getVersionNumberString() {
            // Weighs the first three dotted parts by a thousand each. For example, "2.10.5"
            // becomes 2010005, below the 3000000 of "3.0"; a missing part counts as 0. A
            // non-digit character makes parseInt throw NumberFormatException.
            String[] parts = (SETTINGS_DB_VERSION + ".0.0").split("\\.");
            return (Integer.parseInt(parts[0]) * 1000 + Integer.parseInt(parts[1])) * 1000 + Integer.parseInt(parts[2]);
        }

        private void createSettingsTable(final SQLiteDatabase db) {
            FsLog.d("AntiTheftSettings.createSettingsTable", "IN");

            // Create table and add default record all together at the same transaction.
            // Created table shouldn't have even a chance to appear externally alone without
            // default record.
            db.beginTransaction();
            try {
                // Boolean flags and dates go into INTEGER NOT NULL columns. The remote-antitheft
                // and SIM-lock flags are declared TEXT, but their getters still read them with
                // getInt.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + SETTINGS_TABLE_NAME + " (" + SETTINGS_ROW_ID + " INTEGER PRIMARY KEY ASC,"
                        + ENABLE_PHONE_WIPE + " INTEGER NOT NULL," + SMS_ALERT_NUMBER + " TEXT," + MASTER_PASSWORD + " TEXT," + CUSTOM_MESSAGE + " TEXT,"
                        + PRESET_HOMESCREEN + " TEXT," + PRESET_HOMESCREEN_PACKAGE + " TEXT," + PRESET_SCREEN_OFF_TIMEOUT + " TEXT," + LAST_LOCK_DATE + " INTEGER NOT NULL,"
                        + ENABLE_REMOTE_ANTITHEFT + " TEXT," + ENABLE_SIM_CHANGED_LOCK + " TEXT," + SIM_CHANGED_DATE + " INTEGER NOT NULL,"
                        + PREVIOUS_IMSI + " TEXT" + ");");

                // Create row with default values.
                ContentValues defaultValues = new ContentValues();
                defaultValues.put(SETTINGS_ROW_ID, DEFAULT_SETTINGS_ROW_ID);
                defaultValues.put(ENABLE_PHONE_WIPE, DEFAULT_ENABLE_PHONE_WIPE ? 1 : 0);
                defaultValues.put(SMS_ALERT_NUMBER, DEFAULT_SMS_ALERT_NUMBER);
                defaultValues.put(MASTER_PASSWORD, DEFAULT_MASTER_PASSWORD);
                defaultValues.put(CUSTOM_MESSAGE, DEFAULT_CUSTOM_MESSAGE);
                defaultValues.put(PRESET_HOMESCREEN, DEFAULT_PRESET_HOMESCREEN);
                defaultValues.put(PRESET_HOMESCREEN_PACKAGE, DEFAULT_PRESET_HOMESCREEN_PACKAGE);
                defaultValues.put(PRESET_SCREEN_OFF_TIMEOUT, DEFAULT_PRESET_SCREEN_OFF_TIMEOUT_MILISECONDS);
                defaultValues.put(LAST_LOCK_DATE, DEFAULT_LAST_LOCK_DATE.getTime());
                // ContentValues holds a Boolean here. The getter treats any nonzero stored value
                // as true.
                defaultValues.put(ENABLE_REMOTE_ANTITHEFT, DEFAULT_ENABLE_REMOTE_ANTITHEFT);
                defaultValues.put(ENABLE_SIM_CHANGED_LOCK, DEFAULT_ENABLE_SIM_CHANGED_LOCK);
                defaultValues.put(SIM_CHANGED_DATE, DEFAULT_SIM_CHANGED_DATE.getTime());

                DeviceInformation info = RuntimeEngine.getDeviceInformation();
                // The SIM present at creation time becomes the baseline for later SIM-change
                // checks via getPreviousImsi.
                String simImsi = info.getIMSI();
                defaultValues.put(PREVIOUS_IMSI, simImsi);

                // If the table already existed, this insert collides with row id 1, insert returns
                // -1, and the whole transaction, including CREATE TABLE, is rolled back.
                long rowId = db.insert(SETTINGS_TABLE_NAME, null, defaultValues);
                FsLog.d("AntiTheftSettings.createSettingsTable", "Inserted record row ID = " + rowId);
                if (-1 != rowId) {
                    db.setTransactionSuccessful();
                }
            } catch (SQLiteFullException e) {
                FsLog.d("SettingsDbHelper.createSettingsTable", "Exception occurred: " + e);
            } catch (SQLiteDiskIOException e) {
                FsLog.d("SettingsDbHelper.createSettingsTable", "Exception occurred: " + e);
            } finally {
                // Without setTransactionSuccessful, ending the transaction discards both the table
                // and the default row.
                db.endTransaction();
            }
            FsLog.d("AntiTheftSettings.createSettingsTable", "OUT");
        }

        private void createImsiTable(final SQLiteDatabase db) {
            FsLog.d("AntiTheftSettings.createImsiTable", "IN");

            db.beginTransaction();
            try {
                // The integer primary key gives every added IMSI row its own id. Only the default
                // row gets id 1.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + IMSI_TABLE_NAME + " (" + SETTINGS_ROW_ID + " INTEGER PRIMARY KEY ASC,"
                        + AUTHORIZED_IMSI + " TEXT" + ");");

                DeviceInformation info = RuntimeEngine.getDeviceInformation();
                String simImsi = info.getIMSI();

                // Create row with default values.
                ContentValues defaultValues = new ContentValues();
                defaultValues.put(SETTINGS_ROW_ID, DEFAULT_SETTINGS_ROW_ID);
                // Marks the SIM present when the database was created as authorized. This may be
                // null if no IMSI is available, and getAuthorizedImsiList then skips that row.
                defaultValues.put(AUTHORIZED_IMSI, simImsi);
                long rowId = db.insert(IMSI_TABLE_NAME, null, defaultValues);
                FsLog.d("AntiTheftSettings.createImsiTable", "Inserted record row ID = " + rowId);
                if (-1 != rowId) {
                    db.setTransactionSuccessful();
                }
            } catch (SQLiteFullException e) {
                FsLog.d("SettingsDbHelper.createImsiTable", "Exception occurred: " + e);
            } catch (SQLiteDiskIOException e) {
                FsLog.d("SettingsDbHelper.createImsiTable", "Exception occurred: " + e);
            } finally {
                db.endTransaction();
            }
            FsLog.d("AntiTheftSettings.createImsiTable", "OUT");
        }
    }

    /**
     * Null both before construction finishes and after close(). Every database method checks it
     * and falls back to a default or false.
     */
    private SettingsDbHelper mDbHelper = null;
    /**
     * Listeners to notify after a successful update. After close() it is null, so add and remove
     * return false.
     */
    private LinkedList<OnSettingChangedListener> mSettingChangedListernerList = null;

    public AntiTheftSettings(final Context context) {
        // Clears any helper and listener list before they are replaced. On a new instance both
        // fields are already null, so this only runs the null checks.
        close();

        // Must come before the helper is created, because the helper's constructor turns this
        // string into the schema version.
        SETTINGS_DB_VERSION = context.getString(R.string.SOFTWARE_VERSION_NUMBER);
        mDbHelper = new SettingsDbHelper(context);
        mSettingChangedListernerList = new LinkedList<OnSettingChangedListener>();
    }

    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
            mDbHelper = null;
        }
        mSettingChangedListernerList = null;
    }

    /**
     * Rejects a null listener and a listener already in the list (compared with equals), so each
     * listener is notified at most once per change.
     */
    public boolean addSettingChangedListener(final OnSettingChangedListener listener) {
        if ((listener != null) && (mSettingChangedListernerList != null) && !mSettingChangedListernerList.contains(listener)) {
            return mSettingChangedListernerList.add(listener);
        }
        return false;
    }

    /**
     * Returns true only if the listener was registered, and false after close().
     */
    public boolean removeSettingChangedListener(final OnSettingChangedListener listener) {
        if ((listener != null) && (mSettingChangedListernerList != null)) {
            return mSettingChangedListernerList.remove(listener);
        }
        return false;
    }

    /**
     * Returns false when the record is unavailable, which matches DEFAULT_ENABLE_PHONE_WIPE.
     */
    public boolean getPhoneWipeEnabled() {
        boolean result = false;
        Cursor cursor = getSettingsRecord();
        if (cursor != null) {
            int index = cursor.getColumnIndex(ENABLE_PHONE_WIPE);
            if (index != -1) {
                FsLog.d("AntiTheftSettings.getPhoneWipeEnabled", ENABLE_PHONE_WIPE + " = " + (cursor.getInt(index) != 0));
                // Stored as 1 or 0 by setPhoneWipeEnabled, so any nonzero value means enabled.
                result = (cursor.getInt(index) != 0);
            }
            cursor.close();
        }
        return result;
    }

    public boolean setPhoneWipeEnabled(final boolean newValue) {
        ContentValues values = new ContentValues();
        values.put(ENABLE_PHONE_WIPE, newValue ? 1 : 0);
        return setSettingFieldValue(Key.ENABLE_PHONE_WIPE, values);
    }

    public String getCustomMessage() {
        // Initialize in case of errors.
        String result = DEFAULT_CUSTOM_MESSAGE;
        Cursor cursor = getSettingsRecord();
        if (cursor != null) {
            int index = cursor.getColumnIndex(CUSTOM_MESSAGE);
            if (index != -1) {
                FsLog.d("AntiTheftSettings.getCustomMessage", CUSTOM_MESSAGE + " = " + (cursor.getInt(index) != 0));
                // Null until a message is set, because the default row stores
                // DEFAULT_CUSTOM_MESSAGE.
                result = cursor.getString(index);
            }
            cursor.close();
        }
        return result;
    }

    public boolean setCustomMessage(final String newValue) {
        ContentValues values = new ContentValues();
        values.put(CUSTOM_MESSAGE, newValue);
        return setSettingFieldValue(Key.CUSTOM_MESSAGE, values);
    }

    public String getMasterPassword() {
        // Initialize in case of errors.
        String result = DEFAULT_MASTER_PASSWORD;
        Cursor cursor = getSettingsRecord();
        if (cursor != null) {
            int index = cursor.getColumnIndex(MASTER_PASSWORD);
            if (index != -1) {
                FsLog.d("AntiTheftSettings.getMasterPassword", MASTER_PASSWORD + " = " + (cursor.getInt(index) != 0));
                // Returns the stored value exactly as setMasterPassword wrote it: the result of
                // PasswordManager.makePassword, not the text the caller typed.
                result = cursor.getString(index);
            }
            cursor.close();
        }
        return result;
    }

    public boolean setMasterPassword(final String newValue) {
        // Leading and trailing whitespace is removed before the value is passed on. A null
        // argument throws NullPointerException here, and nothing is written.
        final String trimed = newValue.trim();
        String encryptedPassword = PasswordManager.makePassword(trimed);
        ContentValues values = new ContentValues();
        values.put(MASTER_PASSWORD, encryptedPassword);
        return setSettingFieldValue(Key.MASTER_PASSWORD, values);
    }

    public String getSmsAlertNumber() {
        // Initialize in case of errors.
        String result = DEFAULT_SMS_ALERT_NUMBER;
        Cursor cursor = getSettingsRecord();
        if (cursor != null) {
            int index = cursor.getColumnIndex(SMS_ALERT_NUMBER);
            if (index != -1) {
                FsLog.d("AntiTheftSettings.getSmsAlertNumber", SMS_ALERT_NUMBER + " = " + (cursor.getInt(index) != 0));
                // Null means no alert number has been set.
                result = cursor.getString(index);
            }
            cursor.close();
        }
        return result;
    }

    public boolean setSmsAlertNumber(final String newValue) {
        ContentValues values = new ContentValues();
        values.put(SMS_ALERT_NUMBER, newValue);
        return setSettingFieldValue(Key.SMS_ALERT_NUMBER, values);
    }

    public String getPresetHomescreen() {
        // Initialize in case of errors.
        String result = DEFAULT_PRESET_HOMESCREEN;
        Cursor cursor = getSettingsRecord();
        if (cursor != null) {
            int index = cursor.getColumnIndex(PRESET_HOMESCREEN);
            if (index != -1) {
                FsLog.d("AntiTheftSettings.getPresetHomescreen", PRESET_HOMESCREEN + " = " + (cursor.getInt(index) != 0));
                // Null by default, since the default row stores DEFAULT_PRESET_HOMESCREEN.
                result = cursor.getString(index);
            }
            cursor.close();
        }
        return result;
    }

    public boolean setPresetHomescreen(final String newValue) {
        ContentValues values = new ContentValues();
        values.put(PRESET_HOMESCREEN, newValue);
        return setSettingFieldValue(Key.PRESET_HOMESCREEN, values);
    }

    public String getPresetHomescreenPackage() {
        // Initialize in case of errors.
        String result = DEFAULT_PRESET_HOMESCREEN_PACKAGE;
        Cursor cursor = getSettingsRecord();
        if (cursor != null) {
            int index = cursor.getColumnIndex(PRESET_HOMESCREEN_PACKAGE);
            if (index != -1) {
                FsLog.d("AntiTheftSettings.getPresetHomescreen", PRESET_HOMESCREEN_PACKAGE + " = " + (cursor.getInt(index) != 0));
                // Kept in its own column, separate from the preset home screen value, and set
                // through its own setter.
                result = cursor.getString(index);
            }
            cursor.close();
        }
        return result;
    }

    public boolean setPresetHomescreenPackage(final String newValue) {
        ContentValues values = new ContentValues();
        values.put(PRESET_HOMESCREEN_PACKAGE, newValue);
        return setSettingFieldValue(Key.PRESET_HOMESCREEN_PACKAGE, values);
    }

    public String getPresetScreenoffTimeout() {
        // Falls back to "30000" when the record is unavailable, the same value the default row
        // holds.
        String result = DEFAULT_PRESET_SCREEN_OFF_TIMEOUT_MILISECONDS;
        Cursor cursor = getSettingsRecord();
        if (cursor != null) {
            int index = cursor.getColumnIndex(PRESET_SCREEN_OFF_TIMEOUT);
            if (index != -1) {
                FsLog.d("AntiTheftSettings.getPresetHomescreen", PRESET_SCREEN_OFF_TIMEOUT + " = " + (cursor.getInt(index) != 0));
                result = cursor.getString(index);
            }
            cursor.close();
        }
        return result;
    }

    public boolean setPresetScreenoffTimeout(final String newValue) {
        ContentValues values = new ContentValues();
        values.put(PRESET_SCREEN_OFF_TIMEOUT, newValue);
        return setSettingFieldValue(Key.PRESET_SCREEN_OFF_TIMEOUT, values);
    }

    /**
     * Collects every non-null IMSI in the authorized table in query order. Returns an empty list
     * when the object is closed or the table is empty.
     */
    public ArrayList<String> getAuthorizedImsiList() {
        Cursor cursor = getImsiTableRecord();
        ArrayList<String> authorizedSims = new ArrayList<String>();
        if (cursor != null) {
            cursor.moveToFirst();
            // A do-while fits here because getImsiTableRecord returns only a cursor that is
            // already on a row.
            do {
                int index = cursor.getColumnIndex(AUTHORIZED_IMSI);
                String value = cursor.getString(index);
                // Rows holding null are skipped, for example a default row created while no IMSI
                // was available.
                if (value != null) {
                    authorizedSims.add(value);
                    FsLog.d("AntiTheftSettings.setSettingFieldValue.Authorized SIM", value);
                }
            } while (cursor.moveToNext());
            cursor.close();
        }
        return authorizedSims;
    }

    /**
     * Inserts a new row with an id picked by SQLite and does not check for duplicates, so the same
     * IMSI added twice appears twice in getAuthorizedImsiList. Listeners are not notified.
     */
    public boolean addAuthorizedImsiValue(final String newValue) {
        boolean success = false;
        if (mDbHelper == null) {
            FsLog.e("AntiTheftSettings.setImsiTableFieldValue", "Object not initialized!!");
        } else {
            ContentValues values = new ContentValues();
            values.put(AUTHORIZED_IMSI, newValue);

            long rowId;
            try {
                rowId = mDbHelper.getWritableDatabase().insert(IMSI_TABLE_NAME, null, values);
                FsLog.d("AntiTheftSettings.addAuthorizedImsiValue", "Value = " + values + ", rows updated = " + rowId);
                // insert reports a failed write as -1, so success reflects only whether a row was
                // actually added.
                if (rowId != -1) {
                    success = true;
                }
            } catch (SQLiteFullException e) {
                FsLog.d("AntiTheftSettings.addAuthorizedImsiValue", "Exception occurred: " + e);
            } catch (SQLiteDiskIOException e) {
                FsLog.d("AntiTheftSettings.addAuthorizedImsiValue", "Exception occurred: " + e);
            }

        }
        return success;
    }

    public Date getLastLockDate() {
        // Starts from a copy of the epoch-zero default, so the result is a fresh Date on every
        // call, including the fallback case.
        Date result = new Date(DEFAULT_LAST_LOCK_DATE.getTime());
        Cursor cursor = getSettingsRecord();
        if (cursor != null) {
            int index = cursor.getColumnIndex(LAST_LOCK_DATE);
            if (index != -1) {
                // The column holds milliseconds since the epoch, as written by setLastLockDate.
                result.setTime(cursor.getLong(index));
            }
            cursor.close();
        }
        return result;
    }

    public boolean setLastLockDate(final Date newValue) {
        ContentValues values = new ContentValues();
        // A null date throws NullPointerException before anything is written.
        values.put(LAST_LOCK_DATE, newValue.getTime());
        return setSettingFieldValue(Key.LAST_LOCK_DATE, values);
    }

    public boolean getRemoteAntitheftEnabled() {
        // Unlike the other flags, the fallback here is true, so remote anti-theft counts as
        // enabled when the record cannot be read.
        boolean result = true;
        Cursor cursor = getSettingsRecord();
        if (cursor != null) {
            int index = cursor.getColumnIndex(ENABLE_REMOTE_ANTITHEFT);
            if (index != -1) {
                FsLog.d("AntiTheftSettings.getRemoteAntitheftEnabled", ENABLE_REMOTE_ANTITHEFT + " = " + (cursor.getInt(index) != 0));
                result = (cursor.getInt(index) != 0);
            }
            cursor.close();
        }
        return result;
    }

    public boolean setRemoteAntitheftEnabled(final boolean newValue) {
        ContentValues values = new ContentValues();
        // Stored through the Boolean overload of ContentValues. The getter reads it back as an int
        // and treats any nonzero value as true.
        values.put(ENABLE_REMOTE_ANTITHEFT, newValue);
        return setSettingFieldValue(Key.ENABLE_REMOTE_ANTITHEFT, values);
    }

    public boolean getSimChangedLockEnabled() {
        boolean result = false;
        Cursor cursor = getSettingsRecord();
        if (cursor != null) {
            int index = cursor.getColumnIndex(ENABLE_SIM_CHANGED_LOCK);
            if (index != -1) {
                FsLog.d("AntiTheftSettings.getSimChangedLockEnabled", ENABLE_SIM_CHANGED_LOCK + " = " + (cursor.getInt(index) != 0));
                result = (cursor.getInt(index) != 0);
            }
            cursor.close();
        }
        return result;
    }

    public boolean setSimChangedLockEnabled(final boolean newValue) {
        ContentValues values = new ContentValues();
        values.put(ENABLE_SIM_CHANGED_LOCK, newValue);
        return setSettingFieldValue(Key.ENABLE_SIM_CHANGED_LOCK, values);
    }

    public Date getSimChangedDate() {
        // A fresh copy of epoch zero, so the fallback "never changed" value cannot be shared with
        // the caller.
        Date result = new Date(DEFAULT_SIM_CHANGED_DATE.getTime());
        Cursor cursor = getSettingsRecord();
        if (cursor != null) {
            int index = cursor.getColumnIndex(SIM_CHANGED_DATE);
            if (index != -1) {
                result.setTime(cursor.getLong(index));
            }
            cursor.close();
        }
        return result;
    }

    public boolean setSimChangedDate(final Date newValue) {
        ContentValues values = new ContentValues();
        values.put(SIM_CHANGED_DATE, newValue.getTime());
        return setSettingFieldValue(Key.SIM_CHANGED_DATE, values);
    }

    public String getPreviousImsi() {
        // Null when the record is unavailable. A stored null means no IMSI was recorded.
        String result = null;
        Cursor cursor = getSettingsRecord();
        if (cursor != null) {
            int index = cursor.getColumnIndex(PREVIOUS_IMSI);
            if (index != -1) {
                result = cursor.getString(index);
                FsLog.d("AntiTheftSettings.getPreviousImsi", PREVIOUS_IMSI + " = " + (result));
            }
            cursor.close();
        }
        return result;
    }

    public boolean setPreviousImsi(final String newValue) {
        ContentValues values = new ContentValues();
        values.put(PREVIOUS_IMSI, newValue);
        // Listeners receive Key.PREVIOUS_IMSI when the update succeeds.
        return setSettingFieldValue(Key.PREVIOUS_IMSI, values);
    }

    // Private methods.
    private Cursor getSettingsRecord() {
        // Returns a cursor already on the first and only settings row, or null if the object is
        // closed, the table is empty or the disk fails. A non-null cursor must be closed by the
        // caller, as every getter does.
        Cursor result = null;
        if (mDbHelper == null) {
            FsLog.e("AntiTheftSettings.getSettingsRecord", "Object not initialized!!");
        } else {
            try {
                // Fetches all columns of the whole table. Each getter then looks up its column by
                // name, so a column missing from the record yields the getter's default.
                result = mDbHelper.getReadableDatabase().query(SETTINGS_TABLE_NAME, null, null, null, null, null, null);
                if (!result.moveToFirst()) {
                    FsLog.e("AntiTheftSettings.getSettingsRecord", "Table is  empty!!");
                    result.close();
                    result = null;
                }
            } catch (SQLiteFullException e) {
                FsLog.d("AntiTheftSettings.getSettingsRecord", "Exception occurred: " + e);
                result = null;
            } catch (SQLiteDiskIOException e) {
                FsLog.d("AntiTheftSettings.getSettingsRecord", "Exception occurred: " + e);
                result = null;
            }
        }
        return result;
    }

    /**
     * Applies values to row 1 and returns true only if exactly one row changed. Listeners are told
     * about the given key only in that case, before the method returns.
     */
    private boolean setSettingFieldValue(final Key key, final ContentValues values) {
        boolean success = false;
        if (mDbHelper == null) {
            FsLog.e("AntiTheftSettings.setSettingFieldValue", "Object not initialized!!");
        } else {
            int rowCount = 0;
            try {
                // The filter targets the single record by its fixed id. If that row is missing,
                // zero rows change and the result is false.
                rowCount = mDbHelper.getWritableDatabase().update(SETTINGS_TABLE_NAME, values, SETTINGS_ROW_ID + "=" + DEFAULT_SETTINGS_ROW_ID, null);
                // Notification happens inside the try, so a SQLite failure skips it and listeners
                // never hear about a write that did not happen.
                if (rowCount == 1) {
                    doOnSettingChanged(key);
                }
            } catch (SQLiteFullException e) {
                FsLog.d("AntiTheftSettings.setSettingFieldValue", "Exception occurred: " + e);
            } catch (SQLiteDiskIOException e) {
                FsLog.d("AntiTheftSettings.setSettingFieldValue", "Exception occurred: " + e);
            }
            FsLog.d("AntiTheftSettings.setSettingFieldValue", "Key = " + key + ", rows updated = " + rowCount);
            // Stays false when an exception was caught, because rowCount keeps its initial 0.
            success = (rowCount == 1);
        }
        return success;
    }

    /**
     * Same contract as getSettingsRecord, but for the authorized IMSI table: it returns a cursor
     * already on the first row, or null, and the caller closes it.
     */
    private Cursor getImsiTableRecord() {
        Cursor cursor = null;
        if (mDbHelper == null) {
            FsLog.e("AntiTheftSettings.getImsiTableRecord", "Object not initialized!!");
        } else {
            try {
                cursor = mDbHelper.getReadableDatabase().query(IMSI_TABLE_NAME, null, null, null, null, null, null);
                if (!cursor.moveToFirst()) {
                    FsLog.e("AntiTheftSettings.getImsiTableRecord", "Table is  empty!!");
                    cursor.close();
                    cursor = null;
                }
            } catch (SQLiteFullException e) {
                FsLog.d("AntiTheftSettings.getImsiTableRecord", "Exception occurred: " + e);
                cursor = null;
            } catch (SQLiteDiskIOException e) {
                FsLog.d("AntiTheftSettings.getImsiTableRecord", "Exception occurred: " + e);
                cursor = null;
            }
        }
        return cursor;
    }

    /**
     * Walks the listeners in registration order and calls each with the key.
     */
    private void doOnSettingChanged(final Key key) {
        if (mSettingChangedListernerList != null) {
            for (final OnSettingChangedListener listener : mSettingChangedListernerList) {
                if (listener != null) {
                    // Each call is guarded on its own, so one failing listener is logged and the
                    // rest still run.
                    try {
                        listener.onSettingChanged(key);
                    } catch (Exception e) {
                        FsLog.e("AntiTheftSettings.doOnSettingChanged", "Exception: " + e);
                    }
                }
            }
        }
    }
}
