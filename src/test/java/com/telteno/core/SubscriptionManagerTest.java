/*
 * Checks how SubscriptionManager turns the service state and expiry date held in
 * ApplicationSettings into a status, an activation flag and an ExpirationInfo. setUp initializes
 * RuntimeEngine and takes both objects from it, so each test writes settings and then reads them
 * back through the manager that shares them. tearDown uninitializes the engine after each test.
 * Warning thresholds are fixed in setUp, and every expiry date is built relative to mNow, which is
 * captured once per test.
 */
package com.telteno.core;

import android.test.AndroidTestCase;

import com.telteno.common.DateUtils;
import com.telteno.common.TimeSpan;

import java.util.Date;

public class SubscriptionManagerTest extends AndroidTestCase {
  /**
   * Both fields come from RuntimeEngine in setUp rather than being constructed here, so the
   * manager reads the same settings instance that the tests write.
   */
  SubscriptionManager mSubscriptionManager;
  ApplicationSettings mApplicationSettings;
  /**
   * Taken at the end of setUp; expiry dates are offsets from this moment, not from the moment an
   * assertion runs.
   */
  Date mNow;
  
  
  public void testGetSubscriptionStatus() {
    // Undefined here only because setUp stores it before each test.
    assertEquals(ServiceState.Undefined, mSubscriptionManager.getSubscriptionStatus());
    
    mApplicationSettings.setServiceState(ServiceState.Valid);
    assertEquals(ServiceState.Valid, mSubscriptionManager.getSubscriptionStatus());
   
    mApplicationSettings.setServiceState(ServiceState.Expired); 
    assertEquals(ServiceState.Expired, mSubscriptionManager.getSubscriptionStatus());
  }
  
  
  public void testIsActivated() {
    mApplicationSettings.setServiceState(ServiceState.Subscribed);
    assertTrue (mSubscriptionManager.isActivated());
    
    mApplicationSettings.setServiceState(ServiceState.Undefined);
    assertFalse(mSubscriptionManager.isActivated());
    
    mApplicationSettings.setServiceState(ServiceState.Expired);
    // An expired subscription still counts as activated; of the states tried, only Undefined
    // yields false.
    assertTrue (mSubscriptionManager.isActivated());
  }
  
  
  public void testGetExpirationInfoSubscribed() {
    mApplicationSettings.setServiceState(ServiceState.Subscribed);
  
    // Subscription is valid
    Date date = DateUtils.add(mNow, new TimeSpan(86400000, 100));
    // 86400000 is one day in milliseconds; with an offset of 100 the expiry lies far past both
    // thresholds from setUp, so the test expects Valid, and the date must come back unchanged.
    mApplicationSettings.setExpiryDate(date);
    
    ExpirationInfo expirationInfo = mSubscriptionManager.getExpirationInfo();
    assertEquals(ExpirationInfo.Status.Valid, expirationInfo.getStatus());
    assertEquals(date.getTime(), expirationInfo.getDate().getTime());
  }
  
  
  public void testGetExpirationInfoExpired() {
    mApplicationSettings.setServiceState(ServiceState.Expired);
    
    // Subscription is expired
    Date date = DateUtils.subtract(mNow, new TimeSpan(86400000, 1));
    mApplicationSettings.setExpiryDate(date);
    
    ExpirationInfo expirationInfo = mSubscriptionManager.getExpirationInfo();
    assertEquals(ExpirationInfo.Status.Expired, expirationInfo.getStatus());
    assertEquals(date.getTime(), expirationInfo.getDate().getTime());
    
    // A valid service state with a past expiry date is still expired
    mApplicationSettings.setServiceState(ServiceState.Valid);
    date = DateUtils.subtract(mNow, new TimeSpan(86400000, 1));
    mApplicationSettings.setExpiryDate(date);
    
    expirationInfo = mSubscriptionManager.getExpirationInfo();
    assertEquals(ExpirationInfo.Status.Expired, expirationInfo.getStatus());
    assertEquals(date.getTime(), expirationInfo.getDate().getTime());
    
    // And an expired service state with a future expiry date is expired too
    mApplicationSettings.setServiceState(ServiceState.Expired);
    date = DateUtils.add(mNow, new TimeSpan(86400000, 100));
    mApplicationSettings.setExpiryDate(date);
    
    expirationInfo = mSubscriptionManager.getExpirationInfo();
    assertEquals(ExpirationInfo.Status.Expired, expirationInfo.getStatus());
    assertEquals(date.getTime(), expirationInfo.getDate().getTime());
    
    mApplicationSettings.setServiceState(ServiceState.Valid);
    // mNow was taken in setUp, so by the time getExpirationInfo runs the clock has moved on and an
    // expiry exactly at mNow is already in the past; the test expects Expired at this boundary.
    mApplicationSettings.setExpiryDate(mNow);
    
    expirationInfo = mSubscriptionManager.getExpirationInfo();
    assertEquals(ExpirationInfo.Status.Expired, expirationInfo.getStatus());
  }
  
  
  public void testGetExpirationInfoExpiresSoon() {
    mApplicationSettings.setServiceState(ServiceState.Valid);
    
    // An offset of 20 lies between the critical value (10) and the warning value (30) from setUp,
    // which the test expects to give ExpiresSoon.
    Date date = DateUtils.add(mNow, new TimeSpan(86400000, 20));
    mApplicationSettings.setExpiryDate(date);
    
    ExpirationInfo expirationInfo = mSubscriptionManager.getExpirationInfo();
    assertEquals(ExpirationInfo.Status.ExpiresSoon, expirationInfo.getStatus());
    
    mApplicationSettings.setServiceState(ServiceState.Valid);
    // The same distance in the past must give Expired, so the check has to look at which side of
    // now the date falls on, not just at how far away it is.
    date = DateUtils.subtract(mNow, new TimeSpan(86400000, 20));
    mApplicationSettings.setExpiryDate(date);
        
    expirationInfo = mSubscriptionManager.getExpirationInfo();
    assertEquals(ExpirationInfo.Status.Expired, expirationInfo.getStatus());
  }
  
  
  public void testGetExpirationInfoExpiresVerySoon() {
    mApplicationSettings.setServiceState(ServiceState.Valid);

    // An offset of 3 lies under the critical value of 10 from setUp, the case the test expects to
    // be ExpiresVerySoon.
    Date date = DateUtils.add(mNow, new TimeSpan(86400000, 3));
    mApplicationSettings.setExpiryDate(date);
    
    ExpirationInfo expirationInfo = mSubscriptionManager.getExpirationInfo();
    assertEquals(ExpirationInfo.Status.ExpiresVerySoon, expirationInfo.getStatus());
    
    mApplicationSettings.setServiceState(ServiceState.Valid);
    date = DateUtils.subtract(mNow, new TimeSpan(86400000, 3));
    mApplicationSettings.setExpiryDate(date);
        
    expirationInfo = mSubscriptionManager.getExpirationInfo();
    assertEquals(ExpirationInfo.Status.Expired, expirationInfo.getStatus());
  }
  
  
  @Override
  protected void setUp() throws Exception {
    super.setUp();
    RuntimeEngine.initialize(this.getContext());
    mSubscriptionManager  = RuntimeEngine.getSubscriptionManager();
    mApplicationSettings  = RuntimeEngine.getApplicationSettings();
    
    int days = 10;
    // The expiry tests rely on these two values: their offsets of 3, 20 and 100 sit below 10,
    // between 10 and 30, and above 30.
    mApplicationSettings.setSubscriptionCriticalWarningThreshold(days);
    days = 30;
    mApplicationSettings.setSubscriptionWarningThreshold(days);
    
    mApplicationSettings.setServiceState(ServiceState.Undefined);
    
    mNow = new Date();
  }
  
  
  @Override
  protected void tearDown() throws Exception {
    // Pairs with the initialize call in setUp, so each test starts from its own
    // RuntimeEngine.initialize.
    RuntimeEngine.uninitialize();
    super.tearDown();
  }
}
