/*
 * Holds ten device and client descriptor strings in a native object and gives Java access to them
 * through the handle mPeer. Loading the class loads the JNI library. The constructor validates all
 * values, creates the native object and fills it in one call, and every getter and setter then
 * forwards mPeer to its native counterpart. Setters validate before calling native code and turn a
 * false native result into RuntimeException, and the native object is released only from finalize.
 */
package com.telteno.core;

import com.telteno.common.FileNameProvider;

/**
 * This class implements an Android Java language version of FSMS module so-called ClientInfo.
 * Information in Java object of this class is used in inter-module communication between Java and
 * native code to provide information about device, firmware and other assisting parameters to the
 * modules. You would rarely need to use this class.
 */
public class ClientInfo {
    /**
     * Messages for the three failure cases: a native call that failed, an over-long value and a
     * null value.
     */
    private static final String OPERATION_FAILED = "Operation failed.";

    private static final String PARAMETER_LENGTH_TOO_LONG = "Maximum parameter length exceeded.";

    private static final String NULL_PARAMETER = "Parameters cannot be null.";

    /**
     * Limit on String.length(), counted in UTF-16 code units: exactly 50 passes and 51 throws
     * IllegalArgumentException.
     */
    public static final int MAX_PARAMETER_LENGTH = 50;

    /**
     * Handle to the native object returned by create; 0 means there is none, either because
     * creation failed or because destroy already ran.
     */
    private long mPeer;

    // Load client-side module library file for interoperability between Java
    // portion of code and native code.
    static {
        // Runs once when the class is initialised, before any native method can be called; if the
        // library cannot be loaded, class initialisation fails.
        System.load(FileNameProvider.getFsmsJniLibraryFilePath());
    }

    /**
     * All ten values are checked before any native allocation, so invalid input throws
     * IllegalArgumentException without creating a native object.
     */
    public ClientInfo(
            String imei,
            String imsi,
            String platform,
            String osVersion,
            String vendor,
            String device,
            String firmwareVersion,
            String locale,
            String softwareVersion,
            String clientType) {
     
        // Packed into an array only so that verifyParameters can check them in one pass.
        final String[] parameters = {
                imei,
                imsi,
                platform,
                osVersion,
                vendor,
                device,
                firmwareVersion,
                locale,
                softwareVersion,
                clientType
        };

        verifyParameters(parameters);
        mPeer = create();

        // A zero handle from create is reported as OutOfMemoryError.
        if (0 == mPeer) {
            throw new OutOfMemoryError();
        }
        
        // mPeer already holds the created handle when this exception is thrown.
        if (!setAllParams(
            mPeer,
            imei,
            imsi,
            platform,
            osVersion,
            vendor,
            device,
            firmwareVersion,
            locale,
            softwareVersion,
            clientType)) {
          
            throw new RuntimeException(OPERATION_FAILED); 
        }
    }

    // This method is needed here for interoperability between Java and native
    // code. It should not
    // be used otherwise. This method returns object pointer in native code.
    // Java object is used as
    // a wrapper to this pointer. In other words Java object serves here as
    // native object pointer.
    public long getNativePeer() {
        // Returns 0 once finalize has destroyed the native object.
        return mPeer;
    }

    /**
     * Get device IMEI number.
     * @return IMEI number as a string.
     */
    public String getImei() {
        // Each getter passes the current handle straight to the native overload of the same name;
        // nothing is cached on the Java side.
        return getImei(mPeer);
    }

    /**
     * Set device IMEI number.
     * @param imei String representation of IMEI number to be used with this device.
     * @exception IllegalArgumentException - thrown if one or several parameters are either NULL or exceed maximum length of 50 characters 
     * @exception RuntimeException - thrown if call to native code failed
     */
    public void setImei(String imei) {
        // Each setter wraps its single value in an array so verifyParameters can be reused, which
        // keeps the null and length rules identical to the constructor's.
        final String[] parameters = {
                imei
        };
        
        verifyParameters(parameters);
        
        // A false native result becomes RuntimeException; values that fail validation never reach
        // native code.
        if (!setImei(
            mPeer,
            imei)) {
                    
          throw new RuntimeException(OPERATION_FAILED);
        }
    }

    /**
     * Get device IMSI number.
     * @return IMSI number as a string.
     */
    public String getImsi() {
        return getImsi(mPeer);
    }

    /**
     * Set device IMSI number.
     * @param imsi String representation of IMSI number to be used with this device.
     * @exception IllegalArgumentException - thrown if one or several parameters are either NULL or exceed maximum length of 50 characters 
     * @exception RuntimeException - thrown if call to native code failed
     */
    public void setImsi(String imsi) {
        final String[] parameters = {
                imsi
        };
        
        verifyParameters(parameters);
        
        if (!setImsi(
            mPeer,
            imsi)) {
                    
          throw new RuntimeException(OPERATION_FAILED);
        }
    }

    /**
     * Get platform information.
     * @return Platform information as a string.
     */
    public String getPlatform() {
        return getPlatform(mPeer);
    }

    /**
     * Set platform information.
     * @param platform String representation of operating system installed on this device.
     * @exception IllegalArgumentException - thrown if one or several parameters are either NULL or exceed maximum length of 50 characters 
     * @exception RuntimeException - thrown if call to native code failed
     */
    public void setPlatform(String platform) {
        final String[] parameters = {
                platform
        };
        
        verifyParameters(parameters);
        
        if (!setPlatform(
            mPeer,
            platform)) {
                    
          throw new RuntimeException(OPERATION_FAILED);
        }
    }

    /**
     * Get Operating System version information.
     * @return Operating System version information as a string.
     */
    public String getOsVersion() {
        return getOsVersion(mPeer);
    }

    /**
     * Set Operating System version information.
     * @param osVersion String representation of operating system version installed on this device.
     * @exception IllegalArgumentException - thrown if one or several parameters are either NULL or exceed maximum length of 50 characters 
     * @exception RuntimeException - thrown if call to native code failed
     */
    public void setOsVersion(String osVersion) {
        final String[] parameters = {
                osVersion
        };
        
        verifyParameters(parameters);
        
        if (!setOsVersion(
            mPeer,
            osVersion)) {
                    
          throw new RuntimeException(OPERATION_FAILED);
        }
    }

    /**
     * Get device vendor information.
     * @return Device vendor information as a string.
     */
    public String getVendor() {
        return getVendor(mPeer);
    }

    /**
     * Set device vendor information.
     * @param vendor String representation of vendor information for this device.
     * @exception IllegalArgumentException - thrown if one or several parameters are either NULL or exceed maximum length of 50 characters 
     * @exception RuntimeException - thrown if call to native code failed
     */
    public void setVendor(String vendor) {
        final String[] parameters = {
                vendor
        };
        
        verifyParameters(parameters);
        
        if (!setVendor(
            mPeer,
            vendor)) {
                    
          throw new RuntimeException(OPERATION_FAILED);
        }
    }

    /**
     * Get device type information.
     * @return Device type information as a string.
     */
    public String getDevice() {
        return getDevice(mPeer);
    }

    /**
     * Set device type information.
     * @param device String representation of information about this device.
     * @exception IllegalArgumentException - thrown if one or several parameters are either NULL or exceed maximum length of 50 characters 
     * @exception RuntimeException - thrown if call to native code failed
     */
    public void setDevice(String device) {
        final String[] parameters = {
                device
        };
        
        verifyParameters(parameters);
        
        if (!setDevice(
            mPeer,
            device)) {
                    
          throw new RuntimeException(OPERATION_FAILED);
        }
    }

    /**
     * Get device firmware version information.
     * @return Device firmware version information as a string.
     */
    public String getFirmwareVersion() {
        return getFirmwareVersion(mPeer);
    }

    /**
     * Set device firmware version information.
     * @param firmwareVersion String representation of firmware information for this device.
     * @exception IllegalArgumentException - thrown if one or several parameters are either NULL or exceed maximum length of 50 characters 
     * @exception RuntimeException - thrown if call to native code failed
     */
    public void setFirmwareVersion(String firmwareVersion) {
        final String[] parameters = {
                firmwareVersion
        };
        
        verifyParameters(parameters);
        
        if (!setFirmwareVersion(
            mPeer, 
            firmwareVersion)) {
                    
          throw new RuntimeException(OPERATION_FAILED);
        }
    }

    /**
     * Get information about device localization settings.
     * @return Information about device localization settings as a string.
     */
    public String getLocale() {
        return getLocale(mPeer);
    }

    /**
     * Set information about device localization settings.
     * @param locale String representation of device localization information.
     * @exception IllegalArgumentException - thrown if one or several parameters are either NULL or exceed maximum length of 50 characters 
     * @exception RuntimeException - thrown if call to native code failed
     */
    public void setLocale(String locale) {
        final String[] parameters = {
                locale
        };
        
        verifyParameters(parameters);
        
        if (!setLocale(
            mPeer, 
            locale)) {
             
                    
          throw new RuntimeException(OPERATION_FAILED);
        }
    }

    /**
     * Get device software version information.
     * @return Device software version information as a string. 
     */
    public String getSoftwareVersion() {
        return getSoftwareVersion(mPeer);
    }

    /**
     * Set device software version information.
     * @param softwareVersion String representation of software version running at this device
     * @exception IllegalArgumentException - thrown if one or several parameters are either NULL or exceed maximum length of 50 characters 
     * @exception RuntimeException - thrown if call to native code failed
     */
    public void setSoftwareVersion(String softwareVersion) {
        
        final String[] parameters = {
                softwareVersion
        };
        
        verifyParameters(parameters);
        
        if (!setSoftwareVersion(
            mPeer, 
            softwareVersion)) {
                    
          throw new RuntimeException(OPERATION_FAILED);
        }
    }

    /**
     * Get device client type information.
     * @return Device client type information as a string.
     */
    public String getClientType() {
        return getClientType(mPeer);
    }

    /**
     * Set device client type information.
     * @param clientType String representation of device client type information.
     * @exception IllegalArgumentException - thrown if one or several parameters are either NULL or exceed maximum length of 50 characters 
     * @exception RuntimeException - thrown if call to native code failed
     */
    public void setClientType(String clientType) {
        final String[] parameters = {
                clientType
        };
        
        verifyParameters(parameters);
        
        // Same order as every other setter: validate, call native, throw on false.
        if (!setClientType(
            mPeer, 
            clientType)) { 
        
            
          throw new RuntimeException(OPERATION_FAILED);
        }
    }

    /**
     * The native object lives until the garbage collector finalizes this wrapper; this is the only
     * place it is released.
     */
    @Override
    protected void finalize() {
        destroy();
    }

    /**
     * Being synchronized and zeroing mPeer together make a second call a no-op, so the native
     * object is destroyed at most once.
     */
    private synchronized void destroy() {
        if (0 != mPeer) {
            destroy(mPeer);
            mPeer = 0;
        }
    }

    /**
     * The null check runs first because the length check calls length() on each element; for
     * example, an array holding "abc" and null fails with the null message and never with a
     * NullPointerException.
     */
    private void verifyParameters(final String[] parameters) {
    
        if (!verifyParametersNonNull(parameters)) {
            throw new IllegalArgumentException(NULL_PARAMETER);
        }
        
        if (!verifyParametersLength(parameters)) {
            throw new IllegalArgumentException(PARAMETER_LENGTH_TOO_LONG);
        }
    }

    /**
     * Stops at the first null element.
     */
    private boolean verifyParametersNonNull(final String[] parameters) {
        for (String parameter : parameters) {
            if (null == parameter) {
                return false;
            }
            
        }
        return true;
    }
    
    /**
     * Assumes no nulls, which verifyParameters has already ensured.
     */
    private boolean verifyParametersLength(final String[] parameters) {
        for (String parameter : parameters) {
            if (parameter.length() > MAX_PARAMETER_LENGTH) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Returns the native handle; the constructor treats 0 as failure.
     */
    private native long create();

    private native void destroy(long peer);

    /**
     * Fills all ten fields of the native object in one call; the argument order must match the
     * constructor's.
     */
    private native boolean setAllParams(
            long peer,
            String imei,
            String imsi,
            String platform,
            String osVersion,
            String vendor,
            String device,
            String firmwareVersion,
            String locale,
            String softwareVersion,
            String clientType);

    /**
     * Native accessors take the handle as an argument instead of reading mPeer, so every public
     * wrapper passes mPeer itself.
     */
    private native String getImei(long peer);

    private native boolean setImei(long peer, String imei);

    private native String getImsi(long peer);

    private native boolean setImsi(long peer, String imsi);

    private native String getPlatform(long peer);

    private native boolean setPlatform(long peer, String platform);

    private native String getOsVersion(long peer);

    private native boolean setOsVersion(long peer, String osVersion);

    private native String getVendor(long peer);

    private native boolean setVendor(long peer, String vendor);

    private native String getDevice(long peer);

    private native boolean setDevice(long peer, String device);

    private native String getFirmwareVersion(long peer);

    private native boolean setFirmwareVersion(long peer, String firmwareVersion);

    private native String getLocale(long peer);

    private native boolean setLocale(long peer, String locale);

    private native String getSoftwareVersion(long peer);

    private native boolean setSoftwareVersion(long peer, String softwareVersion);

    private native String getClientType(long peer);

    private native boolean setClientType(long peer, String clientType);

}
