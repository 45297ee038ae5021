/*
 * Exercises the static scheduling calls of UpdateScheduler against the system AlarmManager and
 * PendingIntent registry. Because PendingIntents outlive a test process, setUp and tearDown both
 * look up any PendingIntent for UpdaterService and cancel it, so every test starts unscheduled and
 * leaves nothing behind. RuntimeEngine is initialized first because schedule stores the target
 * time in its settings.
 */
package com.telteno.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.test.AndroidTestCase;

public class UpdateSchedulerTest extends AndroidTestCase {
  
  /**
   * Must name the same service class as UpdateScheduler, or the cleanup lookups would not match
   * the scheduled PendingIntent.
   */
  private static final Class mServiceClass = UpdaterService.class;
  
  
  @Override
  protected void setUp() throws Exception {

    Context context = this.getContext();
    
    RuntimeEngine.initialize(context);
    
    // Ensure that no previous intents exist from previous test runs
    PendingIntent pending = PendingIntent.getService(context, 0, new Intent(context, mServiceClass), PendingIntent.FLAG_NO_CREATE);
    if (pending != null) {
      pending.cancel();
    }
  }


  @Override
  protected void tearDown() throws Exception {
    RuntimeEngine.uninitialize();
    
    // Ensure that possible tests do not create runtime artifacts
    PendingIntent pending = PendingIntent.getService(getContext(), 0, new Intent(getContext(), mServiceClass), PendingIntent.FLAG_NO_CREATE);
    if (pending != null) {
      pending.cancel();
    }
  }

  
  public void testSchedule() {
    
    // Relies on the cleanup in setUp; a leftover event from an earlier run would fail this first
    // check.
    assertFalse("Updater service was scheduled?!", UpdateScheduler.isScheduled(getContext()));
    
    assertTrue("Failed to set updater service schedule!", UpdateScheduler.schedule(getContext(), 10, 2));
    
    assertTrue("Updater service not scheduled!", UpdateScheduler.isScheduled(getContext()));
  }

  
  public void testCancelSchedule() {
    
    assertFalse("Updater service was scheduled?!", UpdateScheduler.isScheduled(getContext()));
    
    assertTrue("Failed to set updater service schedule!", UpdateScheduler.schedule(getContext(), 10, 2));
    
    assertTrue("Updater service not scheduled!", UpdateScheduler.isScheduled(getContext()));
    
    // cancel returns true only because the previous schedule left a matching PendingIntent to
    // cancel.
    assertTrue("Failed to cancel scheduled updater service!", UpdateScheduler.cancel(getContext()));
    
    assertFalse("Updater service is still scheduled!", UpdateScheduler.isScheduled(getContext()));
  }

  
  public void testOverwriteSchedule() {
    
    assertFalse("Updater service was scheduled?!", UpdateScheduler.isScheduled(getContext()));
    
    assertTrue("Failed to set updater service schedule!", UpdateScheduler.schedule(getContext(), 10, 2));
    
    assertTrue("Updater service not scheduled!", UpdateScheduler.isScheduled(getContext()));
    
    // This should not cancel the running schedule, but set a new one with longer time span to wait
    assertTrue("Failed to set again updater schedule!", UpdateScheduler.schedule(getContext(), 20, 2));
    
    // Still scheduled because FLAG_CANCEL_CURRENT cancels the old PendingIntent but schedule
    // creates a new one right after.
    assertTrue("Updater service was cancelled?!", UpdateScheduler.isScheduled(getContext()));
  }

  
  public void testSchedulerKeepsItsServiceType() {
    UpdateScheduler updates = new AutomaticUpdateScheduler(getContext());
    new SubscriptionCheckScheduler(getContext());
    assertTrue(updates.scheduleNext(10));
    AlarmManager alarms = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
    Intent scheduled = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
    assertEquals(UpdaterService.ServiceType.AUTOMATIC_UPDATE, scheduled.getIntExtra("SERVICE_TYPE", 0));
  }


  public void testCancelUnscheduled() {
    assertFalse("Updater service was scheduled?!", UpdateScheduler.isScheduled(getContext()));
    
    // With no matching PendingIntent, cancel takes its warning branch and returns false without
    // creating anything.
    assertFalse("Cancelling unscheduled updater service was successful?!", UpdateScheduler.cancel(getContext()));
    
    assertFalse("Updater service became scheduled?!", UpdateScheduler.isScheduled(getContext()));
  }
}
