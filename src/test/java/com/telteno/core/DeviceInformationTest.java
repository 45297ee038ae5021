/*
 * Android instrumentation tests that create a fresh DeviceInformation from the test context and
 * assert only that each getter returns a non-null value.
 */
package com.telteno.core;

import android.test.AndroidTestCase;

public class DeviceInformationTest extends AndroidTestCase
{
    private DeviceInformation mDeviceInformation = null;

    @Override
    protected void setUp() throws Exception 
    {
        super.setUp();
        // Called before each test, ahead of building the DeviceInformation under test.
        RuntimeEngine.uninitialize();
        mDeviceInformation =  new DeviceInformation(getContext());
    }

    @Override
    protected void tearDown() throws Exception 
    {
        // Dropped after each test so the next one gets a new instance from setUp.
        mDeviceInformation =  null;
        super.tearDown();
    }

    public void testGetIMSI()
    {
        // Needs a readable SIM, since getSubscriberId returns null without one; the country and
        // network code tests depend on the same IMSI.
        assertFalse( mDeviceInformation.getIMSI() == null );
    }

    public void testGetIMEI()
    {
        assertFalse( mDeviceInformation.getIMEI() == null );
    }

    public void testGetOperatingSystemVersion()
    {
        // getOperatingSystemVersion and getDeviceId are static and are only reached through the
        // instance here.
        assertFalse( mDeviceInformation.getOperatingSystemVersion() == null );
    }
    
    public void testGetProductName()
    {
        assertFalse( mDeviceInformation.getProductName() == null );
    }
    
    public void testGetDeviceName()
    {
        assertFalse( mDeviceInformation.getDeviceName() == null );
    }
    
    public void testGetDeviceFingerPrint()
    {
        assertFalse( mDeviceInformation.getDeviceFingerPrint() == null );
    }
    
    public void testGetFirmwareVersion()
    {
        assertFalse( mDeviceInformation.getFirmwareVersion() == null );
    }
    
    public void testGetDeviceId()
    {
        assertFalse( mDeviceInformation.getDeviceId()== null );
    }

    public void testGetMobileCountryCode()
    {
        assertFalse( mDeviceInformation.getMobileCountryCode() == null );
    }

    public void testGetMobileNetworkCode()
    {
        assertFalse( mDeviceInformation.getMobileNetworkCode() == null );
    }

    public void testGetOperatorId()
    {
        // The operator ID and language code are constants, so these two checks always pass.
        assertFalse( mDeviceInformation.getOperatorId() == null );
    }

    public void testGetLanguageCode()
    {
        assertFalse( mDeviceInformation.getLanguageCode() == null );
    }

}
