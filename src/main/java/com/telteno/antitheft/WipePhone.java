/*
 * Static helpers that erase user data: contacts through both the older People table and
 * raw_contacts, the call log, SMS and MMS, the platform browser's bookmarks, history and searches,
 * this app's own browser state, and calendars. Each delete passes null selection, so every row of
 * that table goes. Row counts are ignored, and a missing provider or permission surfaces as
 * whatever exception the ContentResolver throws.
 */
package com.telteno.antitheft;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.Browser;
import android.provider.CallLog;
import android.provider.Contacts;

import com.telteno.browser.BrowserSettings;

public class WipePhone {
	public static void deleteContact(ContentResolver contentResolver) {
		contentResolver.delete(Contacts.People.CONTENT_URI, null, null);
	}

	public static void deleteContactAndroid2(ContentResolver contentResolver) {
		// Targets the raw_contacts table of the newer contacts provider; deleteContact uses the
		// older People URI.
		Uri uri = Uri.parse(ContentResolverPath.ANDROID_2_0_CONTACT_URI_STRING);
		contentResolver.delete(uri, null, null);
	}

	public static void deleteCallLog(ContentResolver contentResolver) {
		contentResolver.delete(CallLog.Calls.CONTENT_URI, null, null);
	}

	public static void deleteSms(ContentResolver contentResolver) {
		Uri uri = Uri.parse(ContentResolverPath.SMS_CONTENT_URI_STRING);
		contentResolver.delete(uri, null, null);
		// MMS sits under a separate URI, so it is deleted in a second call.
		uri = Uri.parse(ContentResolverPath.MMS_CONTENT_URI_STRING);
		contentResolver.delete(uri, null, null);
	}

	public static void deleteAndroidBrowserData(ContentResolver contentResolver) {
		contentResolver.delete(Browser.BOOKMARKS_URI, null, null);
		Browser.clearHistory(contentResolver);
		Browser.truncateHistory(contentResolver);
		Browser.clearSearches(contentResolver);
	}

	public static void deleteTelteNoBrowserData(Context context) {
		BrowserSettings browserSettings = BrowserSettings.getInstance();
		browserSettings.clearCache(context);
		browserSettings.clearCookies(context);
		browserSettings.clearHistory(context);
		browserSettings.clearFormData(context);
		browserSettings.clearPasswords(context);
		browserSettings.resetDefaultPreferences(context);
	}

	public static void deleteCalendar(ContentResolver contentResolver) {
		DeleteCalendar.deleteCalendars(contentResolver);
	}

}
