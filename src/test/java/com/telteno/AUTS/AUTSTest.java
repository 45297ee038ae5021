/*
 * Instrumentation test that launches BrowserActivity, then polls the foreground task every half
 * second without end, logging each change of top activity. It reads the first row of the settings
 * table through one cursor and writes it to Temp.txt at the start and again each time the
 * foreground leaves the product activation or licensing screen. On each poll it also writes
 * running process names to RunningApps.txt. setUp must run first, because it fills the shared
 * fields (activity manager, task info, activity monitors) that testBasic reads.
 */
package com.telteno.AUTS;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;
import android.test.InstrumentationTestCase;
import android.util.Log;
import android.widget.TextView;

import com.telteno.browser.BrowserActivity;
import com.telteno.browser.R;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.Locale;

public class AUTSTest extends InstrumentationTestCase {

	Context TestContext;
	Activity MainActivityInstance;
	Activity MainActivityInstance2;
	Activity TestAndroidInstance;
	Instrumentation TestInstrumentation;
	ActivityManager TestActivityManager;
	ActivityManager.RunningTaskInfo TestTaskInfo;
	
	/**
	 * statusFile gets three "label: value" lines from the settings row; RunningAppsFile gets one
	 * process name per line.
	 */
	String StatusFilepath = "/data/data/com.telteno.browser";
	String StatusFilename = "Temp.txt";
	File statusFile = new File(StatusFilepath,StatusFilename);
	String RunningAppsFilePath = "/data/data/com.telteno.browser";
	String RunningAppsFilename = "RunningApps.txt";
	File RunningAppsFile = new File(RunningAppsFilePath,RunningAppsFilename);
	
	/**
	 * The query in testBasic selects columns in the order license, update date, service state, and
	 * the helpers below read them by index 0, 1 and 2 in that order.
	 */
	private final String SettingDatabase = "/data/data/com.telteno.browser/databases/FsmsSettings.db"; 
	SQLiteDatabase TestDatabase;
	Cursor DataBaseCursor;
	
	Instrumentation.ActivityMonitor TestActivityMonitor;
	Instrumentation.ActivityMonitor TestActivityMonitor2;
	Instrumentation.ActivityResult result;

	/**
	 * Registers two non-blocking monitors (false) with a null result, so those activities start
	 * normally while getLastActivity can still return their instances.
	 */
	protected void setUp() throws Exception {
		super.setUp();

		
		TestInstrumentation = getInstrumentation();
    	TestContext = TestInstrumentation.getContext();
    	
    	TestAndroidInstance = launchActivity("com.telteno.browser",BrowserActivity.class,null);
    
		TestActivityManager = (ActivityManager)(TestContext.getSystemService(Context.ACTIVITY_SERVICE));

		TestTaskInfo = getCurrentTask(TestActivityManager);
		    
   		TestActivityMonitor = TestInstrumentation.addMonitor("com.telteno.fsms.MainActivity", result, false);
   		TestActivityMonitor2 = TestInstrumentation.addMonitor("com.telteno.fsms.ProductActivationActivity", result, false);

		
	}
	ActivityManager.RunningTaskInfo getCurrentTask(ActivityManager currentTaskManager){
		ActivityManager.RunningTaskInfo currentTask =null;
		// getRunningTasks lists the most recent task first, so index 0 is the foreground task; an
		// empty list would make get(0) throw.
		currentTask = (currentTaskManager.getRunningTasks(10)).get(0);
		return currentTask;
	}
	/**
	 * Writes only when the file already exists: it deletes and recreates the file, then writes one
	 * process name per line. If the file is absent nothing is written, and any exception is logged
	 * rather than rethrown.
	 */
	void getRunningApplication(ActivityManager currentTaskManager){
		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = currentTaskManager.getRunningAppProcesses();
		try
		{
			if (RunningAppsFile.exists()) {
				RunningAppsFile.delete();
		    	RunningAppsFile.createNewFile();
		    	FileWriter runningAppsFileWriter = new FileWriter(RunningAppsFile);
				for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses)
				{
					runningAppsFileWriter.write(processInfo.processName+"\n");
				}
				runningAppsFileWriter.close();
			}
		}
		catch(Exception e){
			Log.e("AUTS test", e.toString());
		}
		
	}
	String getCurrentActivityName(ActivityManager.RunningTaskInfo currentTaskInfo){
		// getShortClassName drops the package prefix when the class name starts with it, leaving a
		// leading dot; otherwise it returns the full name, which is the form testBasic compares
		// against.
		return currentTaskInfo.topActivity.getShortClassName();
	}
	void writeSettingsToFile(Cursor cursor){
		// requery reruns the query so the file shows current database values; only the first row
		// is read, and any earlier file content is replaced.
		cursor.requery();
		cursor.moveToFirst();
		
		//Retrieve the user settings from DataBase and write them to file
		try
		{
			
			if (statusFile.exists()) {
				statusFile.delete();
			}
		    statusFile.createNewFile();
		    FileWriter statusFileWriter = new FileWriter(statusFile);
			statusFileWriter.write("License accepted: " + Integer.toString(cursor.getInt(0))+"\n");
			statusFileWriter.write("Last update date: " + Integer.toString(cursor.getInt(1))+"\n");
			statusFileWriter.write("Subscription Status: " + Integer.toString(cursor.getInt(2))+"\n");
			statusFileWriter.close();
		}
		catch(Exception e){
			Log.e("AUTS test", e.toString());
		}
	}
	/**
	 * Each query helper reruns the cursor and returns one column of the first row, using the same
	 * index order as the select.
	 */
	int queryLicenseAcceptance(Cursor cursor){
		cursor.requery();
		cursor.moveToFirst();
		return cursor.getInt(0);
	}
	int queryLastUpdateDate(Cursor cursor){
		cursor.requery();
		cursor.moveToFirst();
		return cursor.getInt(1);
	}
	int querySubscriptionStatus(Cursor cursor){
		cursor.requery();
		cursor.moveToFirst();
		return cursor.getInt(2);
	}
	/**
	 * The loop has no exit, so this test runs until the process is stopped or an exception
	 * escapes.
	 */
	public void testBasic() throws InterruptedException{
		
		String previousActivity = "";
		
		getInstrumentation().waitForIdleSync();
		
		boolean subscriptionCheckFlag = false, LicenseAcceptanceCheckFlag = false;
		
		TelephonyManager telephonyManager = (TelephonyManager)TestContext.getSystemService(Context.TELEPHONY_SERVICE);
		
		// Logs subscriber ID, device ID and locale at the start of the run.
		Log.d("AUTStest-imsi", String.valueOf(telephonyManager.getSubscriberId()));
		Log.d("AUTStest-imei", telephonyManager.getDeviceId());
		Log.d("AUTStest-locale", Locale.getDefault().getDisplayName());
		
		TestDatabase = SQLiteDatabase.openDatabase(SettingDatabase,null,SQLiteDatabase.OPEN_READONLY);
		Log.d("testing data base access", TestDatabase.toString());
		// One cursor serves the whole run; every later read calls requery on it instead of
		// querying again.
		Cursor cursor = TestDatabase.rawQuery("select license_acceptance, last_update_date, service_state from settings",null);
		
		cursor.moveToFirst();
		writeSettingsToFile(cursor);

		while (true){
			
			TestTaskInfo = getCurrentTask(TestActivityManager);
			getRunningApplication(TestActivityManager);
			String currentActivity = getCurrentActivityName(TestTaskInfo);
			
			// Work happens only when the top activity changes, so each visit to a screen is
			// handled once.
			if (!currentActivity.equals(previousActivity)){
				Log.d("AUTStest", currentActivity);
				previousActivity = currentActivity;
				
			//case of device restart / fsms app closed and restarted
				if (currentActivity.equals("com.telteno.fsms.MainActivity")){
					try {
						// The pause gives the monitor time to record the new activity; a
						// NullPointerException from a missing activity or view is ignored, and the
						// loop continues.
						Thread.sleep(500);
						MainActivityInstance = TestActivityMonitor.getLastActivity();
						Log.d("AUTStestString",((TextView)MainActivityInstance.findViewById(R.id.MAIN_STATUS_PANEL_UPDATE_STATUS_TEXT)).getText().toString());
					}
					catch(NullPointerException e){		
					}
				}
				
				//Case of Subscription request
				if (currentActivity.equals("com.telteno.fsms.ProductActivationActivity")){
					// The flag is set on entering a screen and consumed by the first poll that
					// shows a different activity. For example, the sequence Main,
					// ProductActivation, Main sets it on the second screen, then writes Temp.txt
					// and clears it on the third.
					subscriptionCheckFlag = true;
				}
				if (!currentActivity.equals("com.telteno.fsms.ProductActivationActivity")){
					if (subscriptionCheckFlag){
						writeSettingsToFile(cursor);
						subscriptionCheckFlag = false;
					}
				}
				//Case of license accepatnce 
				if (currentActivity.equals("com.telteno.fsms.LicensingActivity")){
					LicenseAcceptanceCheckFlag = true;
				}
				if (!currentActivity.equals("com.telteno.fsms.LicensingActivity")){
					if (LicenseAcceptanceCheckFlag){
						writeSettingsToFile(cursor);
						LicenseAcceptanceCheckFlag = false;
					}
				}
				
			}
			Thread.sleep(500);
		}

	}
	
}
