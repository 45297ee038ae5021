package com.telteno.core;

import java.util.Date;

/**
 * ExpirationInfo class provides information for subscription 
 * expiration time.
 */

public class ExpirationInfo {

	/// Possible expiry status enumerations. 
	public enum Status {

		/// Product has not been activated, thus, expiration status is not known.
		NotActivated,		
		
		/// Subscription is valid.
		Valid,				
		
		/// Subscription expiration will happen soon. Note: also expiration date may exist.
		ExpiresSoon,		

		/// Subscription expiration will happen very soon. Note: also expiration date may exist.
		ExpiresVerySoon,	
		
		/// Subscription has been already expired. Note: also expiration date may exist.
		Expired,			
		
		/// Expiration status is not defined. 
		Undefined			
	
	};
	
	// Field of this class.
	private Date   mExpiryDate;
	private Status mExpiryStatus;
	
	/** 
	 * Initialize ExpirationInfo class.
	 */
	public ExpirationInfo(Status status, Date date) {

		setStatus(status);
		setDate(date);
	}
	
	/** 
	 * Initialize ExpirationInfo class.
	 */
	public ExpirationInfo() {
		
		setStatus(Status.Undefined);
		setDate(null);
	}
	
	/**
	 * Sets expiration date.
	 */
	public void setDate(Date date) {
		
		if (date == null) {
			mExpiryDate = date;
		} else {
			mExpiryDate = (Date)date.clone();
		}

	}

	/**
	 * Sets expiration status.
	 */	
	public void setStatus(Status status) {
		
		mExpiryStatus = status;
	}	
	
	/**
	 * Returns expiration date.
	 */
	public Date getDate() {
		return mExpiryDate;
	}
	
	/**
	 * Returns expiration status.
	 */	
	public Status getStatus() {
		return mExpiryStatus;
	}
}
