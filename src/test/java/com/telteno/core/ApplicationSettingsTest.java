/*
 * Instrumentation tests for ApplicationSettings that check two things for each setting: the setter
 * returns true, and the matching getter then returns the value just written. setUp builds a fresh
 * instance from the test Context before every test method, and tearDown closes it afterward, so
 * each method works on its own open instance. Boolean flags are written false and then true, and
 * enum settings are cycled through their constants. Dates and ints are tried at their boundary
 * values, and strings range from empty to long. The listener list is checked by counting
 * callbacks, and a closed instance must refuse writes with a false return.
 */
package com.telteno.core;

import android.test.AndroidTestCase;

import com.telteno.core.ApplicationSettings.AutomaticUpdateType;
import com.telteno.core.ApplicationSettings.Key;
import com.telteno.core.ApplicationSettings.NetworkToUseType;
import com.telteno.core.ApplicationSettings.OnSettingChangedListener;

import java.util.Date;

/**
 * Extends AndroidTestCase so that getContext() supplies the Context the settings object is built
 * from. Each public method whose name starts with test runs as its own case, wrapped by setUp and
 * tearDown.
 */
public class ApplicationSettingsTest extends AndroidTestCase {

	/**
	 * Instance under test. It is replaced in setUp before each test, and testConstructor also
	 * reassigns it partway through, so tearDown always closes whichever instance the field holds
	 * last.
	 */
	private ApplicationSettings mApplicationSettings;
	
	@Override
	protected void setUp() throws Exception {
		// The base setUp runs first so that getContext() has a Context to hand to the constructor
		// on the next line.
		super.setUp();
		// A new instance per test means a close() done by an earlier test never carries over into
		// the next one.
		mApplicationSettings = new ApplicationSettings(getContext());
	}
	
	@Override
	protected void tearDown() throws Exception {
		// Closes the instance before the base teardown runs. In testConstructor the field already
		// points at a second, still open instance by this time, so this closes that one and never
		// calls close() twice on the first.
		mApplicationSettings.close();
		super.tearDown();
	}
	
	/**
	 * Checks the open/closed lifecycle: after close() a setter must return false and the getter
	 * must not show the refused value, while a newly constructed instance must accept writes
	 * again.
	 */
	public void testConstructor() {
		//A closed instance must reject changes
		mApplicationSettings.setNetworkToUse(NetworkToUseType.ALL_OPERATORS);
		mApplicationSettings.close();
		assertFalse(mApplicationSettings.setNetworkToUse(NetworkToUseType.OWN_OPERATOR_ONLY));
		// The value stored before close() was ALL_OPERATORS. This also requires the getter to
		// keep answering, without throwing, on a closed instance.
		assertTrue(mApplicationSettings.getNetworkToUse() != NetworkToUseType.OWN_OPERATOR_ONLY);
		
		//A new instance must accept changes again
		mApplicationSettings = new ApplicationSettings(getContext());
		// Writes a different setting first and then goes back to setNetworkToUse. This shows that
		// a fresh key and the very key refused on the closed instance both work again.
		assertTrue(mApplicationSettings.setBrowsingProtectionEnabled(true));
		assertTrue(mApplicationSettings.getBrowsingProtectionEnabled());
		assertTrue(mApplicationSettings.setNetworkToUse(NetworkToUseType.ALL_OPERATORS));
		// Comparing with == is enough here because enum constants are single instances.
		assertTrue(mApplicationSettings.getNetworkToUse() == NetworkToUseType.ALL_OPERATORS);
	}
	
	public void testAddRemoveSettingChangedListener() {
		// Null must be refused with a false return; this is checked before any real listener is
		// registered.
		assertFalse(mApplicationSettings.addSettingChangedListener(null));
		//Callback that increments value after any key is changed
		class TestOnSettingChangedListener implements OnSettingChangedListener{
			/**
			 * Counts every onSettingChanged call, whatever Key changed, so after N successful
			 * setter calls with the listener attached it should read N.
			 */
			private int mCount;
			@Override
			public void onSettingChanged(Key changedSettingKey) {
				mCount++;
			}
			
			public int getCount() {
				return mCount;
			}
		};
		
		// One listener object is used for add, the notified writes and remove, so remove is asked
		// to drop the same reference that was added.
		TestOnSettingChangedListener listener = new TestOnSettingChangedListener();
		// Adding a new, non-null listener must return true before the writes below can be counted.
		assertTrue(mApplicationSettings.addSettingChangedListener(listener));
		assertTrue(mApplicationSettings.setNetworkToUse(NetworkToUseType.OWN_OPERATOR_ONLY));
		assertTrue(mApplicationSettings.setBrowsingProtectionEnabled(true));
		// Two successful setter calls with the listener attached must give exactly 2. That means
		// one callback per successful set and none fired by the act of registering.
		assertTrue(listener.getCount() == 2);
		
		// Removing a listener that was added must return true. The two writes after it then must
		// not reach the listener, so the count stays at the 2 recorded above.
		assertTrue(mApplicationSettings.removeSettingChangedListener(listener));
		assertTrue(mApplicationSettings.setNetworkToUse(NetworkToUseType.OWN_OPERATOR_ONLY));
		assertTrue(mApplicationSettings.setBrowsingProtectionEnabled(true));
		assertTrue(listener.getCount() == 2);
	}
	
	/**
	 * Writing false first and then true shows both transitions whatever value was stored before
	 * the test; the boolean tests below follow the same order.
	 */
	public void testGetSetBrowsingProtectionEnabled() {
		// Each setter result is asserted as well, so a write that is refused fails right here
		// rather than showing up later as a wrong read.
		assertTrue(mApplicationSettings.setBrowsingProtectionEnabled(false));
		assertFalse(mApplicationSettings.getBrowsingProtectionEnabled());
		
		assertTrue(mApplicationSettings.setBrowsingProtectionEnabled(true));
		assertTrue(mApplicationSettings.getBrowsingProtectionEnabled());
	}
	
	/**
	 * Cycles through ALL_OPERATORS, OWN_OPERATOR_ONLY and NEVER in turn, so each write replaces a
	 * different earlier value and a getter stuck on an old value would fail.
	 */
	public void testGetSetAutomaticUpdateEnabled() {
		assertTrue(mApplicationSettings.setAutomaticUpdateType(AutomaticUpdateType.ALL_OPERATORS));
		assertTrue(mApplicationSettings.getAutomaticUpdateType() == AutomaticUpdateType.ALL_OPERATORS);
		assertTrue(mApplicationSettings.setAutomaticUpdateType(AutomaticUpdateType.OWN_OPERATOR_ONLY));
		assertTrue(mApplicationSettings.getAutomaticUpdateType() == AutomaticUpdateType.OWN_OPERATOR_ONLY);
		assertTrue(mApplicationSettings.setAutomaticUpdateType(AutomaticUpdateType.NEVER));
		assertTrue(mApplicationSettings.getAutomaticUpdateType() == AutomaticUpdateType.NEVER);
	}
	
	public void testGetSetUpdatePending() {
		// Same false-then-true order as the other flags; the test leaves the flag stored as true
		// when it ends.
		assertTrue(mApplicationSettings.setUpdatePending(false));
		assertFalse(mApplicationSettings.getUpdatePending());
		assertTrue(mApplicationSettings.setUpdatePending(true));
		assertTrue(mApplicationSettings.getUpdatePending());		
	}

	public void testGetSetLicenseAcceptance() {
		// The setter's true return and the getter's read-back are asserted together for each
		// value.
		assertTrue(mApplicationSettings.setLicenseAcceptance(false));
		assertFalse(mApplicationSettings.getLicenseAcceptance());
		assertTrue(mApplicationSettings.setLicenseAcceptance(true));
		assertTrue(mApplicationSettings.getLicenseAcceptance());
	}

	public void testGetSetIsShortcutCreated() {
		// The false write comes first, so a getter stuck at a default of true would fail on the
		// first read.
		assertTrue(mApplicationSettings.setIsShortcutCreated(false));
		assertFalse(mApplicationSettings.getIsShortcutCreated());
		assertTrue(mApplicationSettings.setIsShortcutCreated(true));
		assertTrue(mApplicationSettings.getIsShortcutCreated());		
	}
	
	public void testGetSetNetworkToUse() {
		// testValue is reused so that each write and its read-back compare against the same
		// constant.
		NetworkToUseType testValue = NetworkToUseType.OWN_OPERATOR_ONLY;
		assertTrue(mApplicationSettings.setNetworkToUse(testValue));
		assertTrue(mApplicationSettings.getNetworkToUse() == testValue);
		testValue = NetworkToUseType.ALL_OPERATORS;
		assertTrue(mApplicationSettings.setNetworkToUse(testValue));
		assertTrue(mApplicationSettings.getNetworkToUse() == testValue);
	}

	/**
	 * Dates are tried at the current time, at new Date(0) and at new Date(Long.MAX_VALUE).
	 * Date.equals compares the getTime() millisecond values, so the stored form must keep full
	 * millisecond precision across the whole long range.
	 */
	public void testGetSetExpiryDate() {
		Date testValue = new Date();
		assertTrue(mApplicationSettings.setExpiryDate(testValue));
		// new Date() usually carries nonzero milliseconds. For example, 1234 ms read back as 1000
		// ms would give a different getTime(), and equals would fail.
		assertTrue(mApplicationSettings.getExpiryDate().equals(testValue));
		// Date(0) is the epoch, a getTime() of zero, so a stored zero must read back as a real
		// date rather than as no value.
		Date testValue1 = new Date(0);
		assertTrue(mApplicationSettings.setExpiryDate(testValue1));
		assertTrue(mApplicationSettings.getExpiryDate().equals(testValue1));
		// Long.MAX_VALUE milliseconds is the largest instant a Date can hold, so any arithmetic on
		// the stored millisecond value would overflow and fail the equals check.
		Date testValue2 = new Date(Long.MAX_VALUE);
		assertTrue(mApplicationSettings.setExpiryDate(testValue2));
		assertTrue(mApplicationSettings.getExpiryDate().equals(testValue2));
	}

	public void testGetSetLastUpdateDate() {
		// Same three points (now, zero and Long.MAX_VALUE) with the same equals rule, applied to
		// the last update date.
		Date testValue = new Date();
		assertTrue(mApplicationSettings.setLastUpdateDate(testValue));
		assertTrue(mApplicationSettings.getLastUpdateDate().equals(testValue));
		Date testValue1 = new Date(0);
		assertTrue(mApplicationSettings.setLastUpdateDate(testValue1));
		assertTrue(mApplicationSettings.getLastUpdateDate().equals(testValue1));
		Date testValue2 = new Date(Long.MAX_VALUE);
		assertTrue(mApplicationSettings.setLastUpdateDate(testValue2));
		assertTrue(mApplicationSettings.getLastUpdateDate().equals(testValue2));
	}

	public void testGetSetScheduledUpdateTime() {
		// The scheduled update time goes through the same three dates; getScheduledUpdateTime()
		// must return non-null, since equals is called on its result.
		Date testValue = new Date();
		assertTrue(mApplicationSettings.setScheduledUpdateTime(testValue));
		assertTrue(mApplicationSettings.getScheduledUpdateTime().equals(testValue));
		Date testValue1 = new Date(0);
		assertTrue(mApplicationSettings.setScheduledUpdateTime(testValue1));
		assertTrue(mApplicationSettings.getScheduledUpdateTime().equals(testValue1));
		Date testValue2 = new Date(Long.MAX_VALUE);
		assertTrue(mApplicationSettings.setScheduledUpdateTime(testValue2));
		assertTrue(mApplicationSettings.getScheduledUpdateTime().equals(testValue2));
	}

	public void testGetSetLastVerificationTime() {
		// The last verification time also has to keep the exact millisecond value at all three
		// points.
		Date testValue = new Date();
		assertTrue(mApplicationSettings.setLastVerificationTime(testValue));
		assertTrue(mApplicationSettings.getLastVerificationTime().equals(testValue));
		Date testValue1 = new Date(0);
		assertTrue(mApplicationSettings.setLastVerificationTime(testValue1));
		assertTrue(mApplicationSettings.getLastVerificationTime().equals(testValue1));
		Date testValue2 = new Date(Long.MAX_VALUE);
		assertTrue(mApplicationSettings.setLastVerificationTime(testValue2));
		assertTrue(mApplicationSettings.getLastVerificationTime().equals(testValue2));
	}

	public void testGetSetServiceState() {
		//Check All possible types with assertTrue:
		for (ServiceState testValue: ServiceState.values()) {
			assertTrue(mApplicationSettings.setServiceState(testValue));
			assertTrue(mApplicationSettings.getServiceState() == testValue);
		}
	}

	/**
	 * The accepted range is 0 to Integer.MAX_VALUE inclusive; 0 and MAX_VALUE are the edges and
	 * 123 is an ordinary value between them.
	 */
	public void testGetSetSubscriptionWarningThreshold() {
		int testValue = 0;
		assertTrue(mApplicationSettings.setSubscriptionWarningThreshold(testValue));
		assertTrue(mApplicationSettings.getSubscriptionWarningThreshold() == testValue);
		testValue = 123; //Positive number
		assertTrue(mApplicationSettings.setSubscriptionWarningThreshold(testValue));
		assertTrue(mApplicationSettings.getSubscriptionWarningThreshold() == testValue);
		testValue = Integer.MAX_VALUE;
		assertTrue(mApplicationSettings.setSubscriptionWarningThreshold(testValue));
		assertTrue(mApplicationSettings.getSubscriptionWarningThreshold() == testValue);
		
		//Negative values are not allowed
		testValue = -123;
		// A negative value must be refused with false, and the getter must not then report it.
		// With MAX_VALUE as the last accepted write, an unchanged store would still read
		// MAX_VALUE.
		assertFalse(mApplicationSettings.setSubscriptionWarningThreshold(testValue));
		assertTrue(mApplicationSettings.getSubscriptionWarningThreshold() != testValue);
		// Integer.MIN_VALUE is the lowest edge of the negative range and must be refused just like
		// -123.
		testValue = Integer.MIN_VALUE;
		assertFalse(mApplicationSettings.setSubscriptionWarningThreshold(testValue));
		assertTrue(mApplicationSettings.getSubscriptionWarningThreshold() != testValue);
	}

	public void testGetSetSubscriptionCriticalWarningThreshold() {
		// The critical warning threshold follows the same rule: 0 through Integer.MAX_VALUE must
		// be accepted and read back exactly.
		int testValue = 0;
		assertTrue(mApplicationSettings.setSubscriptionCriticalWarningThreshold(testValue));
		assertTrue(mApplicationSettings.getSubscriptionCriticalWarningThreshold() == testValue);
		testValue = 123; //Positive number
		assertTrue(mApplicationSettings.setSubscriptionCriticalWarningThreshold(testValue));
		assertTrue(mApplicationSettings.getSubscriptionCriticalWarningThreshold() == testValue);
		testValue = Integer.MAX_VALUE;
		assertTrue(mApplicationSettings.setSubscriptionCriticalWarningThreshold(testValue));
		assertTrue(mApplicationSettings.getSubscriptionCriticalWarningThreshold() == testValue);
		
		//Negative values are not allowed
		testValue = -123;
		// Both negative values must again return false, with the getter not reporting the refused
		// number.
		assertFalse(mApplicationSettings.setSubscriptionCriticalWarningThreshold(testValue));
		assertTrue(mApplicationSettings.getSubscriptionCriticalWarningThreshold() != testValue);
		testValue = Integer.MIN_VALUE;
		assertFalse(mApplicationSettings.setSubscriptionCriticalWarningThreshold(testValue));
		assertTrue(mApplicationSettings.getSubscriptionCriticalWarningThreshold() != testValue);
	}

	public void testGetSetUpdateWarningThreshold() {
		// The update warning threshold is checked with the same five values: three accepted and
		// two refused.
		int testValue = 0;
		assertTrue(mApplicationSettings.setUpdateWarningThreshold(testValue));
		assertTrue(mApplicationSettings.getUpdateWarningThreshold() == testValue);
		testValue = 123; //Positive number
		assertTrue(mApplicationSettings.setUpdateWarningThreshold(testValue));
		assertTrue(mApplicationSettings.getUpdateWarningThreshold() == testValue);
		testValue = Integer.MAX_VALUE;
		assertTrue(mApplicationSettings.setUpdateWarningThreshold(testValue));
		assertTrue(mApplicationSettings.getUpdateWarningThreshold() == testValue);
		
		//Negative values are not allowed
		testValue = -123;
		// A refused write must not change what the getter reports, so -123 must not appear here
		// after MAX_VALUE was stored.
		assertFalse(mApplicationSettings.setUpdateWarningThreshold(testValue));
		assertTrue(mApplicationSettings.getUpdateWarningThreshold() != testValue);
		testValue = Integer.MIN_VALUE;
		assertFalse(mApplicationSettings.setUpdateWarningThreshold(testValue));
		assertTrue(mApplicationSettings.getUpdateWarningThreshold() != testValue);
	}

	public void testGetSetUpdateCriticalWarningThreshold() {
		// The update critical warning threshold has the same non-negative range as the other three
		// thresholds.
		int testValue = 0;
		assertTrue(mApplicationSettings.setUpdateCriticalWarningThreshold(testValue));
		assertTrue(mApplicationSettings.getUpdateCriticalWarningThreshold() == testValue);
		testValue = 123; //Positive number
		assertTrue(mApplicationSettings.setUpdateCriticalWarningThreshold(testValue));
		assertTrue(mApplicationSettings.getUpdateCriticalWarningThreshold() == testValue);
		testValue = Integer.MAX_VALUE;
		assertTrue(mApplicationSettings.setUpdateCriticalWarningThreshold(testValue));
		assertTrue(mApplicationSettings.getUpdateCriticalWarningThreshold() == testValue);
		
		//Negative values are not allowed
		testValue = -123;
		// -123 and then Integer.MIN_VALUE must each return false and must leave the reported value
		// different from the refused one.
		assertFalse(mApplicationSettings.setUpdateCriticalWarningThreshold(testValue));
		assertTrue(mApplicationSettings.getUpdateCriticalWarningThreshold() != testValue);
		testValue = Integer.MIN_VALUE;
		assertFalse(mApplicationSettings.setUpdateCriticalWarningThreshold(testValue));
		assertTrue(mApplicationSettings.getUpdateCriticalWarningThreshold() != testValue);
	}
	
	public void testGetSetLongSubscriptionNumber() {
		// Strings go from "" through "short" to a long value built by concatenation. The getter
		// must return a non-null String after the empty write, because equals is called on its
		// result.
		String testValue = "";
		assertTrue(mApplicationSettings.setLongSubscriptionNumber(testValue));
		assertTrue(mApplicationSettings.getLongSubscriptionNumber().equals(testValue));
		testValue = "short";
		assertTrue(mApplicationSettings.setLongSubscriptionNumber(testValue));
		assertTrue(mApplicationSettings.getLongSubscriptionNumber().equals(testValue));
		//length > 400 chars
		testValue = "looooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg "
		+ "looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg "
		+ "looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg "
		+ "looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggg";
		// The long value must come back whole, so any length cap below its size, and any trimming
		// or truncation, fails this check.
		assertTrue(mApplicationSettings.setLongSubscriptionNumber(testValue));
		assertTrue(mApplicationSettings.getLongSubscriptionNumber().equals(testValue));
		
	}
	
	public void testGetSetSubscriptionNumber() {
		// The subscription number uses the same empty, short and long steps, and equals requires
		// the exact characters back.
		String testValue = "";
		assertTrue(mApplicationSettings.setSubscriptionNumber(testValue));
		assertTrue(mApplicationSettings.getSubscriptionNumber().equals(testValue));
		testValue = "short";
		assertTrue(mApplicationSettings.setSubscriptionNumber(testValue));
		assertTrue(mApplicationSettings.getSubscriptionNumber().equals(testValue));
		//length > 400 chars
		testValue = "looooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg "
		+ "looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg "
		+ "looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg "
		+ "looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggg";
		assertTrue(mApplicationSettings.setSubscriptionNumber(testValue));
		assertTrue(mApplicationSettings.getSubscriptionNumber().equals(testValue));
	}
	
	public void testGetSetDatabaseKey() {
		// Database key strings go through the same three writes; the empty string must read back
		// as empty, not as null.
		String testValue = "";
		assertTrue(mApplicationSettings.setDatabaseKey(testValue));
		assertTrue(mApplicationSettings.getDatabaseKey().equals(testValue));
		testValue = "short";
		assertTrue(mApplicationSettings.setDatabaseKey(testValue));
		assertTrue(mApplicationSettings.getDatabaseKey().equals(testValue));
		//length > 400 chars
		testValue = "looooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg "
		+ "looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg "
		+ "looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg "
		+ "looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggg";
		assertTrue(mApplicationSettings.setDatabaseKey(testValue));
		assertTrue(mApplicationSettings.getDatabaseKey().equals(testValue));
	}

	public void testGetSetPurchaseUrl() {
		// The purchase URL is stored as plain text here: "short" is not a URL and must still be
		// accepted, so no format check may reject it.
		String testValue = "";
		assertTrue(mApplicationSettings.setPurchaseUrl(testValue));
		assertTrue(mApplicationSettings.getPurchaseUrl().equals(testValue));
		testValue = "short";
		assertTrue(mApplicationSettings.setPurchaseUrl(testValue));
		assertTrue(mApplicationSettings.getPurchaseUrl().equals(testValue));
		//length > 400 chars
		testValue = "looooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg "
		+ "looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg "
		+ "looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg "
		+ "looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggg";
		assertTrue(mApplicationSettings.setPurchaseUrl(testValue));
		assertTrue(mApplicationSettings.getPurchaseUrl().equals(testValue));
	}

	public void testGetSetPurchaseMode() {
		// Loops over every PurchaseMode constant. Unlike the assertTrue(==) form used elsewhere,
		// assertEquals reports the expected and actual values when it fails.
		for(PurchaseMode testValue : PurchaseMode.values()) {
			assertTrue(mApplicationSettings.setPurchaseMode(testValue));
			assertEquals(testValue, mApplicationSettings.getPurchaseMode());
		}
	}
	
	public void testGetSetActivationFileUpdateServerAddress() {
		// Values that are not addresses, such as "" and "short", must be accepted, so the setter
		// may not validate the format.
		String testValue = "";
		assertTrue(mApplicationSettings.setActivationFileUpdateServerAddress(testValue));
		assertTrue(mApplicationSettings.getActivationFileUpdateServerAddress().equals(testValue));
		testValue = "short";
		assertTrue(mApplicationSettings.setActivationFileUpdateServerAddress(testValue));
		assertTrue(mApplicationSettings.getActivationFileUpdateServerAddress().equals(testValue));
		//length > 400 chars
		testValue = "looooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg "
		+ "looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg "
		+ "looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg "
		+ "looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggg";
		assertTrue(mApplicationSettings.setActivationFileUpdateServerAddress(testValue));
		assertTrue(mApplicationSettings.getActivationFileUpdateServerAddress().equals(testValue));
	}

	public void testGetSetActivationSmsServerAddress() {
		// Same three-step string pattern for the SMS server address, with each setter result
		// checked before the read-back.
		String testValue = "";
		assertTrue(mApplicationSettings.setActivationSmsServerAddress(testValue));
		assertTrue(mApplicationSettings.getActivationSmsServerAddress().equals(testValue));
		testValue = "short";
		assertTrue(mApplicationSettings.setActivationSmsServerAddress(testValue));
		assertTrue(mApplicationSettings.getActivationSmsServerAddress().equals(testValue));
		//length > 400 chars
		testValue = "looooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg "
		+ "looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg "
		+ "looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg "
		+ "looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggg";
		assertTrue(mApplicationSettings.setActivationSmsServerAddress(testValue));
		assertTrue(mApplicationSettings.getActivationSmsServerAddress().equals(testValue));
	}

	public void testGetSetSoftwareUpdatePackagePath() {
		// The package path is accepted as any string, including empty, and must read back
		// character for character.
		String testValue = "";
		assertTrue(mApplicationSettings.setSoftwareUpdatePackagePath(testValue));
		assertTrue(mApplicationSettings.getSoftwareUpdatePackagePath().equals(testValue));
		testValue = "short";
		assertTrue(mApplicationSettings.setSoftwareUpdatePackagePath(testValue));
		assertTrue(mApplicationSettings.getSoftwareUpdatePackagePath().equals(testValue));
		//length > 400 chars
		testValue = "looooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg "
		+ "looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg "
		+ "looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg "
		+ "looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggg";
		assertTrue(mApplicationSettings.setSoftwareUpdatePackagePath(testValue));
		assertTrue(mApplicationSettings.getSoftwareUpdatePackagePath().equals(testValue));
	}

	public void testGetSetSoftwareUpdateFileVersion() {
		// The file version is stored as a String, so "short" and the long text must be accepted
		// without being parsed as a version.
		String testValue = "";
		assertTrue(mApplicationSettings.setSoftwareUpdateFileVersion(testValue));
		assertTrue(mApplicationSettings.getSoftwareUpdateFileVersion().equals(testValue));
		testValue = "short";
		assertTrue(mApplicationSettings.setSoftwareUpdateFileVersion(testValue));
		assertTrue(mApplicationSettings.getSoftwareUpdateFileVersion().equals(testValue));
		//length > 400 chars
		testValue = "looooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg "
		+ "looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg "
		+ "looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg "
		+ "looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggg";
		assertTrue(mApplicationSettings.setSoftwareUpdateFileVersion(testValue));
		assertTrue(mApplicationSettings.getSoftwareUpdateFileVersion().equals(testValue));
	}

	public void testGetSetShortcutLabelName() {
		// The shortcut label name must keep its full length and exact content across the write and
		// the read.
		String testValue = "";
		assertTrue(mApplicationSettings.setShortcutLabelName(testValue));
		assertTrue(mApplicationSettings.getShortcutLabelName().equals(testValue));
		testValue = "short";
		assertTrue(mApplicationSettings.setShortcutLabelName(testValue));
		assertTrue(mApplicationSettings.getShortcutLabelName().equals(testValue));
		//length > 400 chars
		testValue = "looooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg "
		+ "looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg "
		+ "looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg "
		+ "looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggg";
		assertTrue(mApplicationSettings.setShortcutLabelName(testValue));
		assertTrue(mApplicationSettings.getShortcutLabelName().equals(testValue));
	}

	public void testGetSetShortcutLabelNameLocale() {
		// The locale is stored as an arbitrary String; "short" and the long value must be accepted
		// without being checked against real locale codes.
		String testValue = "";
		assertTrue(mApplicationSettings.setShortcutLabelNameLocale(testValue));
		assertTrue(mApplicationSettings.getShortcutLabelNameLocale().equals(testValue));
		testValue = "short";
		assertTrue(mApplicationSettings.setShortcutLabelNameLocale(testValue));
		assertTrue(mApplicationSettings.getShortcutLabelNameLocale().equals(testValue));
		//length > 400 chars
		testValue = "looooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg "
		+ "looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg "
		+ "looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg "
		+ "looooooonnnnngggggggg looooooonnnnngggggglooooooonnnnngggggggg looooooonnnnngggggggg looooooonnnnngggggg";
		assertTrue(mApplicationSettings.setShortcutLabelNameLocale(testValue));
		assertTrue(mApplicationSettings.getShortcutLabelNameLocale().equals(testValue));
	}
}
