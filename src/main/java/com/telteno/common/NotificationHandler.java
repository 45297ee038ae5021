/*
 * Builds the text of status-bar notifications and hands it to a StatusBarNotification.
 * showNotification maps a NotificationType value to a builder, which loads a title and a message
 * from string resources and formats the message with the caller's extra arguments. It then passes
 * ticker, title and message to StatusBarNotification.addNotification, keyed by the same type
 * value. removeNotification and removeAllNotifications forward to that object. Each builder
 * returns null when the context is null or the argument count is wrong, so showNotification
 * returns false without touching the StatusBarNotification.
 */
package com.telteno.common;

import android.content.Context;

import com.telteno.browser.R;

/** This class is a helper class (wrapper) around StatusBarNotification. */
public class NotificationHandler
 {
  //===============================  Internal Classes  ======================

  public class NotificationType
   {
    //===============================  Public Fields  =======================

    /** Service is expiring soon. */
    public static final int SERVICE_IS_EXPIRING = 1;

    /** The service has expired. */
    public static final int SERVICE_EXPIRED = 0;

    /** New software update is available. */
    public static final int SOFTWARE_UPDATE_IS_AVAILABLE = 2;

    /** New software update is available for installation. */
    public static final int SOFTWARE_UPDATE_IS_PENDING_INSTALLATION = 3;
   }

  //===============================  Private Constants  ======================

  /** String used for log tag in log messages. */
  private static final String LOG_TAG = "NotificationHandler";

  /** Number of additional info parameters for given status bar notification. */
  private static final int SERVICE_IS_EXPIRING_PARAMETERS_COUNT = 1;

  /** Number of additional info parameters for given status bar notification. */
  private static final int SOFTWARE_UPDATE_IS_AVAILABLE_PARAMETERS_COUNT = 2;

  /** Number of additional info parameters for given status bar notification. */
  private static final int SOFTWARE_UPDATE_IS_PENDING_INSTALLATION_PARAMETERS_COUNT = 1;

  //===============================  Private Fields  =========================

  /** Reference to the context. */
  private Context mContext = null;

  /**
   * Created only when the constructor gets a non-null context; otherwise it stays null.
   */
  private StatusBarNotification mStatusBarNotification = null;

  //===============================  Public Methods  =========================

  /** Constructor. */
  public NotificationHandler(final Context context)
   {
    // The context is kept even when null; the builders test mContext rather than
    // mStatusBarNotification.
    mContext = context;

    if (context != null)
     {
      mStatusBarNotification = new StatusBarNotification(context);
     }
   }

  /**
   * Shows given notification.
   * 
   * @param notificationType
   *          Notification to be shown.
   * @param additionalInfo
   *          Additional information needed for particular notification.
   * @return Result of adding the notification to the list of shown
   *         notifications, False if the notification could not be created.
   */
  public boolean showNotification(final int notificationType,
     final Object... additionalInfo)
   {
    // Stays false unless a notification was built and addNotification reports success.
    boolean result = false;

    Notification notification = null;

    // Unknown types fall to default, which leaves notification null, so the method returns false.
    switch (notificationType)
     {
     case NotificationType.SERVICE_EXPIRED:
      {
       notification = getServiceExpiredNotification();
      }
      break;

     case NotificationType.SERVICE_IS_EXPIRING:
      {
       notification = getServiceIsExpiringNotification(additionalInfo);
      }
      break;

     case NotificationType.SOFTWARE_UPDATE_IS_AVAILABLE:
      {
       notification = getSoftwareUpdateIsAvailableNotification(additionalInfo);
      }
      break;

     case NotificationType.SOFTWARE_UPDATE_IS_PENDING_INSTALLATION:
      {
       notification = getSoftwareUpdateIsPendingInstallationNotification(additionalInfo);
      }
      break;

     default:
      break;
     }

    // The type value serves as the key passed to addNotification, the same value
    // removeNotification takes.
    if (notification != null)
     {
      // Add notification to the list of shown notifications.
      result = mStatusBarNotification.addNotification(notificationType,
         notification.getTickerText(),
         notification.getTitle(),
         notification.getMessage());
     }

    return result;
   }

  /** Removes specified notification type from the list of shown notifications. */
  public void removeNotification(final int notificationType)
   {
    mStatusBarNotification.removeNotification(notificationType);
   }

  /** Removes all notifications from the list of shown notifications. */
  public void removeAllNotifications()
   {
    mStatusBarNotification.removeAllNotifications();
   }

  //===============================  Private Methods  ========================

  /** Returns the notification which informs that the service has expired. */
  private Notification getServiceExpiredNotification()
   {
    Notification retNotification = null;

    // This builder takes no extra arguments; any passed to showNotification are ignored for
    // SERVICE_EXPIRED.
    if (mContext != null)
     {
      // Ticker text and title are the same title string; the message is the only per-type text.
      String notificationTitle = mContext.getString(R.string.SERVICE_NOTIFICATION_TITLE);

      retNotification = new Notification();
      retNotification.setTickerText(notificationTitle);
      retNotification.setTitle(notificationTitle);
      retNotification.setMessage(mContext.getString(R.string.SERVICE_EXPIRED));
     }

    return retNotification;
   }

  /**
   * Returns the notification which gives information of service expiring soon.
   */
  private Notification getServiceIsExpiringNotification(final Object... additionalInfo)
   {
    Notification retNotification = null;

    // Requires exactly one extra argument. For example, showNotification(SERVICE_IS_EXPIRING, x)
    // formats SERVICE_IS_GOING_TO_EXPIRE with x, while zero or two arguments give null and a false
    // result.
    if (mContext != null && additionalInfo.length == SERVICE_IS_EXPIRING_PARAMETERS_COUNT)
     {
      String notificationTitle = mContext.getString(R.string.SERVICE_NOTIFICATION_TITLE);

      retNotification = new Notification();
      retNotification.setTickerText(notificationTitle);
      retNotification.setTitle(notificationTitle);
      // Context.getString(int, Object...) substitutes the arguments into the resource's format
      // placeholders.
      retNotification.setMessage(mContext.getString(R.string.SERVICE_IS_GOING_TO_EXPIRE,
         additionalInfo[0]));
     }

    return retNotification;
   }

  /** Returns the notification which informs that new software is available. */
  private Notification getSoftwareUpdateIsAvailableNotification(
     final Object... additionalInfo)
   {
    Notification retNotification = null;

    // Needs exactly two arguments, substituted in order into NEW_SOFTWARE_AVAILABLE; any other
    // count yields null.
    if (mContext != null && additionalInfo.length == SOFTWARE_UPDATE_IS_AVAILABLE_PARAMETERS_COUNT)
     {
      String notificationTitle = mContext.getString(R.string.SOFTWARE_UPDATE_NOTIFICATION_TITLE);

      retNotification = new Notification();
      retNotification.setTickerText(notificationTitle);
      retNotification.setTitle(notificationTitle);
      retNotification.setMessage(mContext.getString(R.string.NEW_SOFTWARE_AVAILABLE,
         additionalInfo[0], additionalInfo[1]));
     }

    return retNotification;
   }

  /**
   * Returns the notification which informs that new software is available for
   * installation.
   */
  private Notification getSoftwareUpdateIsPendingInstallationNotification(
     final Object... additionalInfo)
   {
    Notification retNotification = null;

    // Needs exactly one argument for NEW_SOFTWARE_AVAILABLE_FOR_INSTALLATION, and shares the
    // software-update title with the previous builder.
    if (mContext != null && additionalInfo.length == SOFTWARE_UPDATE_IS_PENDING_INSTALLATION_PARAMETERS_COUNT)
     {
      String notificationTitle = mContext.getString(R.string.SOFTWARE_UPDATE_NOTIFICATION_TITLE);

      retNotification = new Notification();
      retNotification.setTickerText(notificationTitle);
      retNotification.setTitle(notificationTitle);
      retNotification.setMessage(mContext.getString(R.string.NEW_SOFTWARE_AVAILABLE_FOR_INSTALLATION,
         additionalInfo[0]));
     }

    return retNotification;
   }
 }
