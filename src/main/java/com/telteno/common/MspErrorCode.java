package com.telteno.common;

/** MSP error codes. */
public abstract class MspErrorCode
 {
  //===============================  Public Fields  =========================

  /** Success. */
  public static final int EFSC_RetOk = 0;

  /** Generic failure code. */
  public static final int EFSC_RetFailure = -1;

  /** Abort requested. */
  public static final int EFSC_RetAborted = -2;

  /** Invalid subscription code. */
  public static final int EFSC_RetInvalidSubscriptionCode = -3;

  /** Could not connect server. */
  public static final int EFSC_RetCouldNotConnect = -4;

  /** Connection to server failed. */
  public static final int EFSC_RetConnectionFails = -5;

  /** Subscription has been expired. */
  public static final int EFSC_RetSubscriptionExpired = -6;

  /** Subscription is invalid. */
  public static final int EFSC_RetSubscriptionFailed = -7;

  /** The files required by scanner seem to be missing
   * from the system. */
  public static final int EFSC_RetCriticalFilesMissing = -11;

  /** Failure in accessing updater files. */
  public static final int EFSC_RetFileAccessFails = -10;

  /** Not enough memory. */
  public static final int EFSC_RetNotEnoughMemory = -13;

  /** Definition database is missing or is invalid. */
  public static final int EFSC_RetInvalidDB = -14;

  /** Internal database is corrupted. */
  public static final int EFSC_RetCorruptedDB = -16;

  /** Server messages are corrupted. */
  public static final int EFSC_RetServerMessagesCorrupted = -17;

  /** Subscription change error. */
  public static final int EFSC_RetSubscriptionChangeToNewDeviceFails = -18;

  /** Not enough filesystem space available on the device. */
  public static final int EFSC_RetNotEnoughFileSystemSpace = -19;

  /** No free licenses for subscription. */
  public static final int EFSC_RetNoFreeLicenses = -20;

  /** Certificate checking fails. */
  public static final int EFSC_RetCertificateCheckFails = -21;

  /** Activation for the given subscription has not been done. */
  public static final int EFSC_RetNotActivated = -22;

  /** File access denied. */
  public static final int EFSC_RetAccessDenied = -23;

  /** Packet message is corrupted. */
  public static final int EFSC_RetCorruptedPacket = -28;

  /** Invalid file. */
  public static final int EFSC_RetCorruptedFile = -25;

  /** Invalid argument passed to function. */
  public static final int EFSC_RetInvalidArgument = -26;

  /** Server internal error. */
  public static final int EFSC_RetServerInternalError = -27;

  /** Updater not initialized. */
  public static final int EFSC_RetNotInitialised = -29;

  /** Scanner database is missing. */
  public static final int EFSC_RetMissingDB = -30;

  /** Old scanner version. */
  public static final int EFSC_RetOldScannerVersion = -31;

  /** File read error. */
  public static final int EFSC_RetFileReadFails = -101;

  /** File open error. */
  public static final int EFSC_RetFileOpenFails = -103;

  /** Operation not supported. */
  public static final int EFSC_RetUnsupported = -104;

  /** Scanned file type is not supported by scanner. */
  public static final int EFSC_RetCorruptedFormat = -105;

  /** Scanned file is encrypted. */
  public static final int EFSC_RetEncrypted = -106;

  /** Engine is busy processing update request. */
  public static final int EFSC_RetUpdatingInProgress = -107;

  /** Recursion bomb detected. */
  public static final int EFSC_RetRecursionBomb = -108;
 }
