/*
 * Builds the web store purchase URL by appending query parameters to a fixed base URL. The
 * subscription number comes from application settings and the device details come from
 * RuntimeEngine. Values go through encode, except the article id. MCC and MNC are left out when
 * null. The other encoded values must be non-null, because URLEncoder.encode throws on null.
 */
package com.telteno.core;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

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
		// The base URL already ends in '?', so only this first parameter has no leading '&'.
		requestUrl += "SUBSCODE="  + encode(RuntimeEngine.getApplicationSettings().getSubscriptionNumber());
		
		// Add mobile details to request
		String mcc = deviceInfo.getMobileCountryCode();
		if (mcc != null) {
			requestUrl += "&MCC=" + encode(mcc);
		}

		String mnc = deviceInfo.getMobileNetworkCode();
		if (mnc != null) {
			requestUrl += "&MNC=" + encode(mnc);
		}

		requestUrl += "&AFFILIATE_ID=" + encode(deviceInfo.getOperatorId());
		requestUrl += "&LANG_CODE=" + encode(deviceInfo.getLanguageCode());
		requestUrl += "&TYPE=" + encode(ACTION_TYPE_PURCHASE);
		// The constant holds only letters, so it is appended unencoded.
		requestUrl += "&ARTICLE_ID=" + BP_PRODUCT_PAGE_ID;
		
		return requestUrl;
	}

	private static String encode(String value) {
		// UTF-8 form encoding turns spaces into '+' and percent-escapes reserved characters such
		// as '&' and '='.
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
