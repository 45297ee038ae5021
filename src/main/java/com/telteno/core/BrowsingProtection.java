/*
 * Decides, URL by URL, whether the browser may load a page or must be sent to a local block page.
 * Whitelist and blacklist host tables are kept in a SQLite database and mirrored in sorted
 * in-memory vectors. The constructor loads both tables, reads the bundled address list and
 * schedules a midnight alarm that resets the daily allowed and blocked counters. processUrl is the
 * entry point: in protection mode it creates the OrspClient on first use and checks sites through
 * isSiteAllowed. On a block it stores the original URL under a random session id, which the block
 * page's unblock, continue and info actions later send back; session ids, the session list and the
 * counters live only in memory.
 */
package com.telteno.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;

import com.telteno.common.DateUtils;
import com.telteno.common.FsLog;
import com.telteno.common.TimeSpan;
import com.telteno.common.TimeSpanUnit;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

/**
 * BrowsingProtection handles query of blacklist, trusted list and
 * update session list. It also provides processUrl to do actual
 * query of URL by action.
 * 
 */
public class BrowsingProtection {
  /**
   * Prefix that marks a URL as the block page; processUrl both builds URLs on it and recognises
   * returning ones with startsWith, so the two uses must stay identical.
   */
  private static final String BLOCK_PAGE = "file:///android_asset/blockpage.html?";

  /**
   * Query parameter tags read back by getBlockPageParam, which matches the first occurrence of the
   * tag anywhere in the URL.
   */
  private static final String BLOCK_PAGE_ID_PARAM = "id=";
  private static final String BLOCK_PAGE_LOCALE_PARAM = "locale=";
  private static final String BLOCK_PAGE_URL_PARAM = "url=";
  /**
   * Action suffixes are matched with endsWith and then removed with replace before the id is
   * parsed.
   */
  private static final String ACTION_UNBLOCK_PAGE = "&action=unblock";
  private static final String ACTION_CONTINUE_PAGE = "&action=continue";
  private static final String ACTION_VIEW_PAGE_INFO = "&action=info";

  /**
   * Base for the page-info action; the block page's url parameter, still encoded, is appended to
   * it.
   */
  private static final String BROWSING_PROTECTION_PORTAL_QUERY_URL =
      "http://reputation.example/swp/result?url=";

  private static final String LOG_TAG = "BrowsingProtection";

  /**
   * Session list. Used to hold the list of urls that are re-queried
   */  
  private Vector<String> mSessionlist = new Vector<String>(INITIAL_CAPACITY);

  /**
   * contain updated list of trusted host.
   */
  private Vector<String> mWhitelist = new Vector<String>();

  /**
   * contain updated list of black hosts.
   */
  private Vector<String> mBlacklist = new Vector<String>();

  private static final int INITIAL_CAPACITY=10;
  private Context mContext = null;
  /**
   * Database file shared by queryDatabase and modifyList; each call opens it and closes it again.
   */
  private static final String LIST_DB = "ListStorage.db";
  private static final String WHITE_LIST_TABLE_NAME = "whitelist";
  private static final String BLACK_LIST_TABLE_NAME = "blacklist";
  /**
   * Single column of both tables, also used as the ContentValues key on insert and in the delete
   * clause.
   */
  private static final String SITE_FIELD_NAME = "site";
  
  /**
   * Daily counters are kept in memory only; processUrl raises them and resetDailyCounter sets them
   * back to zero.
   */
  private int mDailyAllowedCount = 0;
  private int mDailyBlockedCount = 0;
  /**
   * Verification time read from application settings at construction; saveState writes the ORSP
   * value only when it is later than this one.
   */
  private long mLastSavedVerificationTime = 0;
  
  // Generate max 10 time unique session number
  private static final int MAX_SESSION_ID_GEN_TRIAL = 10;
  /**
   * Maps each block-page session id to the original URL it stands for; an entry is added on every
   * block and looked up by the unblock, continue and manual-mode paths.
   */
  private Hashtable<Long, String> mSessionIdTable = new Hashtable<Long, String>(INITIAL_CAPACITY);
  /**
   * Targets GenericService with action reset_counter; it is created once in the constructor and
   * reused by every scheduling call.
   */
  private PendingIntent mPendingIntent;
  /**
   * Set to the time of the latest scheduling call; resetDailyCounter(false) compares today's date
   * with its date.
   */
  private Calendar mNextTime;
  
  /**
   * Null until processUrl handles its first URL in protection mode.
   */
  private OrspClient mOrspClient = null;
  
  /**
   * Create and initialize db storage.
   */
  public BrowsingProtection(Context context) {    
    long startTimer = System.currentTimeMillis();
    
    mContext = context;

    // Open db file and populate the list from db storage
    int res = queryDatabase();
    
    // Load the address list used when checking sites
    AddressReader.ReadText();
    
    // Prepare pending event for reseting counter
    Intent intent = new Intent(context, GenericService.class);
    // Action string the alarm delivers to GenericService; FLAG_UPDATE_CURRENT reuses a matching
    // PendingIntent, so each rescheduling replaces the pending alarm instead of adding another.
    intent.setAction(GenericService.ServiceType.RESET_COUNTER);
    mPendingIntent = PendingIntent.getService(context, 0, intent, 
        PendingIntent.FLAG_UPDATE_CURRENT);
    // Must follow the PendingIntent creation, because scheduling hands mPendingIntent to
    // AlarmManager.
    scheduleResetCounterService();
    
    cleanUp();

    // Baseline that saveState compares the ORSP client's verification time against.
    mLastSavedVerificationTime = 
        RuntimeEngine.getApplicationSettings().getLastVerificationTime().getTime();
    
    long stopTimer = System.currentTimeMillis();

    FsLog.i(LOG_TAG, "Initialize. Time taken: " +
        Long.toString(stopTimer - startTimer) + "ms");

    // A non-zero result from queryDatabase is only logged; the constructor does not throw.
    if (0 != res) {
      FsLog.e(LOG_TAG, "Browsing protection initialization failed: " + res);
    }
  }
  
  /**
   * Releases the ORSP client's resources if a client exists; the reference itself is kept.
   */
  public void cleanUp() {    
    if (mOrspClient != null) {
      mOrspClient.cleanUp();
    }    
  }
  
  /**
   * True once processUrl has created the client, even if OrspClient.initialize returned false.
   */
  public boolean isInitialized() {
    return (mOrspClient != null);
  }
  
  public void resetConnection() {
    if (mOrspClient != null) {
      mOrspClient.resetConnection();
    }
  }
  
  /**
   * Does nothing before the client exists; afterwards it persists the client's last verified time
   * only when that is later than the value read at construction.
   */
  public void saveState() {
    if (isInitialized()) {
      long newVerifiedTime = mOrspClient.getLastVerifiedTime();
      if (mLastSavedVerificationTime < newVerifiedTime) {
        RuntimeEngine.getApplicationSettings().setLastVerificationTime(newVerifiedTime);
      }
    }
  }
  
  /**
   * Schedules/re-schedules a call to reset daily counter at the next midnight.
   */
  public void scheduleResetCounterService() {
    // Without a context no alarm is set and mNextTime keeps its previous value.
    if (mContext != null) {
      mNextTime = Calendar.getInstance();
      AlarmManager alarmMgr = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
      Calendar now = Calendar.getInstance();
      // Tomorrow's date with every time field zeroed gives the next midnight; called at 22:30, for
      // example, the span is 90 minutes.
      now.add(Calendar.DATE, 1);
      now.set(Calendar.HOUR_OF_DAY, 0);
      now.set(Calendar.MINUTE, 0);
      now.set(Calendar.SECOND, 0);
      now.set(Calendar.MILLISECOND, 0);
      
      TimeSpan timeSpan = DateUtils.subtract(now.getTime(), new Date());
      
      // RTC does not wake the device, so a reset that falls due while it sleeps is delivered when
      // it next wakes.
      alarmMgr.set(AlarmManager.RTC, 
          Calendar.getInstance().getTimeInMillis() + timeSpan.getTime(),
          mPendingIntent);
      
      FsLog.i(LOG_TAG, "Event will be fired " + 
          Double.toString(timeSpan.getPrecise(TimeSpanUnit.HOURS)) + " hours later.");
    }
  }
  
  /**
   * Called to analyze supplied URL and return the result of the analysis.
   * 
   * @param url the URL to be analyzed.
   * 
   * @return the URL to be loaded in browser page - expected to be identical.
   */
  public String processUrl(String url) {
    // Nothing to process
    if (null == url) {      
      // A null URL is returned as null and nothing is counted or logged.
      return null;
    }
    
    long startTimer = System.currentTimeMillis();
    
    FsLog.d("BrowsingProtection.ProcessUrl", "URL: " + url);
    
    // Just pass url to browser if it is in Manual Mode
    if (!RuntimeEngine.isInBrowsingProtectionMode()) {
      // Manual mode: a returning block-page URL with a known session id is translated back to its
      // original URL so the page loads unchecked; every other URL passes through unchanged.
      if (url.startsWith(BLOCK_PAGE)) {
        Long sessionID = getBlockPageIdParam(url);
        if (isSessionValid(sessionID)) {
          url = mSessionIdTable.get(sessionID);
        }
      }
    } else {
      // The ORSP client is created on first use, so nothing ORSP-related is set up until
      // protection mode handles a URL.
      if (mOrspClient == null) {
        initializeOrspClient();
      }
    
      // Block-page URLs carry the user's choice back; a block-page URL without a recognised action
      // suffix is returned unchanged.
      if (url.startsWith(BLOCK_PAGE)) {
        if (url.endsWith(ACTION_UNBLOCK_PAGE)) {  // "unblock me" here
          // remove unblock string before parse
          url = url.replace(ACTION_UNBLOCK_PAGE, "");
          // An unknown id, or one that cannot be parsed, leaves url as the block page.
          Long sessionID = getBlockPageIdParam(url);
          if (isSessionValid(sessionID)) {
            // get URL from session table
            url = mSessionIdTable.get(sessionID);
            // Unblock stores the host permanently in the whitelist table, and the browser then
            // loads the original URL.
            addWhiteList(stripUrlToHost(url));
          }
        } else if (url.endsWith(ACTION_CONTINUE_PAGE)) {  // "continue" here
          // remove continue string before parse
          url = url.replace(ACTION_CONTINUE_PAGE, "");
          Long sessionID = getBlockPageIdParam(url);
          if (isSessionValid(sessionID)) {
            // get URL from session table
            url = mSessionIdTable.get(sessionID);
            // Continue admits the host only through the in-memory session list, which
            // isSiteAllowed checks first and clearSessionList empties.
            mSessionlist.add(stripUrlToHost(url));
          }
        } else if (url.endsWith(ACTION_VIEW_PAGE_INFO)) { // "view page info" here
          // The url parameter is encoded and holds no '&', so the info query carries the whole
          // blocked URL.
          url = BROWSING_PROTECTION_PORTAL_QUERY_URL + getBlockPageUrlParam(url);
        }
      } else {
        // Ordinary URL: it is checked and then either counted as allowed or redirected to the
        // block page.
        if (!isSiteAllowed(url)) {
          long sessionID = 0;
          // Generate session id
          Random rand = new SecureRandom();
          // Generate unique session Id, max 10 times
          int i;
          // Draws until a non-zero id not already in the table appears; 0 is reserved as the
          // invalid id that getBlockPageIdParam returns when parsing fails.
          for (i = 0; i < MAX_SESSION_ID_GEN_TRIAL; i++) {
            sessionID = rand.nextLong();
            if (!mSessionIdTable.containsKey(sessionID) && 0 != sessionID) {
              break;
            }
          }
          
          // If all ten draws fail, the last value drawn is still used, and put overwrites any
          // entry already held under that key.
          if (i == MAX_SESSION_ID_GEN_TRIAL) {
            FsLog.e(LOG_TAG, "Failed to generate session Id!!");
          }
          mSessionIdTable.put(sessionID, url);
          
          // system's locale
          String strLocale = Locale.getDefault().toString();
          // For session id 42 and locale en_US the result is BLOCK_PAGE followed by
          // id=42&locale=en_US&url= and the original URL, encoded so that none of its characters
          // reads as a parameter or an action suffix.
          url = BLOCK_PAGE + BLOCK_PAGE_ID_PARAM + sessionID +
              "&" + BLOCK_PAGE_LOCALE_PARAM + strLocale +
              "&" + BLOCK_PAGE_URL_PARAM + Uri.encode(url);
          
          // Both the persistent total in application settings and the in-memory daily count are
          // raised.
          RuntimeEngine.getApplicationSettings().increaseBlockedSiteCount();
          mDailyBlockedCount += 1;
          
          FsLog.i(LOG_TAG, "Redirecting to block page: " + url);
        } else {
          RuntimeEngine.getApplicationSettings().increaseAllowedSiteCount();
          mDailyAllowedCount += 1;
        }

        // Timing is logged only for ordinary URLs handled in protection mode.
        long stopTimer = System.currentTimeMillis();
        FsLog.i(LOG_TAG, "Check ranking. Time taken: " + Long.toString(stopTimer - startTimer) + "ms");
      }
    }
    
    return url;
  }
  
  /**
   * Clear session list
   */
  public void clearSessionList() {
    // Only the in-memory continue choices are dropped; whitelist entries and issued session ids
    // remain.
    mSessionlist.clear();
  }
  
  /**
   * Reset daily counter/alarm
   * 
   * @param force if true: reset daily counter and program next call
   *              if false: called only if a day has passed
   */
  public void resetDailyCounter(boolean force) {
    Calendar now = Calendar.getInstance();
    
    // With force the counters are reset and the alarm rescheduled unconditionally; otherwise a
    // reset happens only when today's date differs from mNextTime's, so a check on the day after
    // scheduling resets and a check on the same day does nothing.
    if (force) {
      // Just reset counter and alarm for next call.
      mDailyAllowedCount = 0;
      mDailyBlockedCount = 0;
      
      scheduleResetCounterService();
    } else if (mNextTime != null) {     
      // Comparing day, month and year together amounts to comparing calendar dates.
      if (now.get(Calendar.DAY_OF_MONTH) != mNextTime.get(Calendar.DAY_OF_MONTH) ||
          now.get(Calendar.MONTH) != mNextTime.get(Calendar.MONTH) ||
          now.get(Calendar.YEAR) != mNextTime.get(Calendar.YEAR)) {
        // Reset daily counter at midnight
        mDailyAllowedCount = 0;
        mDailyBlockedCount = 0;
  
        // Reschedule alarm for next call
        scheduleResetCounterService();
      }
    }
  }
  
  /**
   * Get Daily Allowed Count
   * 
   * @return Number of allowed sites.  
   */
  public int getDailyAllowedCount() {
    return mDailyAllowedCount;
  }
  
  /**
   * Get Daily Blocked Count
   * 
   * @return Number of blocked sites.  
   */
  public int getDailyBlockedCount() {
    return mDailyBlockedCount;
  }
  
  /**
   * Strip URL to host
   * 
   * @return Host part of the URL in lower case.
   */
  private static String stripUrlToHost(String url) {
    int index;
    String host = url;

    // Strip the scheme if it has one
    index=host.indexOf("//");
    if (index>=0) {
      host=host.substring(index+2);
    }

    // Eliminate the path
    index=host.indexOf('/');
    if (index>=0) {
      // Unblock only one addres part.
      host=host.substring(0,index);
    }
    
    host = host.replace("/", "");

    return host.toLowerCase();
  }

  
  /**
  * This function returns value of id parameter from "unblock link" that should 
  * look like this: file:///android_asset/blockpage.html?id=XXXXXX signal
  * 
  * @param url url contains the id paramter to parse
  *  
  * @return An Java Long representation of the ID.     
  */
  private static Long getBlockPageIdParam(String url) {
    // Zero is the invalid id: an empty or non-numeric id parameter yields it, and isSessionValid
    // then rejects the URL.
    Long sessionID = new Long(0); // Set invalid default ID
    try {        
      sessionID = Long.valueOf(getBlockPageParam(url, BLOCK_PAGE_ID_PARAM));
    } catch (NumberFormatException e) {
      FsLog.e(LOG_TAG, "Failed to parse session ID from unblock page URL: " + url);
    }
    return sessionID;
  }
  
  private static String getBlockPageUrlParam(String url) {
    return getBlockPageParam(url, BLOCK_PAGE_URL_PARAM);
  }
  
  private static String getBlockPageParam(String url, String paramTag) {
    int index;
    String paramValue = "";
    // Returns an empty string when the tag is absent; otherwise the value runs to the next '&' or
    // to the end of the URL.
    if ((index = url.indexOf(paramTag)) >= 0) {
      int startIndex = index + paramTag.length();
      int endIndex = url.indexOf('&', startIndex);
      if (endIndex == -1) {
        paramValue = url.substring(startIndex);
      } else {
        paramValue = url.substring(startIndex, endIndex);        
      }
    }
    return paramValue;
  }
  
  /**
   * This function returns list of trusted site.
   * 
   * @return A list of trusted site.
   */
  private Vector<String> getWhiteList() {
    // Callers get a new Vector, so changes to it do not reach mWhitelist.
    return (Vector<String>)mWhitelist.clone();
  }
  
  /**
   * This function returns list of block site.
   * 
   * @return A list of site which containing in black list.
   */
  private Vector<String> getBlackList() {
    return (Vector<String>)mBlacklist.clone();
  }
  
  /**
   * Adds a WhiteList to the database storage.
   * 
   * @param encodedUrl: URL address that need to adding in.
   * 
   * @return An int to indicate sucess or failed to add into whitelist storage.
   */
  private int addWhiteList(String encodedUrl) {
    // The host is stripped on the add path, so stored entries are lower-case hosts that match what
    // isSiteAllowed looks up.
    return modifyList(true, stripUrlToHost(encodedUrl), WHITE_LIST_TABLE_NAME, mWhitelist);
  }
  
  /**
   * Removes a whiete site from the database storage.
   * 
   * @param url: URL address that need to remove.
   * 
   * @return An int to indicate sucess or failed to remove it from whitelist storage.
   */
  private int removeWhiteList(String url) {
    // Unlike the add path, the argument is not stripped, so it must already be in the stored host
    // form to match a row.
    return modifyList(false, url, WHITE_LIST_TABLE_NAME, mWhitelist);
  }
  
  /**
   * Adds a Black site to the database storage.
   * 
   * @param encodedUrl: URL address that need to add in.
   * 
   * @return An int to indicate sucess or failed to add into database storage.
   */
  private int addBlackList(String encodedUrl) {
    return modifyList(true, stripUrlToHost(encodedUrl), BLACK_LIST_TABLE_NAME, mBlacklist);
  }

  /**
   * Removes a black site from the database storage.
   * 
   * @param url: URL address that need to remove.
   * 
   * @return An int to indicate sucess or failed to remove it from database storage.
   */
  private int removeBlackList(String url) {
    return modifyList(false, url, BLACK_LIST_TABLE_NAME, mBlacklist);
  }
  
  /**
  * This function check block page session is valid or not
  * 
  * @param session id
  *             
  * @return true if session is valid
  *         false otherwise     
  */
  private boolean isSessionValid(Long sessionID) {
    // An id is valid only if processUrl issued it and it is not the zero value used when parsing
    // fails.
    if (mSessionIdTable.containsKey(sessionID) && 0 != sessionID)
      return true;
    else
      return false;
  }

  /**
   * Open db file, create tables and populate the list from db storage
   * 
   * @return an int to indicate sucess or failed to create tables or could not run populate list 
   */
  private int queryDatabase() {
    int res = 0;
    try {
      // The database is closed before returning on both the success and the createTable-failure
      // paths; only full-disk and disk-I/O errors become -90003, and other exceptions reach the
      // constructor.
      SQLiteDatabase openedDb = mContext.openOrCreateDatabase(LIST_DB, Context.MODE_PRIVATE, null);
      res = createTable(openedDb);
      if (0 != res) {
        openedDb.close();
        return res;
      }
      res = populateList(openedDb);
      openedDb.close();
    } catch (SQLiteFullException e) {
      FsLog.d(LOG_TAG, "Exception occurred: " + e);
      res = BananaError.ERR_STORAGE_FULL;
    } catch (SQLiteDiskIOException e) {
      FsLog.d(LOG_TAG, "Exception occurred: " + e);
      res = BananaError.ERR_STORAGE_FULL;
    }
    return res;
  }

  /**
   * Create table blacklist and whitelist if not exist
   * 
   * @param openedDb database to create the tables in
   * 
   * @return an int that can be the successful message or an error identifier 
   */
  private static int createTable(SQLiteDatabase openedDb) {
    // endTransaction in finally runs even after a catch returns; without setTransactionSuccessful
    // it rolls the table creation back.
    openedDb.beginTransaction();
    try {
      // IF NOT EXISTS lets this run on every start without touching existing rows.
      openedDb.execSQL("CREATE TABLE IF NOT EXISTS whitelist(" + SITE_FIELD_NAME + " VARCHAR(500) NOT NULL);");
      openedDb.execSQL("CREATE TABLE IF NOT EXISTS blacklist(" + SITE_FIELD_NAME + " VARCHAR(500) NOT NULL);");
      openedDb.setTransactionSuccessful();
    } catch (SQLiteFullException e) {
        FsLog.d(LOG_TAG, "Exception occurred: " + e);
        return BananaError.ERR_STORAGE_FULL;
    } catch (SQLiteDiskIOException e) {
        FsLog.d(LOG_TAG, "Exception occurred: " + e);
        return BananaError.ERR_STORAGE_FULL;
    } finally {
        openedDb.endTransaction();
    }
    return 0;
  }

  /**
   * Populate the whitelist and blacklist from the database storage
   * 
   * @param openedDb database to run the queries on
   *             
   * @return 0 on success
   */
  private int populateList(SQLiteDatabase openedDb) {
    // Fresh vectors replace any previous contents, so calling this again reloads the lists instead
    // of appending to them.
    mWhitelist = new Vector<String>(INITIAL_CAPACITY);
    seekTable(openedDb, WHITE_LIST_TABLE_NAME, mWhitelist);
    mBlacklist = new Vector<String>(INITIAL_CAPACITY);
    seekTable(openedDb, BLACK_LIST_TABLE_NAME, mBlacklist);
    return 0;
  }

  /**
   * Seek table associated with param "tablename" and store the sorted result in param "store"
   */
  private static void seekTable(SQLiteDatabase openedDb, String tablename, Vector<String> store) {
    // Selects every row and column; the site column's index is then looked up by name.
    Cursor cursor = openedDb.query(tablename, null, null, null, null, null, null);
    int siteIndex = cursor.getColumnIndex(SITE_FIELD_NAME);

    // An empty table leaves store empty, and the cursor is closed on both paths.
    if (cursor.moveToFirst() == false) {
      // No entries, leave
      cursor.close();
      return;
    }

    while(cursor.isAfterLast() == false) {
      store.add(cursor.getString(siteIndex));
      cursor.moveToNext();
    }

    cursor.close(); 
    // Sorted in natural String order after loading; modifyList sorts again after each change, so
    // the vectors stay ordered, although lookups use contains.
    Collections.sort(store);
  }

  /**
   * This function checks if input site is allowed or not. The session list,
   * blacklist and whitelist are searched first, then the bundled address list,
   * and finally a query is issued to the ORSP.
   * 
   * @param url need to check
   * 
   * @return true if the site is allowed
   *         False otherwise     
   */
  private boolean isSiteAllowed(String url) {
    // Search for session list first
    if (mSessionlist.contains(stripUrlToHost(url)))
      return true;  // Unblocked on user's choice
    
    // Search in blacklist
    if (mBlacklist.contains(stripUrlToHost(url))) 
      return false;
    
    // Search in whitelist
    if (mWhitelist.contains(stripUrlToHost(url))) 
      return true;
    
    // Search in bundled address list
    if (AddressReader.IsFileContainBlacklist(url)) 
      return false;
    
    // Query ORSP server
    return mOrspClient.verifyUrl(url);
  }

  /**
   * This function modifies list name associate with param "dbStore", add in or remove a site depend on "addition" boolean param
   * Then perform query, remove or add that site with param "url" and store it to inapropriate Vector result       
   * 
   * @param addition, if true: insert. False: delete
   * @param url, the site need to add or remove
   * @param dbStore, list need to modify
   * @param list, Vector type list need to store result
   *             
   * @return an int that can be the successful message or an error identifier 
   */
  private int modifyList(boolean addition, String url, String dbStore, Vector<String> list) {
    // The memory list changes only after the database operation succeeds, so a failed insert
    // (-90001) or a delete that matched no rows (-90002) leaves both stores as they were.
    try {
      SQLiteDatabase openedDb = mContext.openOrCreateDatabase(LIST_DB, Context.MODE_PRIVATE, null);

      if (addition) {
        ContentValues val = new ContentValues(); 
        val.put(SITE_FIELD_NAME, url);
        long res = openedDb.insert(dbStore, null, val);
        if (-1 == res) {
          openedDb.close();
          return BananaError.ERR_INSERT_RECORD;
        }
        // Nothing checks for an existing entry, so adding a host that is already present inserts
        // another row and another vector entry.
        list.add(url);
      } else {
        String[] site = {url};
        // Deletes every row equal to url; the vector loses only its first matching entry.
        int deletedRows = openedDb.delete(dbStore, "site = ?", site);
        if (0 == deletedRows) {
          openedDb.close();
          return BananaError.ERR_REMOVE_RECORD;
        }
        list.remove(url);
      }

      openedDb.close();
      Collections.sort(list);
    } catch (SQLiteFullException e) {
      FsLog.d(LOG_TAG, "Exception occurred: " + e);
      return BananaError.ERR_STORAGE_FULL;
    } catch (SQLiteDiskIOException e) {
        FsLog.d(LOG_TAG, "Exception occurred: " + e);
        return BananaError.ERR_STORAGE_FULL;
    }

    return 0;
  }

  /**
   * Initialize Orsp Client
   */
  private void initializeOrspClient() {
    // Copy native libs into app data dir if necessary
    RuntimeEngine.copyNativeLibraries();
    
    // The client is kept even when initialize fails, so isInitialized reports true and later calls
    // go to this instance.
    mOrspClient = new OrspClient();
    if (!mOrspClient.initialize()) {
      FsLog.e(LOG_TAG, "Failed to initialize ORSP client.");
    }    
  }

}
