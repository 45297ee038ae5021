/*
 * Collects device and SIM details. IMSI, IMEI and SIM state come from the TelephonyManager
 * obtained in the constructor, build and version fields come straight from android.os.Build, and
 * the country and network codes are cut out of the IMSI. getMspPlatform joins string resources
 * with the SDK level into one platform string, while the operator ID and language code are fixed
 * constants.
 */
package com.telteno.core;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.telteno.browser.R;

/**
 * 
 * The DeviceInformation class lets user gather information about the android device and return it
 */

public class DeviceInformation
{
    private Context mContext; 
    /**
     * Looked up once in the constructor and shared by the IMSI, IMEI and SIM state methods.
     */
    private TelephonyManager mTelephonyManager;

    /**
     * Fixed values returned as-is by getOperatorId and getLanguageCode.
     */
    final private String OPERATOR_ID = "0";
    final private String ENGLISH_LANGUAGE_CODE = "1";

    /**
     * 
     * Constructor for the class
     * 
     * @param - application context
     */
    public DeviceInformation(Context context)
    {
        mContext = context;
        mTelephonyManager =  (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE);
    }

    /**
     * 
     * Returns the IMSI of the device
     * 
     */
    public String getIMSI()
    {
        // TelephonyManager returns null when the subscriber ID is unavailable, for example with no
        // SIM, which the country and network code methods check for.
        return mTelephonyManager.getSubscriberId(); 
    }

    /**
     * 
     * Returns the IMEI of the device
     * 
     */
    public String getIMEI()
    {
        return mTelephonyManager.getDeviceId();
    }

    /**
     * 
     * Returns the Android version of the device
     * 
     */
    public static String getOperatingSystemVersion()
    {
        return Build.VERSION.RELEASE;
    }
    
    /**
     * 
     * Returns the product's name
     * 
     */
    public String getProductName()
    {
        return Build.PRODUCT;
    }
    
    /**
     * 
     * Returns the Deive's name
     * 
     */
    public String getDeviceName()
    {
        return Build.DEVICE;
    }
    
    /**
     * 
     * Returns the Deive's finger print.
     * 
     */
    public String getDeviceFingerPrint()
    {
        return Build.FINGERPRINT;
    }
    
    /**
     * 
     * Returns the device firmware version
     * 
     */
    public String getFirmwareVersion()
    {
        return Build.ID;
    }
    
    /**
     * 
     * Returns the Deive ID
     * 
     */
    public static String getDeviceId()
    {
        //replace spaces with underscore
        //eg: "Galaxy Nexus" -> "Galaxy_Nexus" 
        return Build.MODEL.replace(' ', '_');
    }

    /**
     * 
     * Returns the Mobile Country Code of the device
     * returns null if it cannot be determined
     * 
     */
    public String getMobileCountryCode()
    {
        String mcc = null;

        String imsi = getIMSI();
        if(imsi != null && imsi.length() != 0)
        {
            // The first three IMSI digits form the mobile country code, e.g. an IMSI starting
            // 310260 gives 310; an IMSI shorter than three characters would make substring throw.
            mcc = imsi.substring(0, 3);
        }
        return mcc;
    }

    /**
     * 
     * Returns the Mobile Network Code of the device 
     * returns null if it cannot be determined
     * 
     */
    public String getMobileNetworkCode()
    {
        String mnc = null;

        String imsi = getIMSI();
        if(imsi != null && imsi.length() != 0)
        {
            // The SIM operator is the country and network codes together, so its length tells a
            // three-digit network code: an IMSI starting 310410 with operator 310410 gives 410,
            // while one starting 24491 gives 91.
            String simOperator = mTelephonyManager.getSimOperator();
            mnc = imsi.substring(3, (simOperator != null && simOperator.length() == 6) ? 6 : 5);
        }
        return mnc;
    }

    /**
     * 
     * Returns the Operator ID
     * 
     */
    public String getOperatorId()
    {
        return OPERATOR_ID;
    }

    /**
     * 
     * Returns language code in ASCII format
     * e.g 1 for English 
     * 
     */
	public String getLanguageCode() 
    {
		// for now always return ENGLISH_LANGUAGE_CODE
		// e.g 1 for English
		return ENGLISH_LANGUAGE_CODE;
	}
    /**
     * 
     * Returns the SIM state of the device
     * 
     */
    public int getSimState()
    {
        // Returns one of the TelephonyManager SIM_STATE_ constants.
        return mTelephonyManager.getSimState();
    }
    
    /**
     * 
     * Returns the platform string built from the Android SDK version, to be used by the protocol stack
     * 
     */
    public String getMspPlatform()
    {
        String platform = null;
        String strSdkVersion = Integer.toString( getFrameworkSDKVersion() );
        
        // Without a context no resources can be read, so the method returns null.
        if ( mContext != null )
        {
            //prepare a platform string
            platform =      mContext.getString(R.string.ANDROID_PLATFORM_PREFIX) + strSdkVersion
                            + mContext.getString(R.string.PRODUCT) 
                            + mContext.getString(R.string.PRODUCT_TYPE) 
                            + mContext.getString(R.string.CUSTOMER_DEVICE_TYPE);
        }
        return platform;
    }
    
    /**
     * 
     * Returns Android SDK version of the device installed. 
     * 
     */
    public static int getFrameworkSDKVersion()
    {
        return android.os.Build.VERSION.SDK_INT;
    }
}
