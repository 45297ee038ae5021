/*
 * Keeps the application's persistent settings in a single-row SQLite table and gives each column a
 * typed getter and setter. Each getter fetches the whole row through getSettingsRecord, reads one
 * column and falls back to a compiled-in or resource-derived default when the row or column cannot
 * be read. Each setter packs one column into ContentValues and hands it to setSettingFieldValue,
 * which updates row 1 and, on success, tells registered listeners which Key changed. The
 * constructor must load the version string and the resource defaults into static fields before it
 * builds SettingsDbHelper, because the helper reads both when it opens, creates or upgrades the
 * database. Enum settings are stored as ordinals, booleans as 1 or 0 and dates as milliseconds,
 * and a single-permit semaphore serialises only the updates of the two site counters.
 */
package com.telteno.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;

import com.telteno.browser.R;
import com.telteno.common.FsLog;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

/*!
*@brief
*		This class is used to fetch all the information regarding application
*		settings. It also provides getter/setter functions for fetching/storing
*		field(s) data such as subscription warning threshold, update warning threshold etc.
*/
public class ApplicationSettings {
	/**
	 * Prefix for every log tag; each call appends a dot and the method name, giving tags such as
	 * ApplicationSettings.getPurchaseUrl.
	 */
	private static final String LOG_TAG = "ApplicationSettings";
	/**
	 * File name passed to SettingsDbHelper; SQLiteOpenHelper resolves it inside the application's
	 * own database directory.
	 */
	private static final String SETTINGS_DB_NAME = "FsmsSettings.db"; /*!< File name of the Settings DB file */

	/**
	 * Static, so constructing a second instance replaces it for every instance; SettingsDbHelper
	 * turns it into the schema version number, so it must be set before the helper is built.
	 */
	private static String sSettingsDbVersion; /*!< Current Settings DB version */
	/**
	 * Null after close(); getSettingsRecord and setSettingFieldValue test it, so getters then
	 * return defaults and setters return false.
	 */
	private SettingsDbHelper mDbHelper = null; /*!< Instance of DBHelper class */
	/**
	 * Listeners notified after each successful single-row update; close() sets it to null, after
	 * which add and remove return false and no notification happens.
	 */
	private LinkedList<OnSettingChangedListener> mSettingChangedListernerList = null; /*!< Listener list */
	/**
	 * Taken only by the four site counter methods, so a counter's read and its write are never
	 * interleaved with another counter update or reset.
	 */
	private Semaphore mSemaphore; /*!< single permit semaphore. */

	/**
	 * Releases the helper's database connection and drops all listeners. Afterwards every getter
	 * returns its default and every setter returns false, because both paths check mDbHelper for
	 * null. A second call is harmless, since it finds both fields already null.
	 */
	public void close() {
		if (null != mDbHelper) {
			mDbHelper.close();
			mDbHelper = null;
		}
		mSettingChangedListernerList = null;
	}
	
	/**
	 * The steps run in a fixed order: the version string and the customizable defaults go into
	 * static fields first, because SettingsDbHelper's constructor derives the schema version from
	 * the string and createSettingsTable writes those defaults into the new row. The semaphore,
	 * helper and listener list are built last. The database file itself is opened only on the
	 * first getter or setter call, so creation or upgrade problems show up there rather than here.
	 */
	public ApplicationSettings(Context context) {
		// On a freshly built object both fields are still null, so this only repeats the cleanup
		// that close() performs.
		close();
		
		// For example, a version string of 2.1.0 becomes schema version 210 in SettingsDbHelper,
		// so raising this resource value makes the next database open run onUpgrade.
		sSettingsDbVersion = context.getString(R.string.SOFTWARE_VERSION_NUMBER);

		initCustomizableSettings(context);

		mSemaphore = new Semaphore(1);
		mDbHelper = new SettingsDbHelper(context);
		mSettingChangedListernerList = new LinkedList<OnSettingChangedListener>();
	}
	/*************************************
	 * Start of common interface			*
	 **************************************/
	/**
	 *@brief
	 *		This function adds a setting changed listener
	 *@param 
	 *		listener - class which implements OnSettingChangedListener
	 *		interface.
	 *@returns				\c true in case of successful registration else \c false
	 */
	public boolean addSettingChangedListener(OnSettingChangedListener listener) {
		boolean bResult = false;
		// Refuses null, a listener already in the list (compared with equals through contains) and
		// any registration after close(); LinkedList.add always returns true, so the result is
		// true only when the listener was actually appended.
		if ((null != listener) && (null != mSettingChangedListernerList) &&
			(!mSettingChangedListernerList.contains(listener))) {
			bResult = mSettingChangedListernerList.add(listener);
		}
		return bResult;
	}
	/**
	 *@brief
	 *		This function removes a setting changed listener
	 *@param 
	 *		listener - class which implements OnSettingChangedListener
	 *		interface.
	 *@returns				\c true in case of successful removal else \c false
	 */
	public boolean removeSettingChangedListener(OnSettingChangedListener listener) {
		boolean bResult = false;
		if ((null != listener) && (null != mSettingChangedListernerList)) {
			// Removes the first element equal to listener and returns false if it was not
			// registered or the object was closed. Do not call this from inside onSettingChanged,
			// because doOnSettingChanged is iterating this same list at that moment.
			bResult = mSettingChangedListernerList.remove(listener);
		}
		return bResult;
	}

	/*************************************
	 * End of common interface			*
	 **************************************/
	/*! Start of enuemrted data types used in static APIs */
	public enum Key 
	{ 
		/**
		 * Keys only identify the changed setting in onSettingChanged; they are not column names,
		 * and each column name is a separate string constant further down.
		 */
		ENABLE_BROWSING_PROTECTION, 	/*!< Enums used as keys for enabling/disabling browsing protection */
		AUTOMATIC_UPDATE_TYPE,  		/*!< Enums used as keys for automatic update type*/
		LICENSE_ACCEPTANCE,  			/*!< Enums used as keys for enabling/disabling license acceptance*/
		IS_SHORTCUT_CREATED,  			/*!< Enums used as keys*/
		NETWORK_TO_USE,  				/*!< Enums used as keys*/
		EXPIRY_DATE,  					/*!< Enums used as keys*/
		LAST_UPDATE_DATE,   			/*!< Enums used as keys*/
		LAST_VERIFICATION_TIME,  		/*!< Enums used as keys*/
		SERVICE_STATE,  				/*!< Enums used as keys*/
		/**
		 * ALLOWED_SITE and BLOCKED_SITE are reported when the matching counter is incremented or
		 * reset.
		 */
		ALLOWED_SITE,  					/*!< Enums used as keys*/
		BLOCKED_SITE,  					/*!< Enums used as keys*/
		SUBSCRIPTION_WARNING_THRESHOLD,  /*!< Enums used as keys*/
		SUBSCRIPTION_CRITICAL_WARNING_THRESHOLD,  /*!< Enums used as keys*/
		UPDATE_WARNING_THRESHOLD,  		/*!< Enums used as keys*/
		UPDATE_CRITICAL_WARNING_THRESHOLD,  /*!< Enums used as keys*/
		SUBSCRIPTION_NUMBER,  			/*!< Enums used as keys*/
		DATABASE_KEY,  					/*!< Enums used as keys*/
		PURCHASE_URL,  					/*!< Enums used as keys*/
		PURCHASE_MODE,  				/*!< Enums used as keys*/
		PURCHASE_SMS_NUMBER,  			/*!< Enums used as keys*/
		/**
		 * Reported by setUpdatePending, whose value is written to the has_pending_update column
		 * rather than a column with this key's name.
		 */
		UPDATE_PENDING,					/*!< Enums used as keys*/
		ACTIVATION_FILE_UPDATE_SERVER_ADDRESS, /*!< Enums used as keys*/
		SOFTWARE_UPDATE_PACKAGE_PATH,	/*!< Enums used as keys*/
		SOFTWARE_UPDATE_FILE_VERSION,	/*!< Enums used as keys*/
		SHORTCUT_LABEL_NAME,			/*!< Enums used as keys*/
		SHORTCUT_LABEL_NAME_LOCALE,		/*!< Enums used as keys*/
		/**
		 * These two keys have only getters in this class; their columns are filled from resources
		 * when the row is created and kept across an upgrade.
		 */
		CUSTOMIZATION_IDENTITY,			/*!< Enums used as keys*/
		ACTIVATION_SMS_SERVER_ADDRESS,	/*!< Enums used as keys*/
		LONG_SUBSCRIPTION_NUMBER,  		/*!< Enums used as keys*/
		PRODUCT_TYPE,  					/*!< Enums used as keys*/
		SCHEDULED_UPDATE_TIME  			/*!< Enums used as keys*/
	}
	
	/**
	 * Stored by ordinal in automatic_update_type, so reordering or inserting constants changes the
	 * meaning of rows already saved; the default's ordinal comes from a resource integer.
	 */
	public enum AutomaticUpdateType 
	{ 
		OWN_OPERATOR_ONLY, 
		ALL_OPERATORS, 
		NEVER
	}

	/**
	 * Also stored by ordinal, and its constant order differs from AutomaticUpdateType: ordinal 0
	 * means ALL_OPERATORS here but OWN_OPERATOR_ONLY in that enum.
	 */
	public enum NetworkToUseType 
	{ 
		ALL_OPERATORS, 
		OWN_OPERATOR_ONLY 
	}
	/*! End of enuemrted data types used in static APIs */


	/*************************************
	 * Start of getter/setter APIs	*
	 **************************************/
	/**
	 *@brief
	 *		This function is used to fetch browsing protection setting.
	 *@returns \c true if browsing protection is enabled, else \c false.
	 */
	public boolean getBrowsingProtectionEnabled() {
		// Starts from the resource default so that an unreadable row still yields a value; the
		// stored integer counts as enabled when it is non-zero, matching the 1 or 0 the setter
		// writes.
		boolean bReturnValue = sDefaultEnableBrowsingProtection;

		// Fetch the setting record
		Cursor cr = getSettingsRecord();

		if(null != cr){
			int nColumnIndex = cr.getColumnIndex(ENABLE_BROWSING_PROTECTION);
			FsLog.d(LOG_TAG + ".GetBrowsingProtectionEnabled", ENABLE_BROWSING_PROTECTION + " = " + (cr.getInt(nColumnIndex) != 0));

			if(-1 != nColumnIndex){
				bReturnValue = (cr.getInt(nColumnIndex) != 0);
			}
			// getSettingsRecord hands ownership of the cursor to the caller, so each getter closes
			// it once its column has been read.
			cr.close();
		}
		return bReturnValue;
	}

	/**
	 *@brief
	 *		This function is used to set/reset browsing protection.
	 *@param[in] newEnableBrowsingProtection true to enable browsing protection false otherwise.
	 *@returns \c true in case of successful storage otherwise \c false.
	 */
	public boolean setBrowsingProtectionEnabled(boolean newEnableBrowsingProtection) {
		// Only this one column is put into ContentValues, so the update leaves every other column
		// of the row unchanged; the result is false, with no listener call, when the row was not
		// updated.
		ContentValues newValue = new ContentValues();
		newValue.put(ENABLE_BROWSING_PROTECTION, newEnableBrowsingProtection ? 1 : 0);
		return setSettingFieldValue(Key.ENABLE_BROWSING_PROTECTION, newValue);
	}

	/**
	 *@brief
	 *		This function is used to fetch the automatic update type setting.
	 *@returns <code>AutomaticUpdateType</code> signifying the stored value.
	 */
	public AutomaticUpdateType getAutomaticUpdateType() {
		// The stored ordinal indexes AutomaticUpdateType.values(); for example a stored 2 gives
		// NEVER, and the resource default applies only when the row or column is missing.
		AutomaticUpdateType etReturnValue = sDefaultAutomaticUpdateType;

		// Fetch the setting record
		Cursor cr = getSettingsRecord();

		if(null != cr){
			int nColumnIndex = cr.getColumnIndex(AUTOMATIC_UPDATE_TYPE);
			FsLog.d(LOG_TAG + ".GetAutomaticUpdateEnabled", AUTOMATIC_UPDATE_TYPE + " = " + AutomaticUpdateType.values()[cr.getInt(nColumnIndex)]);

			if(-1 != nColumnIndex){
				etReturnValue = AutomaticUpdateType.values()[cr.getInt(nColumnIndex)];
			}
			cr.close();
		}
		return etReturnValue;
	}

	/**
	 *@brief
	 *		This function is used to set the automatic update type setting.
	 *@param[in] newAutomaticUpdateType new value for automatic update type.
	 *@returns \c true in case of successful storage otherwise \c false.
	 */
	public boolean setAutomaticUpdateType(AutomaticUpdateType newAutomaticUpdateType) {
		ContentValues newValue = new ContentValues();
		// The ordinal is what gets stored; a null argument throws NullPointerException before any
		// database access.
		newValue.put(AUTOMATIC_UPDATE_TYPE, newAutomaticUpdateType.ordinal());
		return setSettingFieldValue(Key.AUTOMATIC_UPDATE_TYPE, newValue);
	}

	/**
	 *@brief
	 *		This function is used to set whether an update is pending.
	 *@param[in] newUpdatePending true to enable update pending false otherwise.
	 *@returns \c true in case of successful storage otherwise \c false.
	 */
	public boolean setUpdatePending(boolean newUpdatePending) {
		ContentValues newValue = new ContentValues();
		// Writes the has_pending_update column but reports Key.UPDATE_PENDING to listeners.
		newValue.put(HAS_PENDING_UPDATE, newUpdatePending ? 1 : 0);
		return setSettingFieldValue(Key.UPDATE_PENDING, newValue);
	}

	/**
	 *@brief
	 *		This function is used to fetch information on whether update
	 *		is pending.
	 *@returns \c true if pending update if available otherwise \c false.
	 */
	public boolean getUpdatePending() {
		// False is returned when the row cannot be read, so a database failure reads as no pending
		// update.
		boolean bReturnValue = DEFAULT_HAS_PENDING_UPDATE;

		// Fetch the setting record
		Cursor cr = getSettingsRecord();

		if(null != cr){
			int nColumnIndex = cr.getColumnIndex(HAS_PENDING_UPDATE);
			FsLog.d(LOG_TAG + ".getUpdatePending", HAS_PENDING_UPDATE + " = " + (cr.getInt(nColumnIndex) != 0));

			if(-1 != nColumnIndex){
				bReturnValue = (cr.getInt(nColumnIndex) != 0);
			}
			cr.close();
		}
		return bReturnValue;
	}

	/**
	 *@brief
	 *		This function is used to know whether user has accepted the license.
	 *@returns \c true if user has accepted the license else \c false.
	 */
	public boolean getLicenseAcceptance() {
		// Returns false when the settings row cannot be read, so a database failure looks the same
		// as a license that was never accepted.
		boolean bReturnValue = DEFAULT_LICENSE_ACCEPTANCE;

		// Fetch the setting record
		Cursor cr = getSettingsRecord();

		if (null != cr) {
			int nColumnIndex = cr.getColumnIndex(LICENSE_ACCEPTANCE);
			FsLog.d(LOG_TAG + ".GetLicenseAcceptance", LICENSE_ACCEPTANCE + " = "
				+ (cr.getInt(nColumnIndex) != 0));

			if (-1 != nColumnIndex) {
				bReturnValue = (cr.getInt(nColumnIndex) != 0);
			}
			cr.close();
		}
		return bReturnValue;
	}

	/**
	 *@brief
	 *		This function is used to set/reset user license acceptance.
	 *@param[in] newLicenseAcceptance    true if license acceptance given else \c false.
	 *@returns \c true in case of successful storage otherwise \c false.
	 */
	public boolean setLicenseAcceptance(boolean newLicenseAcceptance) {
		ContentValues newValue = new ContentValues();
		// Stores 1 or 0; getLicenseAcceptance treats any non-zero value as accepted.
		newValue.put(LICENSE_ACCEPTANCE, newLicenseAcceptance ? 1 : 0);
		return setSettingFieldValue(Key.LICENSE_ACCEPTANCE, newValue);
	}

	/**
	 *@brief
	 *		This function is used to know whether the shortcut icon has been created.
	 *@returns \c true if shortcut has been created else \c false.
	 */
	public boolean getIsShortcutCreated() {
		// Falls back to false on an unreadable row, which callers see exactly like a shortcut that
		// was never created.
		boolean bReturnValue = DEFAULT_IS_SHORTCUT_CREATED;

		// Fetch the setting record
		Cursor cr = getSettingsRecord();

		if (null != cr) {
			int nColumnIndex = cr.getColumnIndex(IS_SHORTCUT_CREATED);
			FsLog.d(LOG_TAG + ".GetIsShortcutCreated", IS_SHORTCUT_CREATED + " = "
				+ (cr.getInt(nColumnIndex) != 0));

			if (-1 != nColumnIndex) {
				bReturnValue = (cr.getInt(nColumnIndex) != 0);
			}
			cr.close();
		}
		return bReturnValue;
	}

	/**
	 *@brief
	 *		This function is used to store whether the shortcut icon has been created.
	 *@param[in] newIsShortcutCreated    true if shortcut has been created else \c false.
	 *@returns \c true in case of successful storage otherwise \c false.
	 */
	public boolean setIsShortcutCreated(boolean newIsShortcutCreated) {
		ContentValues newValue = new ContentValues();
		// Stored as 1 or 0 and reported as Key.IS_SHORTCUT_CREATED after a successful write.
		newValue.put(IS_SHORTCUT_CREATED, newIsShortcutCreated ? 1 : 0);
		return setSettingFieldValue(Key.IS_SHORTCUT_CREATED, newValue);
	}

	/**
	 *@brief
	 *		This function is used to fetch the Network to use setting
	 *@returns \c NetworkToUse value
	 */
	public NetworkToUseType getNetworkToUse() {
		// The resource-derived default applies only when the row or column is missing; a stored 1
		// maps to OWN_OPERATOR_ONLY and a stored 0 to ALL_OPERATORS.
		NetworkToUseType etReturnValue = sDefaultNetworkToUse;

		// Fetch the setting record
		Cursor cr = getSettingsRecord();

		if(null != cr){
			int nColumnIndex = cr.getColumnIndex(NETWORK_TO_USE);
			FsLog.d(LOG_TAG + ".GetNetworkToUse", NETWORK_TO_USE + " = " + cr.getInt(nColumnIndex));

			if(-1 != nColumnIndex){
				etReturnValue = NetworkToUseType.values()[cr.getInt(nColumnIndex)];
			}
			cr.close();
		}
		return etReturnValue;
	}

	/**
	 *@brief
	 *		This function is used to set the network to use setting.
	 *@param[in] newNetworkType network type.
	 *@returns \c true in case of successful storage otherwise \c false.
	 */
	public boolean setNetworkToUse(NetworkToUseType newNetworkType) {
		ContentValues newValue = new ContentValues();
		// Stored by ordinal: ALL_OPERATORS becomes 0 and OWN_OPERATOR_ONLY becomes 1.
		newValue.put(NETWORK_TO_USE, newNetworkType.ordinal());
		return setSettingFieldValue(Key.NETWORK_TO_USE, newValue);
	}

	/**
	 *@brief
	 *		This function is used to fetch license expiry date.
	 *@returns Date indicating license expiry date.
	 */
	public Date getExpiryDate() {
		// A new Date is built from the default's milliseconds instead of returning the constant,
		// so setTime below and any later change by the caller never alter the shared
		// DEFAULT_EXPIRY_DATE; with no readable row the result is time 0.
		Date returnValue = new Date(DEFAULT_EXPIRY_DATE.getTime());

		// Fetch the record
		Cursor cr = getSettingsRecord();
		if (null != cr) {
			int nColumnIndex = cr.getColumnIndex(EXPIRY_DATE);
			if (-1 != nColumnIndex) {
				// The column holds milliseconds since the epoch, exactly as setExpiryDate wrote
				// them.
				returnValue.setTime(cr.getLong(nColumnIndex));
			}
			cr.close();
		}
		return returnValue;
	}

	/**
	 *@brief
	 *		This function is used to set license expiry date.
	 *@param[in] expiryDate - Field value of Type Date.
	 *@returns \c true in case of successful storage otherwise \c false.
	 */
	public boolean setExpiryDate(Date expiryDate) {
		ContentValues newValue = new ContentValues();
		// expiryDate must not be null; only its millisecond value is stored, so later changes to
		// the caller's Date object do not affect the saved setting.
		newValue.put(EXPIRY_DATE, expiryDate.getTime());
		return setSettingFieldValue(Key.EXPIRY_DATE, newValue);
	}

	/**
	 *@brief
	 *		This function is used to fetch last update date.
	 *@returns Date indicating last update date.
	 */
	public Date getLastUpdateDate() {
		// Same copy-then-overwrite pattern as getExpiryDate, which keeps DEFAULT_LAST_UPDATE_DATE
		// unchanged however callers use the returned object.
		Date returnValue = new Date(DEFAULT_LAST_UPDATE_DATE.getTime());

		// Fetch the record
		Cursor cr = getSettingsRecord();
		if (null != cr) {
			int nColumnIndex = cr.getColumnIndex(LAST_UPDATE_DATE);
			if (-1 != nColumnIndex) {
				returnValue.setTime(cr.getLong(nColumnIndex));
			}
			cr.close();
		}
		return returnValue;
	}

	/**
	 *@brief
	 *		This function is used to set last update date.
	 *@param[in] lastUpdateDate - Field value of Type Date.
	 *@returns \c true in case of successful storage otherwise \c false.
	 */
	public boolean setLastUpdateDate(Date lastUpdateDate) {
		ContentValues newValue = new ContentValues();
		// lastUpdateDate must not be null; the stored value is its getTime() result.
		newValue.put(LAST_UPDATE_DATE, lastUpdateDate.getTime());
		return setSettingFieldValue(Key.LAST_UPDATE_DATE, newValue);
	}

	/**
	 *@brief
	 *		This function is used to fetch the date/time of next scheduled
	 *		update.
	 *@returns Date indicating scheduled update date/time.
	 */
	public Date getScheduledUpdateTime() {
		// Returns a fresh Date on each call; a value of 0 means either the row was unreadable or
		// no time has been stored since the row was created.
		Date returnValue = new Date(DEFAULT_SCHEDULED_UPDATE_TIME.getTime());

		// Fetch the record
		Cursor cr = getSettingsRecord();
		if (null != cr) {
			int nColumnIndex = cr.getColumnIndex(SCHEDULED_UPDATE_TIME);
			if (-1 != nColumnIndex) {
				returnValue.setTime(cr.getLong(nColumnIndex));
			}
			cr.close();
		}
		return returnValue;
	}

	/**
	 *@brief
	 *		This function is used to set the date/time of next scheduled
	 *		update.
	 *@param[in] scheduledTime - Field value of Type Date.
	 *@returns \c true in case of successful storage otherwise \c false.
	 */
	public boolean setScheduledUpdateTime(Date scheduledTime) {
		ContentValues newValue = new ContentValues();
		// Both overloads write the same column and report the same key; this one stores getTime()
		// of a non-null Date, the other takes the milliseconds directly.
		newValue.put(SCHEDULED_UPDATE_TIME, scheduledTime.getTime());
		return setSettingFieldValue(Key.SCHEDULED_UPDATE_TIME, newValue);
	}

	/**
	 *@brief
	 *		This function is used to set the date/time of next scheduled
	 *		update.
	 *@param[in] scheduledTime - Field value in milliseconds.
	 *@returns \c true in case of successful storage otherwise \c false.
	 */
	public boolean setScheduledUpdateTime(long scheduledTime) {
		ContentValues newValue = new ContentValues();
		// The raw millisecond value is stored unchanged; zero and negative values are not
		// rejected.
		newValue.put(SCHEDULED_UPDATE_TIME, scheduledTime);
		return setSettingFieldValue(Key.SCHEDULED_UPDATE_TIME, newValue);
	}

	/**
	 *@brief
	 *		This function is used to fetch last license verification
	 *		date.
	 *@returns Date indicating last license verification date.
	 */
	public Date getLastVerificationTime() {
		// Same copy-then-overwrite pattern as the other date getters, starting from time 0.
		Date returnValue = new Date(DEFAULT_LAST_VERIFICATION_TIME.getTime());

		// Fetch the record
		Cursor cr = getSettingsRecord();
		if (null != cr) {
			int nColumnIndex = cr.getColumnIndex(LAST_VERIFICATION_TIME);
			if (-1 != nColumnIndex) {
				returnValue.setTime(cr.getLong(nColumnIndex));
			}
			cr.close();
		}
		return returnValue;
	}

	/**
	 *@brief
	 *		This function is used to set last license verification
	 *		date.
	 *@param[in] lastVerificationTime - Field value of Type Date.
	 *@returns \c true in case of successful storage otherwise \c false.
	 */
	public boolean setLastVerificationTime(Date lastVerificationTime) {
		ContentValues newValue = new ContentValues();
		// Stores the Date's milliseconds; the long overload below writes the same column without
		// needing a Date object.
		newValue.put(LAST_VERIFICATION_TIME, lastVerificationTime.getTime());
		return setSettingFieldValue(Key.LAST_VERIFICATION_TIME, newValue);
	}

	/**
	 *@brief
	 *		This function is used to set last license verification
	 *		date.
	 *@param[in] lastVerificationTime - Field value in milliseconds.
	 *@returns \c true in case of successful storage otherwise \c false.
	 */
	public boolean setLastVerificationTime(long lastVerificationTime) {
		ContentValues newValue = new ContentValues();
		// The long is stored as given, with no range check.
		newValue.put(LAST_VERIFICATION_TIME, lastVerificationTime);
		return setSettingFieldValue(Key.LAST_VERIFICATION_TIME, newValue);
	}

	/**
	 *@brief
	 *		This function is used to fetch service state.
	 *@returns ServiceState enum indicating service state.
	 */
	public ServiceState getServiceState() {
		// Starts from ServiceState.Undefined; the log line after the cursor block shows the value
		// actually returned, default included.
		ServiceState serviceState = DEFAULT_SERVICE_STATE;

		// Fetch the record
		Cursor cr = getSettingsRecord();
		if (null != cr) {
			int nColumnIndex = cr.getColumnIndex(SERVICE_STATE);
			if (-1 != nColumnIndex) {
				// The stored ordinal indexes ServiceState.values(), so the declaration order of
				// ServiceState must stay the same across versions that share a database.
				serviceState = ServiceState.values()[cr.getInt(nColumnIndex)];
			}
			cr.close();
		}
		FsLog.d(LOG_TAG + ".GetServiceState", SERVICE_STATE + " = " + serviceState);

		return serviceState;
	}

	/**
	 *@brief
	 *		This function is used to set service state.
	 *@param[in] serviceState - Field value of Type ServiceState enum.
	 *@returns \c true in case of successful storage otherwise \c false.
	 */
	public boolean setServiceState(ServiceState serviceState) {
		ContentValues newValue = new ContentValues();
		// Stored as the ordinal and reported as Key.SERVICE_STATE after a successful update.
		newValue.put(SERVICE_STATE, serviceState.ordinal());
		return setSettingFieldValue(Key.SERVICE_STATE, newValue);
	}

	/**
	 *@brief
	 *		This function is used to fetch subscription warning threshold.
	 *@returns Integer value signifying subscription warning threshold.
	 */
	public int getSubscriptionWarningThreshold() {
		// Returns the stored integer as it is; the setter only ever stores non-negative values,
		// and the default is used only when the row or column is missing.
		int value = DEFAULT_SUBSCRIPTION_WARNING_THRESHOLD;

		// Fetch the setting record
		Cursor cr = getSettingsRecord();

		if (null != cr) {
			int nColumnIndex = cr.getColumnIndex(SUBSCRIPTION_WARNING_THRESHOLD);

			if (-1 != nColumnIndex) {
				value = cr.getInt(nColumnIndex);
			}
			cr.close();
		}
		FsLog.d(LOG_TAG + ".GetSubscriptionWarningThreshold", SUBSCRIPTION_WARNING_THRESHOLD + " = " + value);
		return value;
	}
	
	/**
	 *@brief
	 *		This function is used to get allowed site count.
	 *@returns The number of allowed sites
	 */
	public int getAllowedSiteCount() {
		// Starts at 0, the same value the new row is created with, so an unreadable row reports no
		// allowed sites.
		int returnValue = 0; 

		Cursor cr = getSettingsRecord();
		if (null != cr) {
			int nColumnIndex = cr.getColumnIndex(ALLOWED_SITE);
			if (-1 != nColumnIndex) {
				returnValue = cr.getInt(nColumnIndex);
			} 

			cr.close();
		}
		FsLog.d(LOG_TAG + ".getAllowedSiteCount", ALLOWED_SITE + " = " + (returnValue));
		return returnValue;
	}
	
	/**
	 *@brief
	 *		This function is used to increase allowed site count.
	 *@returns \c true in case of successful storage otherwise \c false.
	 */
	public boolean increaseAllowedSiteCount(){
		// The read and the write both happen while holding the single permit so two callers cannot
		// read the same count; for example, with a stored count of 4 and two concurrent calls, the
		// second waits, reads 5 and stores 6 rather than both storing 5.
		int counter = 0;
		boolean returnValue = false;
		try{
			// If the thread is interrupted while waiting, acquire throws before anything is read
			// or written and the method returns false.
			mSemaphore.acquire();
			Cursor cr = getSettingsRecord();
			// When the row cannot be read the counter stays 0 and the attempted write stores 1;
			// with no row present the update changes nothing and the result is false.
			if (null != cr) {
				int nColumnIndex = cr.getColumnIndex(ALLOWED_SITE);
				if (-1 != nColumnIndex) {
					counter = cr.getInt(nColumnIndex);
				} 
				cr.close();
			}

			// Listeners receive ALLOWED_SITE only if the update touched exactly one row.
			counter++;
			FsLog.d(LOG_TAG + ".increaseAllowedSiteCount", ALLOWED_SITE + " = " + (counter));     
			ContentValues newValue = new ContentValues();
			newValue.put(ALLOWED_SITE, counter);
			returnValue = setSettingFieldValue(Key.ALLOWED_SITE, newValue);
			mSemaphore.release();
		} 
		catch (InterruptedException e){
			e.printStackTrace();
		} catch (RuntimeException e) {
			// A database error other than a full disk or a disk I/O error gives the permit
			// back before it propagates, so later counter updates do not wait forever.
			mSemaphore.release();
			throw e;
		}
		return returnValue;
	}
	
	/**
	 *@brief
	 *		This function is used to reset allowed site count.
	 *@returns \c true in case of successful storage otherwise \c false.
	 */
	public boolean resetAllowedSiteCount(){
		boolean returnValue = false;
		try{
			// The reset takes the permit too, so it cannot land between an increment's read and
			// write and then be overwritten by that increment's older value.
			mSemaphore.acquire();     
			ContentValues newValue = new ContentValues();
			newValue.put(ALLOWED_SITE, 0);
			FsLog.d(LOG_TAG + ".resetAllowedSiteCount", ALLOWED_SITE + " = "  + 0);
			returnValue = setSettingFieldValue(Key.ALLOWED_SITE, newValue);
			mSemaphore.release();
		} catch (InterruptedException e){
			e.printStackTrace();
		} catch (RuntimeException e) {
			mSemaphore.release();
			throw e;
		}
		return returnValue;
	}
	
	/**
	 *@brief
	 *		This function is used to get blocked site count.
	 *@returns The number of blocked sites
	 */
	public int getBlockedSiteCount() {
		// Read without the semaphore; a single query returns whichever value was last committed.
		int returnValue = 0; 

		Cursor cr = getSettingsRecord();
		if (null != cr) {
			int nColumnIndex = cr.getColumnIndex(BLOCKED_SITE);
			if (-1 != nColumnIndex) {
				returnValue = cr.getInt(nColumnIndex);
			} 
			cr.close();
		}
		FsLog.d(LOG_TAG + ".getBlockedSiteCount", BLOCKED_SITE + " = " + (returnValue));
		return returnValue;
	}
	
	/**
	 *@brief
	 *		This function is used to increase blocked site count.
	 *@returns \c true in case of successful storage otherwise \c false.
	 */
	public boolean increaseBlockedSiteCount(){
		// Same read-increment-write sequence as increaseAllowedSiteCount, applied to the
		// blocked_site column under the same permit, so the two counters also never update at the
		// same moment.
		int counter = 0;
		boolean returnValue = false;
		try {
			mSemaphore.acquire();
			Cursor cr = getSettingsRecord();
			if (null != cr) {
				int nColumnIndex = cr.getColumnIndex(BLOCKED_SITE);
				if (-1 != nColumnIndex) {
					counter = cr.getInt(nColumnIndex);
				} 
				cr.close();
			}

			counter++;
			FsLog.d(LOG_TAG + ".increaseBlockedSiteCount", BLOCKED_SITE + " = " + (counter));     
			ContentValues newValue = new ContentValues();
			newValue.put(BLOCKED_SITE, counter);
			returnValue = setSettingFieldValue(Key.BLOCKED_SITE, newValue);
			mSemaphore.release();
		} catch (InterruptedException e){
			e.printStackTrace();
		} catch (RuntimeException e) {
			mSemaphore.release();
			throw e;
		}
     	return returnValue;
	}
	
	/**
	 *@brief
	 *		This function is used to reset blocked site count.
	 *@returns \c true in case of successful storage otherwise \c false.
	 */
	public boolean resetBlockedSiteCount() {
		// Holds the permit for the same reason as resetAllowedSiteCount, so an increment in
		// progress cannot overwrite the zero.
		boolean returnValue = false;
		try{
			mSemaphore.acquire();
			ContentValues newValue = new ContentValues();
			newValue.put(BLOCKED_SITE, 0);
			FsLog.d(LOG_TAG + ".resetBlockedSiteCount", BLOCKED_SITE + " = "  + 0);
			returnValue = setSettingFieldValue(Key.BLOCKED_SITE, newValue);
			mSemaphore.release();
		} catch (InterruptedException e){
			e.printStackTrace();
		} catch (RuntimeException e) {
			mSemaphore.release();
			throw e;
		}
		return returnValue;
	}
	
	/**
	 *@brief
	 *		This function is used to set subscription warning threshold.
	 *@param[in] subscriptionWarningThreshold - Field value of Type integer indicating
	 *		subscription warning threshold.
	 *@returns \c true in case of successful storage otherwise \c false.
	 */
	public boolean setSubscriptionWarningThreshold(int subscriptionWarningThreshold) {
		boolean bResult = false;
		// Negative thresholds are rejected before any database work:
		// setSubscriptionWarningThreshold(-1) returns false and leaves the stored value and
		// listeners untouched, while 0 is accepted and stored.
		if (0 <= subscriptionWarningThreshold) {
			ContentValues newValue = new ContentValues();
			newValue.put(SUBSCRIPTION_WARNING_THRESHOLD, subscriptionWarningThreshold);
			bResult = setSettingFieldValue(Key.SUBSCRIPTION_WARNING_THRESHOLD, newValue);
		}
		return bResult;
	}

	/**
	 *@brief
	 *		This function is used to fetch subscription critical warning threshold.
	 *@returns Integer value signifying subscription critical warning threshold.
	 */
	public int getSubscriptionCriticalWarningThreshold() {
		// Returns the compiled-in default of 3 when the row cannot be read.
		int value = DEFAULT_SUBSCRIPTION_CRITICAL_WARNING_THRESHOLD;

		// Fetch the setting record
		Cursor cr = getSettingsRecord();
		if (null != cr) {
			int nColumnIndex = cr.getColumnIndex(SUBSCRIPTION_CRITICAL_WARNING_THRESHOLD);
			if (-1 != nColumnIndex) {
				value = cr.getInt(nColumnIndex);
			}
			cr.close();
		}
		FsLog.d(LOG_TAG + ".GetSubscriptionCriticalWarningThreshold", SUBSCRIPTION_CRITICAL_WARNING_THRESHOLD + " = " + value);
		return value;
	}

	/**
	 * Same non-negative rule as the other threshold setters; nothing here compares it with the
	 * non-critical subscription threshold, so any ordering between the two is up to callers.
	 */
	public boolean setSubscriptionCriticalWarningThreshold(int subscriptionCriticalWarningThreshold) {
		boolean bResult = false;
		if (0 <= subscriptionCriticalWarningThreshold) {
			ContentValues newValue = new ContentValues();
			newValue.put(SUBSCRIPTION_CRITICAL_WARNING_THRESHOLD, subscriptionCriticalWarningThreshold);
			bResult = setSettingFieldValue(Key.SUBSCRIPTION_CRITICAL_WARNING_THRESHOLD, newValue);
		}
		return bResult;
	}

	/**
	 *@brief
	 *		This function is used to fetch update warning threshold.
	 *@returns Integer value signifying update warning threshold.
	 */
	public int getUpdateWarningThreshold() {
		// Falls back to the default of 3 on an unreadable row; the critical update threshold
		// defaults to 7.
		int nValue = DEFAULT_UPDATE_WARNING_THRESHOLD;

		// Fetch the record
		Cursor cr = getSettingsRecord();
		if (null != cr) {
			int nColumnIndex = cr.getColumnIndex(UPDATE_WARNING_THRESHOLD);
			if (-1 != nColumnIndex) {
				nValue = cr.getInt(nColumnIndex);
			}
			cr.close();
		}
		FsLog.d(LOG_TAG + ".GetUpdateWarningThreshold", UPDATE_WARNING_THRESHOLD + " = " + nValue);
		return nValue;
	}

	/**
	 *@brief
	 *		This function is used to set update warning threshold.
	 *@param[in] updateWarningThreshold - Field value of Type integer indicating
	 *		update warning threshold.
	 *@returns \c true in case of successful storage otherwise \c false.
	 */
	public boolean setUpdateWarningThreshold(int updateWarningThreshold) {
		boolean bResult = false;
		// Zero is allowed; only negative values return false without writing.
		if (0 <= updateWarningThreshold) {
			ContentValues newValue = new ContentValues();
			newValue.put(UPDATE_WARNING_THRESHOLD, updateWarningThreshold);
			bResult = setSettingFieldValue(Key.UPDATE_WARNING_THRESHOLD, newValue);
		}
		return bResult;
	}

	/**
	 *@brief
	 *		This function is used to fetch update critical warning threshold.
	 *@returns Integer value signifying update critical warning threshold.
	 */
	public int getUpdateCriticalWarningThreshold() {
		int nValue = DEFAULT_UPDATE_CRITICAL_WARNING_THRESHOLD;

		// Fetch the record
		Cursor cr = getSettingsRecord();
		if (null != cr) {
			int nColumnIndex = cr.getColumnIndex(UPDATE_CRITICAL_WARNING_THRESHOLD);
			if (-1 != nColumnIndex) {
				nValue = cr.getInt(nColumnIndex);
			}
			cr.close();
		}
		FsLog.d(LOG_TAG + ".GetUpdateCriticalWarningThreshold", UPDATE_CRITICAL_WARNING_THRESHOLD + " = " + nValue);
		return nValue;
	}

	/**
	 *@brief
	 *		This function is used to set update critical warning threshold.
	 *@param[in] updateCriticalWarningThreshold - Field value of Type integer indicating
	 *		update critical warning threshold.
	 *@returns \c true in case of successful storage otherwise \c false.
	 */
	public boolean setUpdateCriticalWarningThreshold(int updateCriticalWarningThreshold) {
		boolean bResult = false;
		// Same non-negative rule; a rejected value is neither stored nor reported to listeners.
		if (0 <= updateCriticalWarningThreshold) {
			ContentValues newValue = new ContentValues();
			newValue.put(UPDATE_CRITICAL_WARNING_THRESHOLD, updateCriticalWarningThreshold);
			bResult = setSettingFieldValue(Key.UPDATE_CRITICAL_WARNING_THRESHOLD, newValue);
		}
		return bResult;
	}

	/**
	 *@brief
	 *		This function is used to fetch subscription number associated with
	 *		user account.
	 *@returns String value indicating user subscription number.
	 */
	public String getSubscriptionNumber() {
		// Cursor.getString returns null for a SQL NULL, so a column set to null yields null here;
		// the default applies only when the row or column is missing.
		String value = DEFAULT_SUBSCRIPTION_NUMBER;

		// Fetch the setting record
		Cursor cr = getSettingsRecord();
		if (null != cr) {
			int nColumnIndex = cr.getColumnIndex(SUBSCRIPTION_NUMBER);
			if (-1 != nColumnIndex) {
				value = cr.getString(nColumnIndex);
			}
			cr.close();
		}
		FsLog.d(LOG_TAG + ".GetSubscriptionNumber", SUBSCRIPTION_NUMBER + " = " + value);
		return value;
	}

	/**
	 *@brief
	 *		This function is used to set subscription number associated with
	 *		user account.
	 *@param[in] subscriptionNumber     String value indicating user subscription number.
	 *@returns \c true in case of successful storage otherwise \c false.
	 */
	public boolean setSubscriptionNumber(String subscriptionNumber) {
		ContentValues newValue = new ContentValues();
		// A null argument is stored as SQL NULL, which the column accepts because it has no NOT
		// NULL constraint.
		newValue.put(SUBSCRIPTION_NUMBER, subscriptionNumber);
		return setSettingFieldValue(Key.SUBSCRIPTION_NUMBER, newValue);
	}

	/**
	 *@brief
	 *		This function is used to fetch long subscription number associated with
	 *		user account.
	 *@returns String value indicating user long subscription number.
	 */
	public String getLongSubscriptionNumber() {
		// Same rule as getSubscriptionNumber: only a missing row or column gives the default, and
		// a stored NULL comes back as null.
		String value = DEFAULT_LONG_SUBSCRIPTION_NUMBER;

		// Fetch the setting record
		Cursor cr = getSettingsRecord();
		if (null != cr) {
			int nColumnIndex = cr.getColumnIndex(LONG_SUBSCRIPTION_NUMBER);
			if (-1 != nColumnIndex) {
				value = cr.getString(nColumnIndex);
			}
			cr.close();
		}
		FsLog.d(LOG_TAG + ".GetLongSubscriptionNumber", LONG_SUBSCRIPTION_NUMBER + " = " + value);
		
		return value;
	}

	/**
	 *@brief
	 *		This function is used to set long subscription number associated with
	 *		user account.
	 *@param[in] subscriptionNumber     String value indicating user subscription number.
	 *@returns \c true in case of successful storage otherwise \c false.
	 */
	public boolean setLongSubscriptionNumber(String subscriptionNumber) {
		ContentValues newValue = new ContentValues();
		// Writes the long_subscription_number column and reports Key.LONG_SUBSCRIPTION_NUMBER,
		// separate from the short subscription number.
		newValue.put(LONG_SUBSCRIPTION_NUMBER, subscriptionNumber);
		return setSettingFieldValue(Key.LONG_SUBSCRIPTION_NUMBER, newValue);
	}
	
	/**
	 *@brief
	 *		This function is used to fetch the stored database key.
	 *@returns String value indicating database key.
	 */
	public String getDatabaseKey() {
		// Only a missing row or column yields the default; any stored string, including null, is
		// returned unchanged.
		String value = DEFAULT_DATABASE_KEY;

		// Fetch the setting record
		Cursor cr = getSettingsRecord();
		if (null != cr) {
			int nColumnIndex = cr.getColumnIndex(DATABASE_KEY);
			if (-1 != nColumnIndex) {
				value = cr.getString(nColumnIndex);
			}
			cr.close();
		}
		// The key itself is not written to the log
		FsLog.d(LOG_TAG + ".GetDatabaseKey", DATABASE_KEY + " read");
		return value;
	}

	/**
	 *@brief
	 *		This function is used to store the database key.
	 *@param[in] databaseKey     Value indicating databse key.
	 *@returns \c true in case of successful storage otherwise \c false.
	 */
	public boolean setDatabaseKey(String databaseKey) {
		ContentValues newValue = new ContentValues();
		// Goes through the same single-column update as every other setter and reports
		// Key.DATABASE_KEY after a successful write.
		newValue.put(DATABASE_KEY, databaseKey);
		return setSettingFieldValue(Key.DATABASE_KEY, newValue);
	}

	/**
	 *@brief
	 *		This function is used to fetch purchase url storage.
	 *@returns String value indicating purchase url.
	 */
	public String getPurchaseUrl() {
		// A stored NULL is returned as null; the default is used only when the row cannot be read.
		String value = DEFAULT_PURCHASE_URL;

		// Fetch the setting record
		Cursor cr = getSettingsRecord();
		if (null != cr) {
			int nColumnIndex = cr.getColumnIndex(PURCHASE_URL);
			if (-1 != nColumnIndex) {
				value = cr.getString(nColumnIndex);
			}
			cr.close();
		}
		FsLog.d(LOG_TAG + ".GetPurchaseUrl", PURCHASE_URL + " = " + value);
		return value;
	}

	/**
	 *@brief
	 *		This function is used to set purchase url storage.
	 *@param[in] purchaseUrl - purchase url value.
	 *@returns \c true in case of successful storage otherwise \c false.
	 */
	public boolean setPurchaseUrl(String purchaseUrl) {
		ContentValues newValue = new ContentValues();
		// Null is stored as SQL NULL because the purchase_url column allows it.
		newValue.put(PURCHASE_URL, purchaseUrl);
		return setSettingFieldValue(Key.PURCHASE_URL, newValue);
	}

	/**
	 *@brief
	 *		This function is used to fetch purchase mode storage.
	 *@returns PurchaseMode purchase mode.
	 */
	public PurchaseMode getPurchaseMode() {
		// Reads the stored ordinal with getInt and indexes PurchaseMode.values();
		// ContinuousSubscription_SMS is returned when the row is unreadable.
		PurchaseMode purchaseMode = DEFAULT_PURCHASE_MODE;

		// Fetch the record
		Cursor cr = getSettingsRecord();
		if (null != cr) {
			int nColumnIndex = cr.getColumnIndex(PURCHASE_MODE);
			if (-1 != nColumnIndex) {
				purchaseMode = PurchaseMode.values()[cr.getInt(nColumnIndex)];
			}
			cr.close();
		}
		FsLog.d(LOG_TAG + ".getPurchaseMode", PURCHASE_MODE + " = " + purchaseMode);

		return purchaseMode;
	}

	/**
	 *@brief
	 *		This function is used to set purchase mode storage.
	 *@param[in] purchaseMode - purchase mode value.
	 *@returns \c true in case of successful storage otherwise \c false.
	 */
	public boolean setPurchaseMode(PurchaseMode purchaseMode) {
		ContentValues newValue = new ContentValues();
		// Stored as the ordinal, so PurchaseMode's constant order must stay stable for saved rows
		// to keep their meaning.
		newValue.put(PURCHASE_MODE, purchaseMode.ordinal());
		return setSettingFieldValue(Key.PURCHASE_MODE, newValue);
	}

	/**
	 *@brief
	 *		This function is used to fetch Purchase SMS number.
	 *@returns String value indicating Purchase SMS number.
	 */
	public String getPurchaseSmsNumber() {
		// A stored NULL is returned as null; the default applies only to a missing row or column.
		String value = DEFAULT_PURCHASE_SMS_NUMBER;

		// Fetch the setting record
		Cursor cr = getSettingsRecord();

		if(null != cr){
			int nColumnIndex = cr.getColumnIndex(PURCHASE_SMS_NUMBER);

			if(-1 != nColumnIndex){
				value = cr.getString(nColumnIndex);
			}
			cr.close();
		}
		FsLog.d(LOG_TAG + ".GetPurchaseSmsNumber", PURCHASE_SMS_NUMBER + " = " + value);
		return value;
	}
	
	/**
	 *@brief
	 *		This function is used to set Purchase SMS number.
	 *@param[in] purchaseSmsNumber     String value indicating Purchase SMS number.
	 *@returns \c true in case of successful storage otherwise \c false.
	 */
	public boolean setPurchaseSmsNumber(String purchaseSmsNumber) {
		ContentValues newValue = new ContentValues();
		// Null is written as SQL NULL, which the getter then returns as null.
		newValue.put(PURCHASE_SMS_NUMBER, purchaseSmsNumber);	
		return setSettingFieldValue(Key.PURCHASE_SMS_NUMBER, newValue);
	}

	/**
	 *@brief
	 *		This function is used to fetch activation file update server address.
	 *@returns String value indicating activation file update server address.
	 */
	public String getActivationFileUpdateServerAddress() {
		// Same fallback rule as the other string getters: only an unreadable row or missing column
		// yields the default.
		String value = DEFAULT_ACTIVATION_FILE_UPDATE_SERVER_ADDRESS;

		// Fetch the setting record
		Cursor cr = getSettingsRecord();

		if(null != cr){
			int nColumnIndex = cr.getColumnIndex(ACTIVATION_FILE_UPDATE_SERVER_ADDRESS);

			if(-1 != nColumnIndex){
				value = cr.getString(nColumnIndex);
			}
			cr.close();
		}
		FsLog.d(LOG_TAG + ".getActivationFileUpdateServerAddress", ACTIVATION_FILE_UPDATE_SERVER_ADDRESS + " = " + value);
		
		return value;
	}
	
	/**
	 *@brief
	 *		This function is used to set activation file update server address.
	 *@param[in] updateServerAddress     String value indicating activation file update server address.
	 *@returns \c true in case of successful storage otherwise \c false.
	 */
	public boolean setActivationFileUpdateServerAddress(String updateServerAddress) {
		ContentValues newValue = new ContentValues();
		// Stored as given and reported as Key.ACTIVATION_FILE_UPDATE_SERVER_ADDRESS.
		newValue.put(ACTIVATION_FILE_UPDATE_SERVER_ADDRESS, updateServerAddress);
		return setSettingFieldValue(Key.ACTIVATION_FILE_UPDATE_SERVER_ADDRESS, newValue);
	}
	
	/**
	 *@brief
	 *		This function is used to fetch activation SMS server address.
	 *@returns String value indicating activation SMS server address.
	 */
	public String getActivationSmsServerAddress() {
		// Same fallback rule as the other string getters.
		String value = DEFAULT_ACTIVATION_SMS_SERVER_ADDRESS;

		// Fetch the setting record
		Cursor cr = getSettingsRecord();
		if (null != cr) {
			int nColumnIndex = cr.getColumnIndex(ACTIVATION_SMS_SERVER_ADDRESS);

			if (-1 != nColumnIndex) {
				value = cr.getString(nColumnIndex);
			}
			cr.close();
		}
		FsLog.d(LOG_TAG + ".getActivationSmsServerAddress", ACTIVATION_SMS_SERVER_ADDRESS + " = " + value);

		return value;
	}

	/**
	 *@brief
	 *		This function is used to set activation SMS server address.
	 *@param[in] activationServerAddress     String value indicating activation SMS server address.
	 *@returns \c true in case of successful storage otherwise \c false.
	 */
	public boolean setActivationSmsServerAddress(String activationServerAddress) {
		ContentValues newValue = new ContentValues();
		// Stored as given; a null argument becomes SQL NULL.
		newValue.put(ACTIVATION_SMS_SERVER_ADDRESS, activationServerAddress);
		return setSettingFieldValue(Key.ACTIVATION_SMS_SERVER_ADDRESS, newValue);
	}

	/**
	 *@brief
	 *		This function is used to fetch path to File containing software update package.
	 *@returns String value indicating File path containing software update package.
	 */
	public String getSoftwareUpdatePackagePath() {
		// Returns whatever string was stored, with no check that the path exists.
		String value = DEFAULT_SOFTWARE_UPDATE_PACKAGE_PATH;

		// Fetch the setting record
		Cursor cr = getSettingsRecord();

		if(null != cr){
			int nColumnIndex = cr.getColumnIndex(SOFTWARE_UPDATE_PACKAGE_PATH);

			if(-1 != nColumnIndex){
				value = cr.getString(nColumnIndex);
			}
			cr.close();
		}
		FsLog.d(LOG_TAG + ".getSoftwareUpdatePackagePath", SOFTWARE_UPDATE_PACKAGE_PATH + " = " + value);
		return value;
	}
	
	/**
	 *@brief
	 *		This function is used to set the path of File containing software update package.
	 *@param[in] softwareUpdatePackagePath     String value indicating the path of the File containing
	 		software update package.
	 *@returns \c true in case of successful storage otherwise \c false.
	 */
	public boolean setSoftwareUpdatePackagePath(String softwareUpdatePackagePath) {
		ContentValues newValue = new ContentValues();
		// Only the string is stored; no file is read or checked here.
		newValue.put(SOFTWARE_UPDATE_PACKAGE_PATH, softwareUpdatePackagePath);
		return setSettingFieldValue(Key.SOFTWARE_UPDATE_PACKAGE_PATH, newValue);
	}

	/**
	 *@brief
	 *		This function is used to fetch version of software contained in software update package file.
	 *@returns String value indicating the version of software in software update package.
	 */
	public String getSoftwareUpdateFileVersion() {
		// Returns the stored version string as text; no parsing or comparison happens here.
		String value = DEFAULT_SOFTWARE_UPDATE_FILE_VERSION;

		// Fetch the setting record
		Cursor cr = getSettingsRecord();
		if (null != cr) {
			int nColumnIndex = cr.getColumnIndex(SOFTWARE_UPDATE_FILE_VERSION);
			if (-1 != nColumnIndex) {
				value = cr.getString(nColumnIndex);
			}
			cr.close();
		}
		FsLog.d(LOG_TAG + ".getSoftwareUpdateFileVersion", SOFTWARE_UPDATE_FILE_VERSION + " = " + value);
		return value;
	}

	/**
	 *@brief
	 *		This function is used to set the version of software contained in the software update package file.
	 *@param[in] softwareUpdateFileVersion     String value indicating version of software in software 
				update package file.
	 *@returns \c true in case of successful storage otherwise \c false.
	 */
	public boolean setSoftwareUpdateFileVersion(String softwareUpdateFileVersion) {
		ContentValues newValue = new ContentValues();
		// Stored as given and reported as Key.SOFTWARE_UPDATE_FILE_VERSION.
		newValue.put(SOFTWARE_UPDATE_FILE_VERSION, softwareUpdateFileVersion);
		return setSettingFieldValue(Key.SOFTWARE_UPDATE_FILE_VERSION, newValue);
	}

	/**
	 *@brief
	 *		This function is used to fetch the short cut label name.
	 *@returns String value indicating shortcut label name.
	 */
	public String getShortcutLabelName() {
		// A stored NULL comes back as null; the default applies only when the row cannot be read.
		String value = DEFAULT_SHORTCUT_LABEL_NAME;

		// Fetch the setting record
		Cursor cr = getSettingsRecord();
		if (null != cr) {
			int nColumnIndex = cr.getColumnIndex(SHORTCUT_LABEL_NAME);
			if (-1 != nColumnIndex) {
				value = cr.getString(nColumnIndex);
			}
			cr.close();
		}
		FsLog.d(LOG_TAG + ".getShortcutLabelName", SHORTCUT_LABEL_NAME + " = " + value);
		return value;
	}
	
	/**
	 *@brief
	 *		This function is used to set shortcut label name.
	 *@param[in] shortcutLabelName     String value
	 *@returns \c true in case of successful storage otherwise \c false.
	 */
	public boolean setShortcutLabelName(String shortcutLabelName) {
		ContentValues newValue = new ContentValues();
		// Stored independently of the locale below; keeping the two in step is left to callers.
		newValue.put(SHORTCUT_LABEL_NAME, shortcutLabelName);
		return setSettingFieldValue(Key.SHORTCUT_LABEL_NAME, newValue);
	}

	/**
	 *@brief
	 *		This function is used to fetch the locale corresponding to the label name which belongs to shortcut.
	 *@returns String value indicating shortcut label name locale.
	 */
	public String getShortcutLabelNameLocale() {
		// Same fallback rule as getShortcutLabelName.
		String value = DEFAULT_SHORTCUT_LABEL_NAME_LOCALE;

		// Fetch the setting record
		Cursor cr = getSettingsRecord();
		if (null != cr) {
			int nColumnIndex = cr.getColumnIndex(SHORTCUT_LABEL_NAME_LOCALE);
			if (-1 != nColumnIndex) {
				value = cr.getString(nColumnIndex);
			}
			cr.close();
		}
		FsLog.d(LOG_TAG + ".getShortcutLabelNameLocale", SHORTCUT_LABEL_NAME_LOCALE + " = " + value);
		return value;
	}

	/**
	 *@brief
	 *		This function is used to set shortcut label name locale.
	 *@param[in] locale     String value
	 *@returns \c true in case of successful storage otherwise \c false.
	 */
	public boolean setShortcutLabelNameLocale(String locale) {
		ContentValues newValue = new ContentValues();
		// Stored as given and reported as Key.SHORTCUT_LABEL_NAME_LOCALE.
		newValue.put(SHORTCUT_LABEL_NAME_LOCALE, locale);
		return setSettingFieldValue(Key.SHORTCUT_LABEL_NAME_LOCALE, newValue);
	}

	/**
	 *@brief
	 *		This function is used to fetch customisation identity.
	 *@returns String value indicating customisation identity.
	 */
	public String getCustomizationIdentity() {
		// The fallback comes from the CUSTOMER_DEVICE_TYPE resource read in
		// initCustomizableSettings, and a new row is filled from the same value, so both paths
		// agree until the row is changed.
		String value = sDefaultCustomizationIdentity;

		// Fetch the setting record
		Cursor cr = getSettingsRecord();
		if (null != cr) {
			int nColumnIndex = cr.getColumnIndex(CUSTOMIZATION_IDENTITY);
			if (-1 != nColumnIndex) {
				value = cr.getString(nColumnIndex);
			}
			cr.close();
		}
		FsLog.d(LOG_TAG + ".getCustomizationIdentity", CUSTOMIZATION_IDENTITY + " = " + value);
		return value;
	}

	/**
	 *@brief
	 *		This function is used to fetch product type.
	 *@returns String value indicating product type.
	 */
	public String getProductType() {
		// The fallback comes from the PRODUCT_TYPE resource, which also fills the column of a
		// newly created row.
		String value = sDefaultProductType;

		// Fetch the setting record
		Cursor cr = getSettingsRecord();
		if (null != cr) {
			int nColumnIndex = cr.getColumnIndex(PRODUCT_TYPE);
			if (-1 != nColumnIndex) {
				value = cr.getString(nColumnIndex);
			}
			cr.close();
		}
		FsLog.d(LOG_TAG + ".getProductType", PRODUCT_TYPE + " = " + value);
		return value;
	}

	/*************************************
	 * End of getter/setter APIs		*
	 **************************************/
	public interface OnSettingChangedListener {
		/**
		 *@brief
		 *		Called when a setting has been changed.
		 *@param[in] setting	key of the setting that changed
		 **/
		void onSettingChanged(Key setting);
	}

	/**
	 *@brief
	 *		Reads the customizable default values from the application resources.
	 *@param[in] context	context used to access resources
	 */
	private void initCustomizableSettings(Context context) {
		// The resource integer is used directly as an index into values(), so it must be a valid
		// ordinal, 0 or 1 for NetworkToUseType. These statics are shared, so each new
		// ApplicationSettings reloads them for every instance.
		sDefaultNetworkToUse = NetworkToUseType.values()[context.getResources()
			.getInteger(R.integer.DEFAULT_NETWORK_TO_USE)];
		// Boolean resource used as the getter fallback and written as 1 or 0 into a new row.
		sDefaultEnableBrowsingProtection = context.getResources().getBoolean(R.bool.DEFAULT_ENABLE_BROWSING_PROTECTION);
		// Same index rule as above: the resource value must lie in 0 to 2 for AutomaticUpdateType.
		sDefaultAutomaticUpdateType = AutomaticUpdateType.values()[context.getResources()
			.getInteger(R.integer.DEFAULT_AUTOMATIC_UPDATE_TYPE)];
		// Both strings serve as getter fallbacks and are also written into a newly created row.
		sDefaultCustomizationIdentity = context.getString(R.string.CUSTOMER_DEVICE_TYPE);
		sDefaultProductType = context.getString(R.string.PRODUCT_TYPE);
	}

	/*************************************
	 * Start of private getter APIs	*
	 **************************************/
	/**
	 *@brief
	 *		This function is used to fetch all the data items of
	 *		first record from settings table. There will be only one
	 *		record in this table.
	 *@returns \c Cursor object in context to fetched information
	 */
	private Cursor getSettingsRecord() {
		// Returns a cursor already positioned on the first row, or null when the object is closed,
		// the table is empty or the query hits a full-disk or disk I/O error; a non-null cursor
		// belongs to the caller, who must close it.
		Cursor cursor = null;
		if(null == mDbHelper) {
			FsLog.e(LOG_TAG + ".GetSettingsRecord", "Object not initialized!!");
			return cursor;
		}
		SQLiteDatabase db = null;
		try {
			// getReadableDatabase opens the file on first use and, when needed, runs onCreate or
			// onUpgrade before the query below.
			db = mDbHelper.getReadableDatabase();
			// Selects all columns with no filter or ordering; the table normally holds only row 1,
			// so moveToFirst lands on it.
			cursor = db.query(SETTINGS_TABLE_NAME,
				null,
				null,
				null,
				null,
				null,
				null);
	
			// An empty table is turned into a null result here, so callers never receive a cursor
			// without a current row.
			if (!cursor.moveToFirst()) {
				FsLog.e(LOG_TAG + ".GetSettingsRecord", "Table is  empty!!");
				cursor.close();
				cursor = null;
			}
		} catch (SQLiteFullException e) {
			FsLog.d(LOG_TAG + ".getSettingsRecord", "Exception occurred: " + e);
			cursor = null;
		} catch (SQLiteDiskIOException e2) {
			FsLog.d(LOG_TAG + ".getSettingsRecord", "Exception occurred: " + e2);
			cursor = null;
		}
		return cursor;
	}

	/**
	 *@brief
	 *		This function saves the new value of the field in settings DB record
	 *		available at well-known row ID (1).
	 *@param[in] key 			Key value for which to store the value
	 *@param[in] contentValues	ContentValues instance for which data needs to be updated.
	 *@returns \c Boolean - true in case of successful storage of value else \c false.
	 */
	private boolean setSettingFieldValue(Key key, ContentValues contentValues) {
		// Success means the update changed exactly one row. A missing row, a full disk or a disk
		// I/O error makes the result false and no listener is called.
		if (null == mDbHelper) {
			FsLog.e(LOG_TAG + ".SetSettingFieldValue", "Object not initialized!!");
			return false;
		}
		int rows = 0;
		SQLiteDatabase db = null;
		try {
			db = mDbHelper.getWritableDatabase();
			// The where clause is built by concatenation and reads settings_row_id=1; the char '='
			// joins as text because the left operand is already a String.
			rows = db.update(SETTINGS_TABLE_NAME, contentValues, SETTINGS_ROW_ID + '=' + DEFAULT_SETTINGS_ROW_ID, null);
			// Listeners run synchronously on the calling thread before this method returns, so a
			// slow listener delays the setter that triggered it.
			if (1 == rows) {
				doOnSettingChanged(key);
			}
		} catch (SQLiteFullException e) {
			FsLog.d(LOG_TAG + ".SetSettingFieldValue", "Exception occurred: " + e);
		} catch (SQLiteDiskIOException e3) {
			FsLog.d(LOG_TAG + ".SetSettingFieldValue", "Exception occurred: " + e3);
		}
		// Logged whether or not the update succeeded, together with the row count that decides the
		// result; the key is named, not its value, which may be a secret such as the database key.
		FsLog.d(LOG_TAG + ".SetSettingFieldValue", "Key = " + key + ", rows updated = " + rows);
		return (1 == rows);
	}

	/**
	 * Calls listeners in registration order; an exception thrown by one is logged and the rest are
	 * still called. Listeners must not add or remove listeners inside onSettingChanged, because
	 * changing the list during iteration can make the iterator throw
	 * ConcurrentModificationException, which is not caught here.
	 */
	private void doOnSettingChanged(Key key) {
		if (null != mSettingChangedListernerList) {
			Iterator<OnSettingChangedListener> it = mSettingChangedListernerList.iterator();
			while (it.hasNext()) {
				OnSettingChangedListener listener = it.next();
				if (null != listener) {
					try {
						listener.onSettingChanged(key);
					} catch (Exception e) {
						FsLog.e(LOG_TAG + ".doOnSettingChanged", "Exception: " + e);
					}
				}
			}
		}
	}
	/*************************************
	 * End of private getter APIs		*
	 **************************************/

	private static class SettingsDbHelper extends SQLiteOpenHelper {
		/**
		 * The version passed to SQLiteOpenHelper comes from the static sSettingsDbVersion, so the
		 * outer constructor must set it before building this helper; a number higher than the one
		 * stored in the file leads to onUpgrade on first open.
		 */
		SettingsDbHelper(final Context context) {
			super(context, SETTINGS_DB_NAME, null, getVersionNumberString());
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// SQLiteOpenHelper calls this for a new database, which receives the table and its
			// single default row.
			createSettingsTable(db);
		}

		/**
		 * Drops the settings table and rebuilds it with a fresh default row, discarding every
		 * stored value; no listener is notified, since this helper has no access to the listener
		 * list, and full-disk or disk I/O errors are only logged.
		 */
		public void reset() {
			SQLiteDatabase db = null;
			try {
				db = this.getWritableDatabase();
				if (null != db) {
					FsLog.w(LOG_TAG, "Reset database");
					db.execSQL("DROP TABLE" + ' ' + SETTINGS_TABLE_NAME);
					createSettingsTable(db);
				}
			} catch (SQLiteFullException e) {
				FsLog.d(LOG_TAG + ".reset", "Exception occurred: " + e);
			} catch (SQLiteDiskIOException e2) {
				FsLog.d(LOG_TAG + ".reset", "Exception occurred: " + e2);
			}
		}

		/**
		 * Migrates by copying rather than altering: the old row is read column by column as
		 * strings, the table is dropped and recreated with defaults, and each old value whose
		 * column still exists is written back into row 1. New columns keep their defaults and
		 * removed columns lose their values; for example, an old expiry_date of 1000 survives,
		 * while a column absent from the new schema is discarded.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (null != db) {
				FsLog.w("SettingsDbHelper.onUpgrade", "Upgrading database from version " + oldVersion + " to " + newVersion
				);
				Cursor cursor = null;
				ContentValues oldValues = new ContentValues();
				try {
					cursor = db.query(SETTINGS_TABLE_NAME, null, null, null, null, null, null);
					if (null != cursor && cursor.moveToFirst()) {
						int nColumns = cursor.getColumnNames().length;
						for (int i = 0; i < nColumns; i++) {
							String colName = cursor.getColumnName(i);
							// Every value is read as a string; the new table's INTEGER column
							// affinity turns numeric text such as "1000" back into an integer when
							// it is written.
							String colValue = cursor.getString(i);
							oldValues.put(colName, colValue);
						}
					}
					if (null != cursor) {
						cursor.close();
					}
					// The old table is dropped whether or not a row was read, so an empty old
					// table simply ends up with a fresh default row.
					db.execSQL("DROP TABLE" + ' ' + SETTINGS_TABLE_NAME);
					createSettingsTable(db);
					// Skipped when nothing was copied, leaving the defaults written by
					// createSettingsTable.
					if (0 != oldValues.size()) {
						cursor = db.query(SETTINGS_TABLE_NAME, null, null, null, null, null, null);
						if (cursor.moveToFirst()) {
							ContentValues newContentValues = new ContentValues();
							String[] columnNames = cursor.getColumnNames();
							for (int i = 0; i < columnNames.length; i++) {
								String key = columnNames[i];
								// Only names present in the new table are copied; settings_row_id
								// is one of them and gets its old value written back.
								if (oldValues.containsKey(key)) {
									newContentValues.put(key, oldValues.getAsString(key));
								}
							}
							if (0 != newContentValues.size()) {
								// Uses the same row-1 clause as setSettingFieldValue, so if the
								// recreated row is missing the copy changes nothing.
								db.update(SETTINGS_TABLE_NAME, newContentValues, SETTINGS_ROW_ID + '=' + DEFAULT_SETTINGS_ROW_ID
								, null);
							}
						}
						cursor.close();
					}
				} catch (SQLiteFullException e) {
					FsLog.d("SettingsDbHelper.onUpgrade", "Exception occurred: " + e);
					// Thrown on, so that the helper rolls the upgrade back and the old settings stay.
					throw e;
				} catch (SQLiteDiskIOException e2) {
					FsLog.d("SettingsDbHelper.onUpgrade", "Exception occurred: " + e2);
					throw e2;
				}
			}
		}

		/**
		 * Weighs the first three dotted parts by a thousand each, so a version string of 3.2.1
		 * yields 3002001 and a later version always yields a larger number; a missing part counts
		 * as 0, and any other non-digit character makes parseInt throw NumberFormatException out
		 * of the helper's constructor.
		 */
		private static int getVersionNumberString() {
			String[] parts = (sSettingsDbVersion + ".0.0").split("\\.");
			return (Integer.parseInt(parts[0]) * 1000 + Integer.parseInt(parts[1])) * 1000 + Integer.parseInt(parts[2]);
		}

		/**
		 * Creates the table and its single default row in one transaction; the transaction is
		 * marked successful only when the insert returns a real row ID, so a failed insert also
		 * rolls back the table creation.
		 */
		private void createSettingsTable(SQLiteDatabase db) {
			FsLog.d("SettingsDbHelper.CreateSettingsTable", "IN");
			db.beginTransaction();
			try {
				// IF NOT EXISTS keeps this from failing when the table already exists; then the
				// insert below collides with the existing row 1 on the primary key, returns -1,
				// and the transaction rolls back, leaving the existing row untouched.
				db.execSQL("CREATE TABLE IF NOT EXISTS " + SETTINGS_TABLE_NAME + " ("
					+ SETTINGS_ROW_ID + " INTEGER PRIMARY KEY ASC,"
					+ ENABLE_BROWSING_PROTECTION + " INTEGER NOT NULL,"
					+ AUTOMATIC_UPDATE_TYPE + " INTEGER NOT NULL,"
					+ HAS_PENDING_UPDATE + " INTEGER NOT NULL,"
					+ LICENSE_ACCEPTANCE + " INTEGER NOT NULL,"
					+ IS_SHORTCUT_CREATED + " INTEGER NOT NULL,"
					+ NETWORK_TO_USE + " INTEGER NOT NULL,"
					+ EXPIRY_DATE + " INTEGER NOT NULL,"
					+ LAST_UPDATE_DATE + " INTEGER NOT NULL,"
					+ LAST_VERIFICATION_TIME + " INTEGER NOT NULL,"
					+ SCHEDULED_UPDATE_TIME + " INTEGER NOT NULL,"
					+ SERVICE_STATE + " INTEGER NOT NULL,"
					+ ALLOWED_SITE + " INTEGER NOT NULL,"
					+ BLOCKED_SITE + " INTEGER NOT NULL,"
					+ SUBSCRIPTION_WARNING_THRESHOLD + " INTEGER NOT NULL,"
					+ SUBSCRIPTION_CRITICAL_WARNING_THRESHOLD + " INTEGER NOT NULL,"
					+ UPDATE_WARNING_THRESHOLD + " INTEGER NOT NULL,"
					+ UPDATE_CRITICAL_WARNING_THRESHOLD + " INTEGER NOT NULL,"
					+ SUBSCRIPTION_NUMBER + " TEXT,"
					+ DATABASE_KEY + " TEXT,"
					+ PURCHASE_URL + " TEXT,"
					+ PURCHASE_MODE + " TEXT,"
					+ PURCHASE_SMS_NUMBER + " TEXT,"
					+ ACTIVATION_FILE_UPDATE_SERVER_ADDRESS + " TEXT,"
					+ SOFTWARE_UPDATE_PACKAGE_PATH + " TEXT,"
					+ SOFTWARE_UPDATE_FILE_VERSION + " TEXT,"
					+ SHORTCUT_LABEL_NAME + " TEXT,"
					+ SHORTCUT_LABEL_NAME_LOCALE + " TEXT,"
					+ CUSTOMIZATION_IDENTITY + " TEXT,"
					+ ACTIVATION_SMS_SERVER_ADDRESS + " TEXT,"
					+ LONG_SUBSCRIPTION_NUMBER + " TEXT,"
					+ PRODUCT_TYPE + " TEXT"
					+ ");");
				// Every NOT NULL column must get a value here or the insert fails and nothing is
				// committed; the row ID is fixed at 1 because every update targets that row.
				ContentValues newData = new ContentValues();
				newData.put(SETTINGS_ROW_ID, DEFAULT_SETTINGS_ROW_ID);
				// Booleans are stored as 1 or 0, matching the non-zero test in the getters.
				newData.put(ENABLE_BROWSING_PROTECTION, sDefaultEnableBrowsingProtection ? 1 : 0);
				// initCustomizableSettings must already have run, since these resource-derived
				// statics are read here and dereferenced for their ordinals.
				newData.put(AUTOMATIC_UPDATE_TYPE, sDefaultAutomaticUpdateType.ordinal());
				newData.put(HAS_PENDING_UPDATE, DEFAULT_HAS_PENDING_UPDATE ? 1 : 0);
				newData.put(LICENSE_ACCEPTANCE, DEFAULT_LICENSE_ACCEPTANCE ? 1 : 0);
				newData.put(IS_SHORTCUT_CREATED, DEFAULT_IS_SHORTCUT_CREATED ? 1 : 0);
				newData.put(NETWORK_TO_USE, sDefaultNetworkToUse.ordinal());
				// Dates are stored as milliseconds; all four date defaults are time 0.
				newData.put(EXPIRY_DATE, DEFAULT_EXPIRY_DATE.getTime());
				newData.put(LAST_UPDATE_DATE, DEFAULT_LAST_UPDATE_DATE.getTime());
				newData.put(LAST_VERIFICATION_TIME, DEFAULT_LAST_VERIFICATION_TIME.getTime());
				newData.put(SCHEDULED_UPDATE_TIME, DEFAULT_SCHEDULED_UPDATE_TIME.getTime());
				newData.put(ALLOWED_SITE, DEFAULT_COUNT_ALLOWED_SITE);
				newData.put(BLOCKED_SITE, DEFAULT_COUNT_BLOCKED_SITE);
				newData.put(SERVICE_STATE, DEFAULT_SERVICE_STATE.ordinal());
				newData.put(SUBSCRIPTION_WARNING_THRESHOLD, DEFAULT_SUBSCRIPTION_WARNING_THRESHOLD);
				newData.put(SUBSCRIPTION_CRITICAL_WARNING_THRESHOLD, DEFAULT_SUBSCRIPTION_CRITICAL_WARNING_THRESHOLD);
				newData.put(UPDATE_WARNING_THRESHOLD, DEFAULT_UPDATE_WARNING_THRESHOLD);
				newData.put(UPDATE_CRITICAL_WARNING_THRESHOLD, DEFAULT_UPDATE_CRITICAL_WARNING_THRESHOLD);
				newData.put(SUBSCRIPTION_NUMBER, DEFAULT_SUBSCRIPTION_NUMBER);
				newData.put(LONG_SUBSCRIPTION_NUMBER, DEFAULT_LONG_SUBSCRIPTION_NUMBER);
				newData.put(DATABASE_KEY, DEFAULT_DATABASE_KEY);
				newData.put(PURCHASE_URL, DEFAULT_PURCHASE_URL);
				newData.put(PURCHASE_MODE, DEFAULT_PURCHASE_MODE.ordinal());
				newData.put(PURCHASE_SMS_NUMBER, DEFAULT_PURCHASE_SMS_NUMBER);
				newData.put(ACTIVATION_FILE_UPDATE_SERVER_ADDRESS, DEFAULT_ACTIVATION_FILE_UPDATE_SERVER_ADDRESS);
				newData.put(SOFTWARE_UPDATE_PACKAGE_PATH, DEFAULT_SOFTWARE_UPDATE_PACKAGE_PATH);
				newData.put(SOFTWARE_UPDATE_FILE_VERSION, DEFAULT_SOFTWARE_UPDATE_FILE_VERSION);
				newData.put(SHORTCUT_LABEL_NAME, DEFAULT_SHORTCUT_LABEL_NAME);
				newData.put(SHORTCUT_LABEL_NAME_LOCALE, DEFAULT_SHORTCUT_LABEL_NAME_LOCALE);
				newData.put(CUSTOMIZATION_IDENTITY, sDefaultCustomizationIdentity);
				newData.put(ACTIVATION_SMS_SERVER_ADDRESS, DEFAULT_ACTIVATION_SMS_SERVER_ADDRESS);
				newData.put(PRODUCT_TYPE, sDefaultProductType);

				// SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be
				// inserted, which is why the row ID is checked.
				long rowId = db.insert(SETTINGS_TABLE_NAME, null, newData);
				FsLog.d(LOG_TAG + ".CreateSettingsTable", "Inserted record row ID = " + rowId);
				if(-1 != rowId){
					db.setTransactionSuccessful();
				}
			} catch (SQLiteFullException e) {
				FsLog.d("SettingsDbHelper.CreateSettingsTable", "Exception occurred: " + e);
			} catch (SQLiteDiskIOException e2) {
				FsLog.d("SettingsDbHelper.CreateSettingsTable", "Exception occurred: " + e2);
			} finally {
				// Runs even after a caught exception, committing only if setTransactionSuccessful
				// was reached and rolling back otherwise.
				db.endTransaction();
			}
			FsLog.d("SettingsDbHelper.CreateSettingsTable", "OUT");
		}
	}
	
	
	
	/**
	 * Primary key column; with DEFAULT_SETTINGS_ROW_ID it forms the clause settings_row_id=1 used
	 * by every update.
	 */
	private final static String SETTINGS_ROW_ID = "settings_row_id";
	private final static String SETTINGS_TABLE_NAME = "settings";

	private static final String DEFAULT_DATABASE_KEY = "";
	private static final boolean DEFAULT_SOFTWARE_SELF_UPDATE = false;
	private static final boolean DEFAULT_IS_SHORTCUT_CREATED = false;
	/**
	 * Row ID of the only settings row: the new row is inserted with it and every update targets
	 * it.
	 */
	private static final long DEFAULT_SETTINGS_ROW_ID = 1;
	/**
	 * Date is mutable and these instances are shared, which is why the getters copy them into new
	 * objects rather than returning them.
	 */
	private static final Date DEFAULT_EXPIRY_DATE = new Date(0);
	private static final Date DEFAULT_LAST_UPDATE_DATE = new Date(0);
	private static final Date DEFAULT_LAST_VERIFICATION_TIME = new Date(0);
	private static final Date DEFAULT_SCHEDULED_UPDATE_TIME = new Date(0);
	private static final String DEFAULT_SUBSCRIPTION_NUMBER = ""; 
	private static final String DEFAULT_LONG_SUBSCRIPTION_NUMBER = ""; 
	/**
	 * Threshold defaults used both for the initial row and as getter fallbacks.
	 */
	private static final int DEFAULT_SUBSCRIPTION_WARNING_THRESHOLD = 6;
	private static final int DEFAULT_SUBSCRIPTION_CRITICAL_WARNING_THRESHOLD = 3;
	private static final int DEFAULT_COUNT_ALLOWED_SITE = 0;
	private static final int DEFAULT_COUNT_BLOCKED_SITE = 0;

	private static final int DEFAULT_UPDATE_WARNING_THRESHOLD = 3;
	private static final int DEFAULT_UPDATE_CRITICAL_WARNING_THRESHOLD = 7;
	private static final String DEFAULT_SHORTCUT_LABEL_NAME = "";
	private static final String DEFAULT_SHORTCUT_LABEL_NAME_LOCALE = "";
	private static final String DEFAULT_SOFTWARE_UPDATE_PACKAGE_PATH = "";	
	private static final String DEFAULT_SOFTWARE_UPDATE_FILE_VERSION = "";	
	private static final String DEFAULT_ACTIVATION_FILE_UPDATE_SERVER_ADDRESS = "";
	private static final String DEFAULT_ACTIVATION_SMS_SERVER_ADDRESS = "";
	private static final String DEFAULT_PURCHASE_URL = "";
	private static final String DEFAULT_PURCHASE_SMS_NUMBER = "";
	/**
	 * Written into a new row as its ordinal and returned when the row cannot be read.
	 */
	private static final PurchaseMode DEFAULT_PURCHASE_MODE = PurchaseMode.ContinuousSubscription_SMS;
	private static final boolean DEFAULT_HAS_PENDING_UPDATE = false;
	private static final boolean DEFAULT_LICENSE_ACCEPTANCE = false;

	/**
	 * Written as its ordinal into a new row and returned by getServiceState when the row cannot be
	 * read.
	 */
	private static final ServiceState DEFAULT_SERVICE_STATE = ServiceState.Undefined;

	/**
	 * Filled from resources by initCustomizableSettings on every construction and null before the
	 * first one, so no table may be created before an ApplicationSettings exists.
	 */
	private static AutomaticUpdateType sDefaultAutomaticUpdateType;
	private static NetworkToUseType sDefaultNetworkToUse;
	private static boolean sDefaultEnableBrowsingProtection;
	private static String sDefaultCustomizationIdentity;
	private static String sDefaultProductType;

	/**
	 * Column names; each also appears in the CREATE TABLE statement and the default row, so a new
	 * setting needs a constant here, a schema entry, a default value and a getter and setter.
	 * Renaming a column makes onUpgrade drop its stored value.
	 */
	private static final String ENABLE_BROWSING_PROTECTION = "enable_browsing_protection";
	private static final String AUTOMATIC_UPDATE_TYPE = "automatic_update_type";
	/**
	 * Column behind Key.UPDATE_PENDING.
	 */
	private static final String HAS_PENDING_UPDATE = "has_pending_update";
	private static final String LICENSE_ACCEPTANCE = "license_acceptance";
	private static final String IS_SHORTCUT_CREATED = "is_shortcut_created";
	private static final String NETWORK_TO_USE = "network_to_use";
	private static final String EXPIRY_DATE = "expiry_date";
	private static final String LAST_UPDATE_DATE = "last_update_date";
	private static final String LAST_VERIFICATION_TIME = "last_verification_time";
	private static final String SCHEDULED_UPDATE_TIME = "scheduled_update_time";
	private static final String SERVICE_STATE = "service_state";
	private static final String ALLOWED_SITE = "allowed_site";
	private static final String BLOCKED_SITE = "blocked_site";
	private static final String CUSTOMIZATION_IDENTITY = "customization_identity";
	private static final String PRODUCT_TYPE = "product_type";

    /**
     * Declared as TEXT, so it accepts null and is not filled by the NOT NULL rule.
     */
    private static final String DATABASE_KEY = "database_key";

    private static final String SUBSCRIPTION_WARNING_THRESHOLD =
            "subscription_warning_threshold";

    private static final String SUBSCRIPTION_CRITICAL_WARNING_THRESHOLD =
            "subscription_critical_warning_threshold";

    private static final String UPDATE_WARNING_THRESHOLD =
            "update_warning_threshold";

    private static final String UPDATE_CRITICAL_WARNING_THRESHOLD =
            "update_critical_warning_threshold";

    private static final String SUBSCRIPTION_NUMBER =
            "subscription_number";

    private static final String PURCHASE_URL =
            "purchase_url";

    private static final String PURCHASE_MODE =
            "purchase_mode";

    private static final String PURCHASE_SMS_NUMBER =
            "purchase_sms_number";

    private static final String ACTIVATION_FILE_UPDATE_SERVER_ADDRESS =
            "activation_file_update_server_address";

    private static final String ACTIVATION_SMS_SERVER_ADDRESS =
            "activation_sms_server_address";

    private static final String SOFTWARE_UPDATE_PACKAGE_PATH =
            "software_update_package_path";

    private static final String SOFTWARE_UPDATE_FILE_VERSION =
            "software_update_file_version";

    private static final String SHORTCUT_LABEL_NAME =
            "shortcut_label_name";

    private static final String SHORTCUT_LABEL_NAME_LOCALE =
            "shortcut_label_name_locale";

    /**
     * Last column in the schema; onUpgrade carries a value over only when the name matches
     * exactly.
     */
    private static final String LONG_SUBSCRIPTION_NUMBER =
            "long_subscription_number";
}
