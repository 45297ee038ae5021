/*
 * Builds the three text lines and the status icon of the main protection panel from subscription,
 * anti-theft and settings state, then pushes them to a MainProtectionStatusPanel. updateView() is
 * the only entry point: it recomputes every part through updateStatusPanelDisplay(), which reads
 * the expiration info and the anti-theft-only flag once and passes them to each per-part updater.
 * The computed icon level and texts are kept in fields between calls. A part whose input is
 * missing keeps its previous value, so the panel can show a mix of fresh and earlier results.
 */
package com.telteno.fsms;

import android.content.Context;
import android.content.res.Resources;

import com.telteno.antitheft.AntiTheft;
import com.telteno.browser.R;
import com.telteno.common.DateUtils;
import com.telteno.common.FsLog;
import com.telteno.core.ApplicationSettings;
import com.telteno.core.ExpirationInfo;
import com.telteno.core.RuntimeEngine;
import com.telteno.core.ServiceState;
import com.telteno.core.SubscriptionManager;

import java.text.DateFormat;
import java.util.Date;

/**
 * A class dealing with the decisions, settings and everything related with the
 * Protection status panel of the Main Landing page.
 * 
 */
public class MainProtectionStatusHandler
{
    /**
     * Day-count bounds for the subscription line; the range between them, inclusive, is shown as
     * an expiration date rather than a day count.
     */
    private static final int DAYS_IN_ONE_YEAR = 365;
    private static final int DAYS_IN_TEN_YEARS = 3650;

    private static final String LOG_TAG = "MainProtectionStatusHandler";
    /**
     * Epoch time, used as the "never updated" marker; only a last-update date strictly after it
     * counts as a real update.
     */
    private static final Date DEFAULT_LAST_UPDATE_DATE = new Date(0);
    private static final String EMPTY_STRING = "";

    /**
     * Holds one of the ProtectionStatusImage levels; it starts at ERROR and changes only when
     * expiration info is available.
     */
    private int mStatusImage;
    private ProtectionStatusLine mProtectionStatusLine;
    private ProtectionStatusLine mUpdateStatusLine;
    private ProtectionStatusLine mSubscriptionStatusLine;

    /**
     * Panel the results are pushed to; if null, updateView() only logs.
     */
    private MainProtectionStatusPanel mMainStatusPanel;
    private Context mContext;


    /**
     * Constructor for the MainProtectionStatusHandler object.
     * 
     * @param context contex to be used
     * @param panel main protection status panel object
     */
    public MainProtectionStatusHandler(Context context, MainProtectionStatusPanel panel)
    {
        mContext = context;
        mMainStatusPanel = panel;
        // The icon shows an error until a successful computation, because
        // updateProtectionStatusImage leaves this unchanged when expiration info is missing.
        mStatusImage = ProtectionStatusImage.ERROR;
        mProtectionStatusLine = new ProtectionStatusLine();
        mUpdateStatusLine = new ProtectionStatusLine();
        mSubscriptionStatusLine = new ProtectionStatusLine();
    }


    /**
     * Update the protection status panel.
     */
    public void updateView()
    {
        // Without a panel nothing is computed either, so the stored status stays as it was.
        if (mMainStatusPanel == null)
        {
            FsLog.e(LOG_TAG, "updateView() - Invalid main status panel!!");
        }
        else
        {
            // Update the necessary information first
            updateStatusPanelDisplay();

            // Update status image
            switch (mStatusImage)
            {
                case ProtectionStatusImage.ERROR:
                    mMainStatusPanel.setStatusImageResourceId(R.drawable.fsms_status_error);
                    break;
    
                case ProtectionStatusImage.WARNING:
                    mMainStatusPanel.setStatusImageResourceId(R.drawable.fsms_status_warning);
                    break;
    
                case ProtectionStatusImage.OK:
                    mMainStatusPanel.setStatusImageResourceId(R.drawable.fsms_status_ok);
                    break;
    
                // mStatusImage is only ever assigned ERROR, WARNING or OK, so no other value
                // arrives here.
                default:
                    // Code could not reach here
                    break;
            }
    
            mMainStatusPanel.setProtectionStatusLine(mProtectionStatusLine.getStatusText());
            mMainStatusPanel.setUpdateStatusLine(mUpdateStatusLine.getStatusText());
            mMainStatusPanel.setSubscriptionStatusLine(mSubscriptionStatusLine.getStatusText());
            // The setters above only store values; nothing becomes visible until update() copies
            // them into the views.
            mMainStatusPanel.update();            
        }
    }

    
    /**
     * Read the subscription information and update all parts of the status panel.
     */
    private void updateStatusPanelDisplay()
    {
        // Stays null when no subscription manager exists. The three expiration-based updaters then
        // log and keep their earlier text and icon, while the update line is still refreshed.
        ExpirationInfo info = null;
        SubscriptionManager subscriptionMgr = RuntimeEngine.getSubscriptionManager();
        boolean isAntiTheftOnlySubscription = false;
        if (subscriptionMgr != null)
        {
            info = subscriptionMgr.getExpirationInfo();
            isAntiTheftOnlySubscription = subscriptionMgr.isAntiTheftOnlySubscription();
        }

        // These calls are independent of each other; each reads the same snapshot of expiration
        // info taken above.
        updateProtectionStatusImage(info, isAntiTheftOnlySubscription);
        updateProtectionStatusLine(info, isAntiTheftOnlySubscription);
        updateUpdateStatusLine();
        updateSubscriptionStatusLine(info, isAntiTheftOnlySubscription);
    }    
    

    /**
     * Choose the correct status graphic icon, based on the subscription state,
     * the last update date and the application settings.
     * 
     * @param expirationInfo expiration info
     * @param isAntiTheftOnlySubscription whether this is an Anti-Theft only subscription or not
     */
    private void updateProtectionStatusImage(ExpirationInfo expirationInfo, boolean isAntiTheftOnlySubscription)
    {
        if (expirationInfo == null)
        {
            FsLog.e(LOG_TAG, "updateProtectionStatusImage() - Invalid expirationInfo!");
        }
        else
        {
            int imageToUse = ProtectionStatusImage.ERROR;
            ExpirationInfo.Status status = expirationInfo.getStatus();
            
            // Anti-theft-only subscriptions are judged solely by whether remote anti-theft is on,
            // whatever the expiration status.
            if (isAntiTheftOnlySubscription)
            {
                // Set to "OK" if Anti-Theft is enabled, "WARNING"  in all other cases
                if (AntiTheft.isRemoteAntiTheftEnabled())
                {
                    imageToUse = ProtectionStatusImage.OK;
                }
                else
                {
                    imageToUse = ProtectionStatusImage.WARNING;
                }
            }
            else if ((status == ExpirationInfo.Status.NotActivated) || (status == ExpirationInfo.Status.Expired))
            {
                imageToUse = ProtectionStatusImage.ERROR;
            }
            else
            {
                // 86400000 milliseconds in a day
                Date now = new Date();
                ApplicationSettings settings = RuntimeEngine.getApplicationSettings();
                Date lastUpdateDate = settings.getLastUpdateDate();
                // The elapsed time is converted with the per-day divisor, then rounded to the
                // nearest whole day and clamped at zero, so a last-update date in the future
                // counts as 0. For example, 2.6 gives 3 and -0.4 gives 0.
                double fraction = DateUtils.subtract(now, lastUpdateDate).getPrecise(86400000);
                long updateDaysSince = Math.max(Math.round(fraction), 0);

                Date expirationDate = expirationInfo.getDate();                        
                fraction = DateUtils.subtract(expirationDate, now).getPrecise(86400000);
                // Same rounding for time left: an expiration date already past gives 0, not a
                // negative count.
                long subscriptionDaysLeft = Math.max(Math.round(fraction), 0);
                
                // A warning needs at least one trigger: days left below the subscription
                // threshold, days since update above the update threshold, or browsing protection
                // off. For example, with a threshold of 14 and 10 days left, the icon is WARNING.
                if ((subscriptionDaysLeft < settings.getSubscriptionWarningThreshold())
                    || (updateDaysSince > settings.getUpdateWarningThreshold())
                    || ! RuntimeEngine.getApplicationSettings().getBrowsingProtectionEnabled() )
                {
                    // Set this as a warning indication
                    imageToUse = ProtectionStatusImage.WARNING;
                }
                else
                {
                    imageToUse = ProtectionStatusImage.OK;
                }                
            }
    
            // Reached only with non-null info, so a null info never overwrites the previous level.
            mStatusImage = imageToUse;
        }
    }


    /**
     * Update the Protection status line.
     * 
     * @param expirationInfo expiration info
     * @param isAntiTheftOnlySubscription whether this is an Anti-Theft only subscription or not
     */
    private void updateProtectionStatusLine(ExpirationInfo expirationInfo, boolean isAntiTheftOnlySubscription)
    {
        if (expirationInfo == null)
        {
            FsLog.e(LOG_TAG, "updateProtectionStatusLine() - Invalid expirationInfo!");
        }
        else if ((mContext != null) && (mProtectionStatusLine != null))
        {
            // Every branch below ends with a non-null message, because a null msg falls back to
            // the "not protected" string.
            ProtectionStatusLine statusLine = mProtectionStatusLine;
            Resources res = mContext.getResources();
    
            String msg = null;
            ExpirationInfo.Status status = expirationInfo.getStatus();
            
            // The branch order matches updateProtectionStatusImage, so the text and the icon agree
            // on the anti-theft-only and expired or not-activated cases.
            if (isAntiTheftOnlySubscription)
            {
                // Set as enabled if Anti-Theft is enabled, "not configured"  in all other cases
                if (AntiTheft.isRemoteAntiTheftEnabled())
                {
                    msg = res.getString(R.string.ANTI_THEFT_ENABLED);
                }
                else
                {
                    msg = res.getString(R.string.ANTI_THEFT_NOT_CONFIGURED);
                }
            }
            else if ((status == ExpirationInfo.Status.NotActivated) || 
                     (status == ExpirationInfo.Status.Expired))
            {
                msg = null;    
            }
            else
            {
                ApplicationSettings settings = RuntimeEngine.getApplicationSettings();
                boolean browsingProtection = settings.getBrowsingProtectionEnabled();
    
                if (browsingProtection)
                {
                    msg = res.getString(R.string.YOU_ARE_PROTECTED);
                }
                else
                {
                    // With browsing protection off, a valid subscription still reads as not
                    // protected.
                    msg = null;        
                }
            }
            
            if (msg == null)
            {
                msg = res.getString(R.string.YOU_ARE_NOT_PROTECTED);
            }
            statusLine.setStatusText(msg);
        }
        else
        {
            FsLog.e(LOG_TAG, "updateProtectionStatusLine() - Instance not initialized");
        }
    }

    
    /**
     * Update the updater status line.
     */
    private void updateUpdateStatusLine()
    {    
        // This line needs no expiration info, so it is refreshed even when the subscription
        // manager is missing.
        if ((mContext != null) && (mUpdateStatusLine != null))
        {
            ApplicationSettings settings = RuntimeEngine.getApplicationSettings();
            Resources res = mContext.getResources();
            ProtectionStatusLine statusLine = mUpdateStatusLine;
    
            // Update the status line text
            Date now = new Date();
            Date lastUpdateDate = settings.getLastUpdateDate();
            double fraction = DateUtils.subtract(now, lastUpdateDate).getPrecise(86400000);
            long updateDaysSince = Math.max(Math.round(fraction), 0);
    
            String msg = null;
            // A date equal to or before the epoch marker shows the "never" text instead of a
            // formatted date.
            if (lastUpdateDate.compareTo(DEFAULT_LAST_UPDATE_DATE) > 0)
            {
                // The date is formatted in the default locale's medium date style and inserted
                // into the UPDATED_X format string.
                DateFormat format = DateFormat.getDateInstance();
                String str = format.format(lastUpdateDate);
                msg = res.getString(R.string.UPDATED_X, str);
            }
            else
            {
                msg = res.getString(R.string.UPDATED_NEVER);        
            }
            statusLine.setStatusText(msg);
        }
        else
        {
            FsLog.e(LOG_TAG, "updateUpdateStatusLine() - Instance not initialized");
        }        
    }


    /**
     * Update the subscription status line.
     * 
     * @param expirationInfo expiration info
     * @param isAntiTheftOnlySubscription whether this is an Anti-Theft only subscription or not
     */
    private void updateSubscriptionStatusLine(ExpirationInfo expirationInfo, boolean isAntiTheftOnlySubscription)
    {
        if (expirationInfo == null)
        {
            FsLog.e(LOG_TAG, "updateProtectionStatusLine() - Invalid expirationInfo!");
        }
        else if ((mContext != null) && (mSubscriptionStatusLine != null))
        {
            ProtectionStatusLine statusLine = mSubscriptionStatusLine;
            Resources res = mContext.getResources();
    
            String msg = null;
            ExpirationInfo.Status status = expirationInfo.getStatus();
    
            // NotActivated is checked before the anti-theft-only flag, so an unactivated
            // anti-theft-only subscription reads "not activated".
            if (status == ExpirationInfo.Status.NotActivated)
            {
                msg = res.getString(R.string.NOT_ACTIVATED);
            }
            else if (isAntiTheftOnlySubscription)
            {
                msg = res.getString(R.string.SUBSCRIPTION_ANTI_THEFT_ONLY);
            }
            else if (status == ExpirationInfo.Status.Expired)
            {
                msg = res.getString(R.string.SUBSCRIPTION_EXPIRED);
            }
            else if (status == ExpirationInfo.Status.Valid)
            {
                msg = res.getString(R.string.SUBSCRIPTION_VALID);
            }
            else
            {
                // Reached for any status other than NotActivated, Expired or Valid. The days left
                // are rounded and clamped at zero, as in the icon logic.
                Date now = new Date();
                Date expirationDate = expirationInfo.getDate();
                double fraction = DateUtils.subtract(expirationDate, now).getPrecise(86400000);
                long subscriptionDaysLeft = Math.max(Math.round(fraction), 0);
                // The manager is called again without a null check; expiration info is non-null
                // here only when a manager was found in updateStatusPanelDisplay.
                ServiceState subscriptionState = RuntimeEngine.getSubscriptionManager().getSubscriptionStatus();
    
                // The day count or the generic valid text appears only when the subscription is
                // not Resigned. With 30 days left it shows "30 days left", and with 5000 it shows
                // the valid text. With 500 days, or any count when Resigned, it shows the
                // expiration date.
                if ((subscriptionState != ServiceState.Resigned) && 
                    ((subscriptionDaysLeft > DAYS_IN_TEN_YEARS) || (subscriptionDaysLeft < DAYS_IN_ONE_YEAR)))
                {
                    if (subscriptionDaysLeft > DAYS_IN_TEN_YEARS)
                    {
                        msg = res.getString(R.string.SUBSCRIPTION_VALID);
                    }
                    else
                    {
                        msg = res.getString(R.string.SUBSCRIPTION_X_DAYS_LEFT, Long.valueOf(subscriptionDaysLeft));                    
                    }
                }
                else
                {
                    DateFormat format = DateFormat.getDateInstance();
                    String str = format.format(expirationDate);
                    msg = res.getString(R.string.VALID_UNTIL, str);
                }
            }
            statusLine.setStatusText(msg);
        }
        else
        {
            FsLog.e(LOG_TAG, "updateSubscriptionStatusLine() - Instance not initialized");
        }
    }


    /**
     * A class specifying the protection status image display levels
     */
    private class ProtectionStatusImage
    {
        public static final int ERROR = 0;
        public static final int WARNING = 1;
        public static final int OK = 2;
    }
}
