/*
 * Schedules UpdaterService through AlarmManager by wrapping an Intent that carries a service type
 * in a PendingIntent. Subclasses supply the delay via getNextUpdateTime and an immediate start via
 * startNow. scheduleNext feeds that delay into the static schedule, which also records the
 * absolute target time in the ApplicationSettings from RuntimeEngine, so the engine must be
 * initialized first. cancel and isScheduled find the same PendingIntent by rebuilding an Intent
 * with the same component and request code 0.
 */
package com.telteno.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.telteno.common.FsLog;
import com.telteno.common.TimeSpan;
import com.telteno.common.TimeSpanUnit;

import java.util.Calendar;

/**
 * Base class for Updater Service scheduling
 */
public abstract class UpdateScheduler {
  
  private static final String LOG_TAG = "UpdateScheduler";
  
  protected int mServiceType = 0;
  protected Context    mContext     = null;
  
  
  public UpdateScheduler(Context context, int serviceType) {
    mContext     = context;
    mServiceType = serviceType;
  }
  

  /**
   * Start service intent immediately.
   */
  public abstract void startNow();
  

  /** 
   * Calculates when the next update should happen.
   * @return milliseconds until the next update, as passed to schedule()
   */
  public abstract long getNextUpdateTime();
  

  public boolean scheduleNext() {
    
    FsLog.d(LOG_TAG, this.getClass().getName() + " scheduleNext");
    // getNextUpdateTime returns a delay relative to now, not a timestamp; schedule adds the
    // current time to it.
    return scheduleNext(getNextUpdateTime());
  }
  

  public boolean scheduleNext(long time) {
    return schedule(mContext, time, mServiceType);
  }
  

  public boolean cancel() {
    return cancel(mContext);
  }
  

  public boolean isScheduled() {
    return isScheduled(mContext);
  }
  
  
  public int getServiceType() {
    return mServiceType;
  }
  
  
  /**
   * Extra key under which the service type travels; PendingIntent matching ignores extras, so it
   * does not tell one scheduled event from another.
   */
  private static final String SERVICE_TYPE = "SERVICE_TYPE"; 
  
  
  private static final Class SERVICE_CLASS = UpdaterService.class;
  

  /**
   * Sets an event to invoke updater service.
   * 
   * @param context
   * @param millisecondsBeforeNextTick Milliseconds until next update action
   * @param serviceType
   * @return true if scheduling has succeeded
   */
  public static boolean schedule(Context context, long millisecondsBeforeNextTick, int serviceType) {
    
    AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    
    Intent intent = new Intent(context, SERVICE_CLASS);
    intent.putExtra(SERVICE_TYPE, serviceType);
    
    // FLAG_CANCEL_CURRENT replaces a previously scheduled event
    PendingIntent pending = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    
    // getService with FLAG_CANCEL_CURRENT drops any existing matching PendingIntent first, so at
    // most one event exists; because extras are not compared, a call with another service type
    // replaces it too.
    if (manager != null && pending != null) {
        
      long now = Calendar.getInstance().getTimeInMillis();
      // Example: a delay of 10 ms yields a target 10 ms after the current wall-clock time; RTC
      // reads it as wall-clock time and does not wake a sleeping device.
      long targetTime = now + millisecondsBeforeNextTick;
      manager.set(AlarmManager.RTC, targetTime, pending);
      
      ApplicationSettings applicationSettings = RuntimeEngine.getApplicationSettings();
      // Storing the absolute target time lets other code read when the next update is due; this
      // call needs RuntimeEngine initialized.
      applicationSettings.setScheduledUpdateTime(targetTime);
      
      FsLog.i(LOG_TAG, "Event will be fired " + Double.toString(new TimeSpan(millisecondsBeforeNextTick).getPrecise(TimeSpanUnit.HOURS)) + " hours later.");
      return true;
    } else {
      FsLog.e(LOG_TAG, "Unable to schedule update service.");
      return false;
    }
  }
  

  /**
   * Cancels a previously scheduled event.
   * 
   * @return true if an active event's deletion has succeeded.
   */
  public static boolean cancel(Context context) {
    
    PendingIntent pending = getPendingIntent(context);
    // Cancelling the PendingIntent makes later FLAG_NO_CREATE lookups return null, so isScheduled
    // turns false afterwards.
    if (pending != null) {
      
      pending.cancel();
      FsLog.i(LOG_TAG, "Scheduled event is cancelled.");
      return true;
    } else {
      FsLog.w(LOG_TAG, "Scheduled event already completed/cancelled!");
      return false;
    }
  }
  

  /**
   * Checks if an event associated to the Updater service is set.
   * @return true if event is active.
   */
  public static boolean isScheduled(Context context) {
    
    // True only while a matching PendingIntent exists; the FLAG_NO_CREATE lookup never creates
    // one.
    return (getPendingIntent(context) != null);
  }


  private static PendingIntent getPendingIntent(Context context) {

    // No extra is set here; extras are not part of PendingIntent matching, so this finds the event
    // whatever service type it was scheduled with.
    Intent check = new Intent(context, SERVICE_CLASS);
    return PendingIntent.getService(context, 0, check, PendingIntent.FLAG_NO_CREATE);
  }
}
