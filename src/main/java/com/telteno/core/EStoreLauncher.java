package com.telteno.core;

public class EStoreLauncher {
	
	// ASKNET service url
	private static final String ASKNET_URL				 				= "https://estore.example/cgi-bin/addcart?";

	// Parameter name and values
	private static final String BP_PRODUCT_PAGE_ID 						= "FSBP";
	private static final String ACTION_TYPE_PURCHASE    				= "PURC";

	public static String constructAsknetPurchaseRequestString() {
		String requestUrl;

		DeviceInformation deviceInfo = RuntimeEngine.getDeviceInformation();

		// Build request url
		requestUrl = ASKNET_URL;
		requestUrl += "ARTICLE_ID=" + BP_PRODUCT_PAGE_ID;
		requestUrl += "&SUBSCODE="  + RuntimeEngine.getApplicationSettings().getSubscriptionNumber();
		
		// Add mobile details to request
		String mcc = deviceInfo.getMobileCountryCode();
		if (mcc != null) {
			requestUrl += "&MCC=" + mcc;
		}

		String mnc = deviceInfo.getMobileNetworkCode();
		if (mnc != null) {
			requestUrl += "&MNC=" + mnc;
		}

		requestUrl += "&AFFILIATE_ID=" + deviceInfo.getOperatorId();
		requestUrl += "&LANG_CODE=" + deviceInfo.getLanguageCode();
		requestUrl += "&TYPE=" + ACTION_TYPE_PURCHASE;
		
		return requestUrl;
	}
}
