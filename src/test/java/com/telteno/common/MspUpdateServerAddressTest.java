/*
 * Instrumented tests for MspUpdateServerAddress, covering a null context, resolution outside
 * activation, and resolution during activation from a settings address. setUp initializes
 * RuntimeEngine with the test context before each test and tearDown uninitializes it afterwards,
 * so RuntimeEngine.getApplicationSettings can be used inside every test. Expected resource values
 * are read from the same context the class uses.
 */
package com.telteno.common;

import android.content.Context;
import android.test.AndroidTestCase;

import com.telteno.browser.R;
import com.telteno.core.ApplicationSettings;
import com.telteno.core.RuntimeEngine;

/**
 * Test class for
 * {@link com.telteno.common.MspUpdateServerAddress
 * MspUpdateServerAddress}
 */
public class MspUpdateServerAddressTest extends AndroidTestCase
 {
  //===============================  Public Methods  =========================

  /** Test parameterized constructor. */
  public void testParameterizedConstructor()
   {
    // Test for null context
    MspUpdateServerAddress mspUpdateServerAddress = null;
    // With a null context, update never runs, so the field initializers remain.
    mspUpdateServerAddress = new MspUpdateServerAddress(null, false);
    assertEquals(mspUpdateServerAddress.getMspAddress(), "");
    assertEquals(mspUpdateServerAddress.getMspPortNumber(), -1);
    assertEquals(mspUpdateServerAddress.getMspFilePath(), "");

    // Test for non-null context
    Context context = getContext();
    mspUpdateServerAddress = new MspUpdateServerAddress(context, false);
    assertEquals(mspUpdateServerAddress.getMspAddress(), context.getString(R.string.MSP_ADDRESS));
    assertEquals(mspUpdateServerAddress.getMspPortNumber(), context
       .getResources().getInteger(R.integer.MSP_PORT));
    assertEquals(mspUpdateServerAddress.getMspFilePath(), context
       .getString(R.string.MSP_FILE_PATH));
   }

  /** Test construction during Update period (pick server from strings.xml). */
  public void testGetMspUpdateServerAddressDuringUpdate()
   {
    ApplicationSettings applicationSettings = RuntimeEngine.getApplicationSettings();
    // Even with a valid settings address present, isActivation false must ignore it.
    applicationSettings
       .setActivationFileUpdateServerAddress("https://msp_address.example:1234/msp_file_path/file");

    // Construction during Update period, strings.xml address should be picked.
    Context context = getContext();
    MspUpdateServerAddress mspUpdateServerAddress = new MspUpdateServerAddress(context, false);
    assertEquals(mspUpdateServerAddress.getMspAddress(), context.getString(R.string.MSP_ADDRESS));
    assertEquals(mspUpdateServerAddress.getMspPortNumber(), context
       .getResources().getInteger(R.integer.MSP_PORT));
    assertEquals(mspUpdateServerAddress.getMspFilePath(), context
       .getString(R.string.MSP_FILE_PATH));
   }

  /** Test construction during Activation period (pick server address stored in application settings). */
  public void testGetMspUpdateServerAddressDuringActivation()
   {
    ApplicationSettings applicationSettings = RuntimeEngine.getApplicationSettings();
    // Port 1234 is given explicitly, so parsing takes the ':' branch rather than defaulting to
    // 443.
    applicationSettings
       .setActivationFileUpdateServerAddress("https://msp_address.example:1234/msp_file_path/file");

    // Construction during Activation period, address stored in application
    // settings should be picked.
    Context context = getContext();
    // This expects the file address, which update reaches only when the activation SMS server
    // address in settings is empty, so the test depends on that setting being empty.
    MspUpdateServerAddress mspUpdateServerAddress = new MspUpdateServerAddress(context, true);
    assertEquals(mspUpdateServerAddress.getMspAddress(), "msp_address.example");
    assertEquals(mspUpdateServerAddress.getMspPortNumber(), 1234);
    assertEquals(mspUpdateServerAddress.getMspFilePath(), "msp_file_path/file");

    // Empty address should fall back to default from strings.xml
    applicationSettings.setActivationFileUpdateServerAddress("");
    // An empty file address fails update's length check, so resolution falls through to the
    // resources even during activation.
    mspUpdateServerAddress = new MspUpdateServerAddress(context, true);
    assertEquals(mspUpdateServerAddress.getMspAddress(), context.getString(R.string.MSP_ADDRESS));
    assertEquals(mspUpdateServerAddress.getMspPortNumber(), context
       .getResources().getInteger(R.integer.MSP_PORT));
    assertEquals(mspUpdateServerAddress.getMspFilePath(), context
       .getString(R.string.MSP_FILE_PATH));
   }

  //===============================  Protected Methods  ======================

  @Override
  protected void setUp() throws Exception
   {
    super.setUp();
    // Must run before any test body, since the tests obtain ApplicationSettings from
    // RuntimeEngine.
    RuntimeEngine.initialize(getContext());
   }

  @Override
  protected void tearDown() throws Exception
   {
    // Undoes setUp's initialization before the base teardown, in the reverse order of setUp.
    RuntimeEngine.uninitialize();
    super.tearDown();
   }
 }
