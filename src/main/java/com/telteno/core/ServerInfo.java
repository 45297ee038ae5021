/*
 * Wraps one native object whose values cover validity, expiry, purchase options, service state and
 * software update details. The static initializer loads the JNI library from the FileNameProvider
 * path, so that file must exist before the class is first used. Each instance then creates its
 * native peer during field initialization, and every getter forwards mPeer to a native call.
 * Integer results are mapped to enums by ordinal, and the peer is released at most once, from
 * finalize.
 */
package com.telteno.core;

import com.telteno.common.FileNameProvider;
import com.telteno.common.FsLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ServerInfo {

	// Load the native library
	static {
		// If the file is missing, System.load throws UnsatisfiedLinkError and the class cannot be
		// initialized.
		System.load(FileNameProvider.getFsmsJniLibraryFilePath());
	}

	// native object instance
	private long mPeer = create();

	public long getNativePeer() {
		return mPeer;
	}

	public boolean isValid() {
		return getIsValid(mPeer);
	}

	public Date getExpiryDate() {
		Date expiryDate = null;
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe; it
		// parses in the default time zone.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			String dateString = getExpiryDate(mPeer);
			// A null string from native code, or text that does not match the pattern, yields a
			// null Date; parse failures are only logged.
			if (dateString != null) {
				expiryDate = dateFormat.parse(dateString);
			}
		} catch (ParseException ex) {
			FsLog.e("ServerInfo::GetExpiryDate", ex.getMessage());
		}
		
		return expiryDate;
	}

	public String getPurchaseUrl() {
		return getPurchaseUrl(mPeer);
	}

	public PurchaseMode getPurchaseMode() {
		// The native int is used as an ordinal, so PurchaseMode's declaration order must match the
		// native numbering; a value outside the range throws ArrayIndexOutOfBoundsException.
		return PurchaseMode.values()[getPurchaseMode(mPeer)];
	}

	public String getPurchaseSmsNumber() {
		return getPurchaseSmsNumber(mPeer);
	}

	public String getSubscriptionTicket() {
		return getSubscriptionTicket(mPeer);
	}

	public ServiceState getServiceState() {
		// Uses the same ordinal mapping: native 0 selects Expired and 5 selects Undefined, the
		// sixth ServiceState constant.
		return ServiceState.values()[getServiceState(mPeer)];
	}

	public boolean isDeviceChanged() {
		return getDeviceChanged(mPeer);
	}

	public boolean isSoftwareUpdateDownloaded() {
		return isSoftwareUpdateDownloaded(mPeer);
	}

	public String getSoftwareUpdatePackagePath() {
		return getSoftwareUpdatePackagePath(mPeer);
	}

	public String getSoftwareVersion() {
		return getSoftwareVersion(mPeer);
	}

	public int getSoftwareFileSize() {
		return getSoftwareFileSize(mPeer);
	}

	public boolean isSoftwareForced() {
		return getSoftwareForced(mPeer);
	}

	public boolean isNewKeyAcceptanceSuccessful() {
		return getIsNewKeyAcceptanceSuccessful(mPeer);
	}

	@Override
	protected void finalize() {
		destroy();
	}

	/**
	 * The synchronized zero check makes sure the native object is destroyed at most once, even if
	 * destroy runs again.
	 */
	private synchronized void destroy() {
		if (mPeer != 0) {
			destroy(mPeer);
			mPeer = 0;
		}
	}

	//////////////////////////
	// Native methods.
	/////////////////////////
	
	private native long create();
	
	private native void destroy(long peer);
	
	private native boolean getIsValid(long peer);
	
	private native String getExpiryDate(long peer);
	
	private native String getPurchaseUrl(long peer);
	
	private native int getPurchaseMode(long peer);
	
	private native String getPurchaseSmsNumber(long peer);
		
    private native String getSubscriptionTicket(long peer);
    
    private native int getServiceState(long peer);
    
    private native boolean getDeviceChanged(long peer);
    
    private native boolean isSoftwareUpdateDownloaded(long peer);
    
    private native String getSoftwareUpdatePackagePath(long peer);
    
    private native String getSoftwareVersion(long peer);
    
    private native int getSoftwareFileSize(long peer);
    
    private native boolean getSoftwareForced(long peer);
    
    private native boolean getIsNewKeyAcceptanceSuccessful(long peer);
}
