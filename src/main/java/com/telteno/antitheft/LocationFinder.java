package com.telteno.antitheft;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.telteno.browser.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationFinder {
	/** The m context. */
	private Context mContext;

	
	/** The m location manager. */
	private LocationManager mLocationManager;

	/** The location source. */
	private String mLocationSource;
	
	/** The Gps label. */
	private static final String GPS_LABEL = "gps";
	
	/**
	 * Instantiates a new location finder.
	 *
	 * @param context the context
	 */
	public LocationFinder(Context context) {
		mContext = context;
		mLocationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		mLocationSource = mContext.getString(R.string.NO_LOCATOR);
	}
	
	/**
	 * Method that finds out if mobile has connection or not.
	 * Based on the connection status, the correct location string is returned.
	 * @return Location description in string format.
	 */
	public String getPhoneLocation() {
		ConnectivityManager connManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = connManager.getActiveNetworkInfo();
		if(mobile != null) {
			/* Has connection. Use reverse geocoding by Android. */
			if(mobile.getState() == NetworkInfo.State.CONNECTED) {
				return getMapsLocation();
			}
		}
		/* No connection, return google maps link. */
		return getGoogleMapQueryString();
	}
	
	/**
	 * Try to fetch location of mobile via GPS or cell tower. **Does NOT account for
	 * whether the mobile has connection or not.**
	 * 
	 * @return Location of the mobile
	 */
	private Location getLocation() {
		Location lastLocation = null;
		Boolean isGpsProviderOn = Settings.System.getString(mContext
				.getContentResolver(),
				Settings.System.LOCATION_PROVIDERS_ALLOWED).contains(
				GPS_LABEL);
		if (isGpsProviderOn) {
			mLocationSource=mContext.getString(R.string.GPS_LOCATOR);
			lastLocation = mLocationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		/* Use Cell-ID instead */
		if (lastLocation == null) {
			mLocationSource=mContext.getString(R.string.CELL_TOWER_LOCATOR);
			lastLocation = mLocationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return lastLocation;
	}

	/**
	 * Get google map link that shows the mobile's location.
	 * @return String format of google maps query
	 */
	private String getGoogleMapQueryString() {
		Location lastLocation = getLocation();
		String resultSmsString = "";
		if (lastLocation == null) {
			resultSmsString = "Cannot find device location";
		} else {
			String locationString = "http://www.google.com.my/maps?hl=en&q=" + lastLocation.getLatitude()
					+ "," + lastLocation.getLongitude()
					+ "&btnG=Search&meta=&aq=f&oq=";
			resultSmsString = constructLocationSmsFormat(locationString);
		}
		return resultSmsString;
	}
	
	/**
	 * Get VISIBLE address of mobile.
	 * Return string is based on reverse-geocoding using Android API.
	 * @return Device's location in string format.
	 */
	private String getMapsLocation() {
		Location location = getLocation();
		String resultSmsString = "";
		if(location == null) {
			resultSmsString = mContext.getString(R.string.CANNOT_LOCATE_DEVICE);
		} else {
			Geocoder coder = new Geocoder(mContext, Locale.getDefault());
			List<Address> addresses = null;
			Address address = null;
			String locationString = null;
			try {
				addresses = coder.getFromLocation(location.getLatitude(),
						location.getLongitude(), 5);
				if (addresses.size() > 0) {
					address = addresses.get(0);
					locationString = address.toString();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			// Without an address, the reply gives the map link to the coordinates instead.
			resultSmsString = (locationString != null) ? constructLocationSmsFormat(locationString) : getGoogleMapQueryString();
		}
		return resultSmsString;
	}
	
	
	/**
	 * Add location source tag in front of the location string.
	 * @param locationResult
	 * @return String with SMS format tag for location source
	 */
	private String constructLocationSmsFormat(String locationResult) {
		return mLocationSource +"\n"+ locationResult;
	}
}
