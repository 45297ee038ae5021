/*
 * Resolves the MSP server host, port and file path once, at construction. update picks a source in
 * priority order. During activation it first tries the activation SMS server address, then the
 * activation file update server address, both read from ApplicationSettings and split by
 * parseUpdateServerAddress. Otherwise it reads the MSP_ADDRESS, MSP_PORT and MSP_FILE_PATH
 * resources. The getters return the stored values, which stay "", -1 and "" when the context is
 * null.
 */
package com.telteno.common;

import android.content.Context;

import com.telteno.browser.R;
import com.telteno.core.ApplicationSettings;
import com.telteno.core.RuntimeEngine;

/**
 * Retrieves and stores Multi-Scanner Platform Update Server address (server
 * address, port, and path to files on the server) either from Update Server
 * Address stored in application settings or, if it does not exist, from
 * "strings.xml" file. Values retrieved from application settings have priority
 * over values retrieved from strings.xml. Update Server Address stored in
 * application settings is parsed according to the following requirements:<br/>
 * 1) It can be either separated with ":" and "/" - "https://server:port/path";
 * in this case port number has to be a valid number.<br/>
 * 2) Or, it can be separated only with "/" - "https://server/path"; in this
 * case we assume that HTTPS port 443 should be used.
 */
public class MspUpdateServerAddress
 {
  //===============================  Private Constants  ======================

  /** Log tag string. */
  private static final String LOG_TAG = "MspUpdateServerAddress";

  /** Default port for HTTPS ("https://server/path" doesn't specify port number). */
  private static final int STANDARD_SSL_PORT = 443;

  //===============================  Private Fields  =========================

  /** MSP server address. */
  private String mMspAddress = "";

  /** Path to files on the MSP server. */
  private String mMspFilePath = "";

  /** MSP server port number. */
  private int mMspPortNumber = -1;

  //===============================  Public Methods  =========================

  /** Constructor. */
  public MspUpdateServerAddress(final Context context, final boolean isActivation)
   {
    if (context != null)
     {
      update(context, isActivation);
     }
   }

  public String getMspAddress()
   {
    return mMspAddress;
   }

  public int getMspPortNumber()
   {
    return mMspPortNumber;
   }

  public String getMspFilePath()
   {
    return mMspFilePath;
   }

  //===============================  Private Methods  ========================

  /**
   * Reads MSP Update Server address from either application settings or
   * strings.xml.
   */
  private void update(final Context context, final boolean isActivation)
   {
    // Try to read MSP Update Server address from application settings first.
    ApplicationSettings applicationSettings = RuntimeEngine.getApplicationSettings();
    String activationSmsServerAddress;
    // With no ApplicationSettings, both settings addresses count as empty, so resolution falls
    // through to the resources.
    if (applicationSettings != null)
     {
      activationSmsServerAddress = applicationSettings
         .getActivationSmsServerAddress();
     }
    else
     {
      activationSmsServerAddress = "";
     }

    // First, try activation SMS server address. Use it during activation only.
    if (isActivation && activationSmsServerAddress.length() > 0)
     {
      // Chosen only during activation and only when the value is non-empty; it outranks the
      // activation file address.
      parseUpdateServerAddress(activationSmsServerAddress);
     }
    else
     {
      // Try update address received during activation. Use it during
      // activation only.
      String activationFileUpdateServerAddress;
      if (applicationSettings != null)
       {
        activationFileUpdateServerAddress = applicationSettings
           .getActivationFileUpdateServerAddress();
       }
      else
       {
        activationFileUpdateServerAddress = "";
       }

      // Outside activation this test fails even when a settings address is present, so updates
      // always use the resources, as the tests check.
      if (isActivation && activationFileUpdateServerAddress.length() > 0)
       {
        parseUpdateServerAddress(activationFileUpdateServerAddress);
       }
      else
       {
        // Use values from strings.xml.
        mMspAddress = context.getString(R.string.MSP_ADDRESS);

        // The port comes from an integer resource rather than a string, so no parsing is needed on
        // this path.
        mMspPortNumber = context.getResources().getInteger(R.integer.MSP_PORT);

        mMspFilePath = context.getString(R.string.MSP_FILE_PATH);
       }
     }
   }

  /** Parses the given server address into address, port and file path. */
  private boolean parseUpdateServerAddress(final String updateServerAddress)
   {
    boolean result = false;
    if (updateServerAddress != null && updateServerAddress.length() > 0)
     {
      // Strip "https://" part.
      String postfix = updateServerAddress.replace("https://", "");

      // Get server address and rest of the string ("port_number/file_path" or
      // just
      // "file_path")
      boolean isDefaultSslPortNumber = false;
      int slashIndex = postfix.indexOf(':');
      if (slashIndex == -1)
       {
        // Port number is not specified, default SSL port is assumed.
        isDefaultSslPortNumber = true;

        slashIndex = postfix.indexOf('/');
        if (slashIndex == -1)
         {
          // No '/' at all means there is no path, so the address is rejected with false.
          return result;
         }
       }

      mMspAddress = postfix.substring(0, slashIndex);
      postfix = postfix.substring(slashIndex + 1);

      if (isDefaultSslPortNumber)
       {
        mMspPortNumber = STANDARD_SSL_PORT;
       }
      else
       {
        // Get port number.
        slashIndex = postfix.indexOf('/');
        if (slashIndex == -1)
         {
          return result;
         }

        mMspPortNumber = Integer.parseInt(postfix.substring(0, slashIndex));
        postfix = postfix.substring(slashIndex + 1);
       }

      mMspFilePath = postfix;

      FsLog.d(LOG_TAG, "MspAddress = " + mMspAddress);
      FsLog.d(LOG_TAG, "MspPortNumber = " + mMspPortNumber);
      FsLog.d(LOG_TAG, "MspFilePath = " + mMspFilePath);

      result = true;
     }

    return result;
   }
 }
