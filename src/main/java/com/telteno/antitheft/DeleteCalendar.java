/*
 * Acts on the device calendars through the calendar content provider. deleteCalendars and
 * removeCalendars both gather every calendar id with getCurrentCalendars. The first then deletes
 * each calendar row; the second marks each one unselected with event syncing off.
 * disableCalendarSyncSetting writes two sync settings as false and cancels syncs for the calendar
 * and subscribed-feeds authorities. Each public method returns at once on a null resolver.
 */
package com.telteno.antitheft;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telteno.common.FsLog;

import java.util.HashSet;
import java.util.Set;

public class DeleteCalendar {
    private static final String LOG_TAG = "DeleteCalendar";

    /**
     * Column order must match the index constants below. Only the id is kept; the other columns
     * are read for logging.
     */
    private static final String[] CALENDARS_PROJECTION = new String[] {
        "_id",
        "_sync_account",
        "displayName",
        "selected",
        "sync_events",
    };
    private static final int CALENDARS_PROJECTION_ID_INDEX = 0;
    private static final int CALENDARS_PROJECTION_SYNC_ACCOUNT_INDEX = 1;
    private static final int CALENDARS_PROJECTION_DISPLAY_NAME_INDEX = 2;
    private static final int CALENDARS_PROJECTION_SELECTED_INDEX = 3;
    private static final int CALENDARS_PROJECTION_SYNC_EVENTS_INDEX = 4;
    private static final String[] EVENTS_PROJECTION = new String[] {
        "_id",
        "_sync_account",
        "title",
        "calendar_id",
        "_sync_id",
    };
    
    private static final String ID = "_id";
    private static final String SYNC_ACCOUNT = "_sync_account";
    private static final String DISPLAY_NAME = "displayName";
    private static final String SELECTED = "selected";
    private static final String SYNC_EVENTS = "sync_events";

    private static final String CALENDAR_ID = "calendar_id";
    private static final String TITLE = "title";
    private static final String SYNC_ID = "_sync_id";

    public static void deleteCalendars(ContentResolver cr) {
        if (cr == null) {
            return;
        }

        // Get current calendar IDs.
        Set<Long> calendarIds = new HashSet<Long>();
        // Ids are gathered into a set first, so the cursor is closed before any row is deleted or
        // updated.
        getCurrentCalendars(cr, calendarIds);

        Uri calendarsUri = Uri.parse(ContentResolverPath.CALENDAR_CALENDARS_CONTENT_URI_STRING);

        // Remove current calendars if any
        for (long calendarId : calendarIds) {
            // Appends the id as a path segment of the calendars URI and deletes that single
            // calendar row.
            Uri calendarUri = ContentUris.withAppendedId(calendarsUri, calendarId);
            cr.delete(calendarUri, null, null);
        }
    }

    public static void removeCalendars(ContentResolver cr) {
        if (cr == null) {
            return;
        }

        // Get current calendar IDs.
        Set<Long> calendarIds = new HashSet<Long>();
        getCurrentCalendars(cr, calendarIds);

        Uri calendarsUri = Uri.parse(ContentResolverPath.CALENDAR_CALENDARS_CONTENT_URI_STRING);

        // Set calendar to be invisible and stop syncing data
        for (long calendarId : calendarIds) {
            Uri calendarUri = ContentUris.withAppendedId(calendarsUri, calendarId);

            ContentValues cv = new ContentValues();
            // Setting selected and sync_events to 0 hides the calendar and stops event syncing
            // while leaving its rows in place.
            cv.put(SELECTED, 0);
            cv.put(SYNC_EVENTS, 0);
            cr.update(calendarUri, cv, null, null);
        }
    }
    
    public static void disableCalendarSyncSetting(ContentResolver cr) {
        if(cr == null)
            return;
        
        Uri syncUri = Uri.parse(ContentResolverPath.SYNC_SETTINGS_CONTENT_URI_STRING);
        
        ContentValues cv = new ContentValues();
        // Written as name/value rows inserted into the sync settings provider, one row per
        // setting.
        cv.put("name", "sync_provider_calendar");
        cv.put("value", false);
        cr.insert(syncUri, cv);
        
        ContentValues cv2 = new ContentValues();
        cv2.put("name", "listen_for_tickles");
        cv2.put("value", false);
        cr.insert(syncUri, cv2);
        
        String authority = "calendar";
        syncUri = Uri.parse("content://" + authority);
        cr.cancelSync(syncUri);
        
        // The authority is taken from the subscribed-feeds URI, so the cancel targets that
        // provider.
        authority = Uri.parse(ContentResolverPath.SUBSCRIBED_FEEDS_FEEDS_CONTENT_URI_STRING).getAuthority();
        syncUri = Uri.parse("content://" + authority);
        cr.cancelSync(syncUri);
    }

    private static void getCurrentCalendars(ContentResolver cr, Set<Long> calendarIds) {

        Cursor cur = cr.query(Uri.parse(ContentResolverPath.CALENDAR_CALENDARS_CONTENT_URI_STRING),
                CALENDARS_PROJECTION, null, null, null);
        // A null cursor is only logged and leaves the set empty, so callers then change nothing.
        if (cur == null) {
            FsLog.e(LOG_TAG, "getCurrentCalendars() - cursor is null!");
        } else {
            try {
                while (cur.moveToNext()) {
                    // Get the field values
                    long id = cur.getLong(CALENDARS_PROJECTION_ID_INDEX);
                    String displayName = cur.getString(CALENDARS_PROJECTION_DISPLAY_NAME_INDEX);
                    String syncAccount = cur.getString(CALENDARS_PROJECTION_SYNC_ACCOUNT_INDEX);
                    int selected = cur.getInt(CALENDARS_PROJECTION_SELECTED_INDEX);
                    int syncEvents = cur.getInt(CALENDARS_PROJECTION_SYNC_EVENTS_INDEX);
                    FsLog.i(LOG_TAG, "getCalendarId() id=" + id
                            + " _sync_account=" + syncAccount
                            + " displayName=" + displayName
                            + " selected=" + selected
                            + " sync_events=" + syncEvents);

                    calendarIds.add(id);
                }
            } finally {
                // In finally, so the cursor is closed even if a getter throws partway through.
                cur.close();
            }
        }
    }
}
