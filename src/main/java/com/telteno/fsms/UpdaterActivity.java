/*
 * Runs an activation or update from the foreground and keeps a set of managed dialogs in step with
 * it. onCreate either replays the state of an updater that is already running or reads the intent
 * extras and asks whether to connect. Confirming calls startUpdater, which registers this activity
 * as a progress listener and starts the shared Updater. The Updater then reports numbered phases
 * to onUpdateProgress, which records mPhase, swaps the progress dialogs, handles new-software
 * offers and finally passes the results to onUpdateFinished. End states go through
 * setResultAndFinish, either directly or from the OK button of a notification dialog, so the
 * caller receives an int result code.
 */
package com.telteno.fsms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;

import com.telteno.antitheft.receiver.OnSimStateChangedReceiver;
import com.telteno.browser.R;
import com.telteno.common.ActivityResult;
import com.telteno.common.BuildConfiguration;
import com.telteno.common.FsLog;
import com.telteno.common.MspErrorCode;
import com.telteno.common.SoftwareUpdatePackageUtility;
import com.telteno.core.NetworkStatus;
import com.telteno.core.RuntimeEngine;
import com.telteno.core.ServerInfo;
import com.telteno.core.ServiceState;
import com.telteno.core.Updater;
import com.telteno.core.UpdaterProgressMessage;
import com.telteno.core.UpdaterThread;

import java.io.File;

/**
 * Implements both Updater listener interfaces so the Updater can call back into it. The listeners
 * are registered in onCreate or startUpdater and removed in onDestroy.
 */
public class UpdaterActivity extends Activity implements Updater.OnUpdateProgressListener, Updater.OnUpdateRunStateChangedListener
{
    //
    // Constants
    //
    private static final int MAX_DOWNLOAD_PERCENTAGE = 100;
    private static final String LOG_TAG = "UpdaterActivity";
    /**
     * Request code for the InstallerActivity launch. onActivityResult passes on the installer's
     * result code only when this code comes back; otherwise it finishes with 4.
     */
    private static final int INSTALLER_ACTIVITY_REQUEST_CODE = 2001;

    /**
     * Ids for Activity-managed dialogs. showDialog builds each one once through onCreateDialog,
     * caches it, and calls onPrepareDialog before every show, so the ids must stay distinct.
     */
    private static final int ACTIVATION_PROGRESS_DIALOG = 1;
    private static final int DOWNLOAD_PROGRESS_DIALOG = 2;
    private static final int INTERNAL_ERROR_DIALOG = 3;
    private static final int SIM_CARD_NOT_READY = 4;
    private static final int CONNECT_TO_UPDATE_SERVER_DIALOG = 5;
    private static final int CHECK_FOR_UPDATES_PROGRESS_DIALOG = 6;
    private static final int CHECK_UPDATES_ERROR_DIALOG = 7;
    private static final int SOFTWARE_UPDATE_AVAILABLE_DIALOG = 8;
    private static final int NO_SOFTWARE_UPDATE_AVAILABLE_DIALOG = 9;
    private static final int DOWNLOAD_UPDATE_FAILED_DIALOG = 10;
    private static final int INSTALLING_SOFTWARE_UPDATE_FAILED_DIALOG = 11;
    private static final int ACTIVATION_FAILED_DIALOG = 12;
    private static final int SUBSCRIPTION_EXPIRES_DIALOG = 13;
    private static final int CANNOT_AUTHENTICATE_DIALOG = 14;
    private static final int CONNECTION_ERROR_DIALOG = 15;
    private static final int NOT_ENOUGH_MEMORY_DIALOG = 16;
    private static final int UPDATE_FAILED_DIALOG = 17;
    private static final int CANNOT_TRANSFER_SUBSCRIPTION_CODE_DIALOG = 18;
    private static final int SUBSCRIPTION_TRANSFERRED_DIALOG = 19;
    private static final int UPDATE_IS_ONGOING_DIALOG = 20;
    private static final int SOFTWARE_UPDATE_AVAILABLE_FOR_INSTALLATION_DIALOG = 21;
    private static final int CANCELLED_DIALOG = 22;
    private static final int SOFTWARE_PACKAGE_CORRUPTED_DIALOG = 23;

    //
    // Members
    //
    // UI strings
    private String mDialogTitle = null;

    // Software update/activation package
    private UpdaterThread.UpdaterSoftwareAvailable mSoftwareAvailable = null;
    /**
     * Latest download report from phases 4 and 5. onPrepareDialog turns it into a percentage, and
     * resetActivationProgress clears it on phase 0.
     */
    private UpdaterThread.UpdaterDownloadProgress mDownloadProgress = null;

    // Progress dialogs
    private ProgressDialog mActivationProgressDialog = null;
    /**
     * The progress dialogs are kept so they are built only once, and so dismissActivationDialog
     * can tell whether one was ever created. dismissDialog throws for an id that was never shown.
     */
    private ProgressDialog mDownloadProgressDialog = null;
    /**
     * Non-null once createUpdateIsOngoingDialog has run. onUpdateRunStateChanged uses it as the
     * sign that this activity is waiting for another run to end.
     */
    private ProgressDialog mUpdateOngoingProgressDialog = null;

    // Current phase - for re-syncing UI with process state in onCreate()
    private int mPhase = -1;

    // Parameters for new updater instance
    private String mSubscriptionNumber = null;
    /**
     * The long and short subscription numbers are alternatives. getUpdaterParameters reads the
     * short one only when no non-empty long one was read, and both are passed to Updater.start.
     */
    private String mSubscriptionNumberLong = null;
    private String mActivationFilePath = null;
    private boolean mIsActivation = false;
    /**
     * Set by startUpdater when Updater.start returns 2.
     */
    private boolean mIsUpdaterStarted = false;
    /**
     * When false, onNewSoftwareAvailable downloads offered software without asking. The flag also
     * selects which network check startUpdater uses.
     */
    private boolean mIsManualUpdate = false;
    /**
     * Set by either Cancel button before aborting, so the progress dialogs' dismiss listeners do
     * not show them again.
     */
    private boolean mIsAborting = false;
    /**
     * Each prompt flag is cleared before its dialog is shown and set by YES or NO. A dismissal
     * while the flag is still false shows the prompt again, so only an explicit answer closes it.
     */
    private boolean mConnectToServerPromptProcessed = false;
    private boolean mSoftwareUpdatePromptProcessed = false;
    private boolean mSoftwareInstallationPromptProcessed = false;
    /**
     * Set when phase 3 delivers a software offer. onUpdateFinished checks it so a successful run
     * that offered software does not also show the no-update dialog.
     */
    private boolean mIsSoftwareUpdateAvailable = false;

    /**
     * Message callback from the Updater class.
     */
    public void onUpdateRunStateChanged(boolean running)
    {
        // Only the stopped transition matters; a running notification is ignored.
        if (!running)
        {
            FsLog.d(LOG_TAG, "onUpdateRunStateChanged(): not running");

            // The field is non-null only after startUpdater found another run in progress and
            // showed the ongoing dialog; otherwise a stop notification does nothing here.
            if (mUpdateOngoingProgressDialog != null)
            {
                //
                // The "Update is ongoing"-dialog is shown; finish
                // the activity now that the running update has stopped.
                //
                dismissDialog(UPDATE_IS_ONGOING_DIALOG);

                // Cleared so that a later stop notification does not dismiss the dialog and finish
                // a second time.
                mUpdateOngoingProgressDialog = null;

                FsLog.d(LOG_TAG, "onUpdateRunStateChanged(): finishing...");

                finish();
            }
        }
    }

    /**
     * Message callback from the Updater class.
     */
    public void onUpdateProgress(int phase, Object phaseData)
    {
        // Stored before any dialog is dismissed. The progress dialogs' dismiss listeners show
        // themselves again only while mPhase is still 1/2 or 4/5, so a move from phase 2 to 4
        // closes the activation dialog without it coming back.
        mPhase = phase;

        switch (phase)
        {
            // Phase 0 sets mPhase back to -1, clears the progress and closes both progress
            // dialogs. With mPhase at -1, neither dismiss listener shows its dialog again.
            case UpdaterProgressMessage.RESET_PROGRESS:
            {
                resetActivationProgress();
                dismissActivationDialog(ACTIVATION_PROGRESS_DIALOG);
                dismissActivationDialog(DOWNLOAD_PROGRESS_DIALOG);

                break;
            }

            // Phases 1 and 2 share the indeterminate dialog. Calling showDialog while it is
            // already up still runs onPrepareDialog, which swaps the message and disables Cancel
            // in phase 2.
            case UpdaterProgressMessage.CONNECTING_TO_HOST:
            case UpdaterProgressMessage.CHECKING_UPDATES:
            {
                dismissActivationDialog(DOWNLOAD_PROGRESS_DIALOG);
                showDialog(ACTIVATION_PROGRESS_DIALOG);

                break;
            }

            // Phase 3 closes both progress dialogs. When its data is a software offer,
            // onNewSoftwareAvailable decides between downloading at once and asking the user.
            case UpdaterProgressMessage.NEW_SOFTWARE_AVAILABLE:
            {
                dismissActivationDialog(ACTIVATION_PROGRESS_DIALOG);
                dismissActivationDialog(DOWNLOAD_PROGRESS_DIALOG);

                if (phaseData instanceof UpdaterThread.UpdaterSoftwareAvailable)
                {
                    onNewSoftwareAvailable((UpdaterThread.UpdaterSoftwareAvailable) phaseData);
                }

                break;
            }

            // Phases 4 and 5 carry an UpdaterDownloadProgress, and the cast assumes that type.
            // Each report calls showDialog, so onPrepareDialog recomputes the bar from the new
            // value.
            case UpdaterProgressMessage.DOWNLOADING_ACTIVATION_FILES:
            case UpdaterProgressMessage.DOWNLOADING_SOFTWARE_FILES:
            {
                mDownloadProgress = (UpdaterThread.UpdaterDownloadProgress) phaseData;

                dismissActivationDialog(ACTIVATION_PROGRESS_DIALOG);
                showDialog(DOWNLOAD_PROGRESS_DIALOG);

                break;
            }

            // Phase 6 ends the run. Data that is not UpdaterResults is treated as an internal
            // error, which finishes with 4.
            case UpdaterProgressMessage.ACTIVATION_COMPLETE:
            {
                dismissActivationDialog(ACTIVATION_PROGRESS_DIALOG);
                dismissActivationDialog(DOWNLOAD_PROGRESS_DIALOG);

                if (phaseData instanceof UpdaterThread.UpdaterResults)
                {
                    onUpdateFinished((UpdaterThread.UpdaterResults) phaseData);
                }
                else
                {
                    FsLog.e(LOG_TAG, "onUpdateProgress(): invalid argument on ACTIVATION_COMPLETE");
                    showDialog(INTERNAL_ERROR_DIALOG);
                }

                break;
            }

            default:
            {
                // We should never get here!!!
                break;
            }
        }
    }

    /**
     * The framework calls this only the first time an id is shown and then caches the dialog. That
     * is why per-show changes live in onPrepareDialog and why the progress factories keep their
     * own references.
     */
    @Override
    public Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch (id)
        {
            case ACTIVATION_PROGRESS_DIALOG:
            {
                dialog = createActivationProgressDialog();
                break;
            }

            case DOWNLOAD_PROGRESS_DIALOG:
            {
                dialog = createDownloadProgressDialog();
                break;
            }

            case INTERNAL_ERROR_DIALOG:
            {
                dialog = createInternalErrorDialog();
                break;
            }

            case SIM_CARD_NOT_READY:
            {
                dialog = createSimNotReadyDialog();
                break;
            }

            case CONNECT_TO_UPDATE_SERVER_DIALOG:
            {
                dialog = createConnectToUpdateServerDialog();
                break;
            }

            case SOFTWARE_UPDATE_AVAILABLE_DIALOG:
            {
                dialog = createSoftwareUpdateAvailableDialog();
                break;
            }

            case NO_SOFTWARE_UPDATE_AVAILABLE_DIALOG:
            {
                dialog = createNoSoftwareUpdateAvailableDialog();
                break;
            }

            case DOWNLOAD_UPDATE_FAILED_DIALOG:
            {
                dialog = createDownloadUpdateFailedDialog();
                break;
            }

            case INSTALLING_SOFTWARE_UPDATE_FAILED_DIALOG:
            {
                dialog = createInstallingSoftwareUpdateFailedDialog();
                break;
            }

            case ACTIVATION_FAILED_DIALOG:
            {
                dialog = createActivationFailedDialog();
                break;
            }

            case SUBSCRIPTION_EXPIRES_DIALOG:
            {
                dialog = createSubscriptionExpiresDialog();
                break;
            }

            case CANNOT_AUTHENTICATE_DIALOG:
            {
                dialog = createCannotAuthenticateDialog();
                break;
            }

            case CONNECTION_ERROR_DIALOG:
            {
                dialog = createConnectionErrorDialog();
                break;
            }

            case NOT_ENOUGH_MEMORY_DIALOG:
            {
                dialog = createNotEnoughMemoryDialog();
                break;
            }

            case UPDATE_FAILED_DIALOG:
            {
                dialog = createUpdateFailedDialog();
                break;
            }

            case CANNOT_TRANSFER_SUBSCRIPTION_CODE_DIALOG:
            {
                dialog = createTransferSubscriptionCodeFailedDialog();
                break;
            }

            case SUBSCRIPTION_TRANSFERRED_DIALOG:
            {
                dialog = createSubscriptionTransferredDialog();
                break;
            }

            case UPDATE_IS_ONGOING_DIALOG:
            {
                dialog = createUpdateIsOngoingDialog();
                break;
            }

            case SOFTWARE_UPDATE_AVAILABLE_FOR_INSTALLATION_DIALOG:
            {
                dialog = createSoftwareUpdateAvailableForInstallationDialog();
                break;
            }

            case CANCELLED_DIALOG:
            {
                dialog = createCancelledDialog();
                break;
            }

            case SOFTWARE_PACKAGE_CORRUPTED_DIALOG:
            {
                dialog = createSoftwarePackageCorruptedDialog();
                break;
            }

            default:
            {
                break;
            }
        }

        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //
        // Get reference to updater instance
        //

        Updater updater = RuntimeEngine.getUpdater();

        // Without an updater, the internal error dialog is shown straight away; its OK button
        // finishes the activity with 4.
        if (updater != null)
        {
            //
            // Inspect the updater state, and based on that
            // start or resync the UI
            //

            if (updater.isRunning())
            {
                //
                // Updater is already running -> resync UI
                // with updater state
                //

                FsLog.w(LOG_TAG, "onCreate(): updater already running; resync visuals");

                // Report that the updater is running
                setResult(ActivityResult.RESULT_UPDATE_ONGOING);

                // Initiate progress callback with the current updater phase
                updater.addUpdateProgressListener(this);

                // Phase and data are read inside one synchronized block on the state object, so
                // both come from the same update. Replaying them through onUpdateProgress shows
                // the dialog that matches the run already in progress. mDialogTitle stays null on
                // this path, so dialogs built here have no title.
                Updater.UpdaterState state = updater.getUpdaterState();

                synchronized (state)
                {
                    onUpdateProgress(state.getPhase(), state.getPhaseData());
                }
                
                // Add listener for update run state changed (i.e. updater process finished/aborted)
                updater.addUpdateRunStateChangedListener(this);
            }
            else if (getUpdaterParameters())
            {
                //
                // Start updater
                //

                mDialogTitle = (mIsActivation) ? getString(R.string.ACTIVATION_TITLE) : getString(R.string.UPDATE_TITLE);

                // Check if the application launches for software update installation
                if (!mIsActivation && SoftwareUpdatePackageUtility.isSoftwareUpdatePackagePendingInstallation(this))
                {
                    // Outside activation, a pending downloaded package is offered for installation
                    // before the user is asked about contacting the server.
                    mSoftwareInstallationPromptProcessed = false;
                    showDialog(SOFTWARE_UPDATE_AVAILABLE_FOR_INSTALLATION_DIALOG);
                }
                else
                {
                    //
                    // Show "Connect to update server?" dialog
                    //

                    mConnectToServerPromptProcessed = false;
                    showDialog(CONNECT_TO_UPDATE_SERVER_DIALOG);
                }
            }
        }
        else
        {
            FsLog.e(LOG_TAG, "onCreate(): unable to get a reference to updater!");
            showDialog(INTERNAL_ERROR_DIALOG);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Both listeners are removed so the Updater stops calling into this activity after it is
        // destroyed. The calls are made whether or not the listeners were ever added.
        Updater updater = RuntimeEngine.getUpdater();

        if (updater != null)
        {
            updater.removeUpdateProgressListener(this);
            updater.removeUpdateRunStateChangedListener(this);
        }

        super.onDestroy();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        ProgressDialog progressDialog = null;
        Button cancelButton = null;

        switch (id)
        {
            case ACTIVATION_PROGRESS_DIALOG:
            {
                progressDialog = (ProgressDialog) dialog;
                cancelButton = progressDialog.getButton(ProgressDialog.BUTTON_NEGATIVE);

                if (cancelButton != null)
                {
                    // Cancel is disabled during phase 2 only. getButton can return null before the
                    // dialog has been shown, hence the check.
                    cancelButton.setEnabled(mPhase != UpdaterProgressMessage.CHECKING_UPDATES);
                }

                // Phases other than 1 and 2 keep whatever message the dialog already has.
                switch (mPhase)
                {
                    case UpdaterProgressMessage.CONNECTING_TO_HOST:
                    {
                        progressDialog.setMessage(getString(R.string.ACTIVATION_STATUS_CONNECTING_TO_HOST));
                        break;
                    }

                    case UpdaterProgressMessage.CHECKING_UPDATES:
                    {
                        progressDialog.setMessage(getString(R.string.ACTIVATION_STATUS_CHECKING_UPDATES));
                        break;
                    }

                    default:
                    {
                        break;
                    }
                }

                break;
            }

            case DOWNLOAD_PROGRESS_DIALOG:
            {
                progressDialog = (ProgressDialog) dialog;
                cancelButton = progressDialog.getButton(ProgressDialog.BUTTON_NEGATIVE);

                if (cancelButton != null)
                {
                    // Cancel is disabled only while mPhase is 3. That is the case when
                    // setSoftwareUpdateAvailableAction opens this dialog before the download
                    // phases start.
                    cancelButton.setEnabled(mPhase != UpdaterProgressMessage.NEW_SOFTWARE_AVAILABLE);
                }

                switch (mPhase)
                {
                    case UpdaterProgressMessage.DOWNLOADING_ACTIVATION_FILES:
                    {
                        progressDialog.setMessage(getString(R.string.DOWNLOADING_ACTIVATION_FILES));
                        break;
                    }

                    case UpdaterProgressMessage.DOWNLOADING_SOFTWARE_FILES:
                    {
                        progressDialog.setMessage(getString(R.string.DOWNLOADING_SOFTWARE));
                        break;
                    }

                    default:
                    {
                        // Any phase other than 4 or 5, such as 3 while a download is only being
                        // requested, shows the initializing text.
                        progressDialog.setMessage(getString(R.string.INITIALIZING_DOWNLOAD));
                        break;
                    }
                }

                UpdaterThread.UpdaterDownloadProgress progress = mDownloadProgress;

                // The percentage is progress * 100 / total in integer arithmetic: 512 of 2048
                // bytes gives 51200 / 2048 = 25. A missing report or a total of 0 shows 0 and
                // avoids dividing by zero.
                if (progress != null && progress.getTotalSize() > 0)
                {
                    progressDialog.setProgress((int) ((long) progress.getProgress() * MAX_DOWNLOAD_PERCENTAGE / progress.getTotalSize()));
                }
                else
                {
                    progressDialog.setProgress(0);
                }

                break;
            }

            default:
            {
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // By default report failure
        int result = ActivityResult.RESULT_UPDATE_FAILED;

        // Only the installer launch is expected here; its resultCode becomes this activity's
        // result unchanged.
        switch (requestCode)
        {
            case INSTALLER_ACTIVITY_REQUEST_CODE:
            {
                result = resultCode;
                break;
            }

            default:
            {
                FsLog.e(LOG_TAG, "Unknown request code!!");
                break;
            }
        }

        setResultAndFinish(result);
    }

    /**
     * Method called when any error has occurred during updater execution.
     */
    private void showUpdaterErrorMessage(int errorCode, boolean isActivated)
    {
        // Maps updater error codes to dialogs. Each of those dialogs finishes the activity when it
        // closes, with 5 for the cancelled dialog and 4 for all the others.
        switch (errorCode)
        {
            case MspErrorCode.EFSC_RetCorruptedFile:
            {
                // Downloaded package is corrupted; notify user.
                showDialog(SOFTWARE_PACKAGE_CORRUPTED_DIALOG);
                break;
            }

            case MspErrorCode.EFSC_RetNotEnoughFileSystemSpace:
            case MspErrorCode.EFSC_RetNotEnoughMemory:
            {
                showDialog(NOT_ENOUGH_MEMORY_DIALOG);
                break;
            }

            case MspErrorCode.EFSC_RetSubscriptionChangeToNewDeviceFails:
            {
                showDialog(CANNOT_TRANSFER_SUBSCRIPTION_CODE_DIALOG);
                break;
            }

            case MspErrorCode.EFSC_RetSubscriptionFailed:
            {
                showDialog(CANNOT_AUTHENTICATE_DIALOG);
                break;
            }

            case MspErrorCode.EFSC_RetConnectionFails:
            case MspErrorCode.EFSC_RetCouldNotConnect:
            {
                showDialog(CONNECTION_ERROR_DIALOG);
                break;
            }

            case MspErrorCode.EFSC_RetAborted:
            {
                // Notify that operation was cancelled
                showDialog(CANCELLED_DIALOG);
                break;
            }

            default:
            {
                // Unmapped codes depend on the mode. An activation whose results still report the
                // client as activated finishes with 3 and shows no dialog, an unactivated one
                // shows the activation failure, and an update shows the generic failure.
                if (mIsActivation)
                {
                    FsLog.w(LOG_TAG, "showUpdateErrorMessage(): unhandled activation error code = " + Integer.toString(errorCode) + " client is activated = " + isActivated);
                    if (isActivated)
                    {
                        // Client is already activated, report success
                        setResultAndFinish(ActivityResult.RESULT_UPDATE_SUCCESSFUL);
                    }
                    else
                    {
                        showDialog(ACTIVATION_FAILED_DIALOG);
                    }
                }
                else
                {
                    FsLog.w(LOG_TAG, "showUpdateErrorMessage(): unhandled error code = " + Integer.toString(errorCode));
                    showDialog(UPDATE_FAILED_DIALOG);
                }
                
                break;
            }
        }
    }

    /**
     * Passes the choice, whether the user's or automatic, to the stored offer. When downloading,
     * it opens the download dialog at once; since mPhase is still 3, onPrepareDialog gives it the
     * initializing text and a disabled Cancel. With no offer stored, it does nothing.
     */
    private void setSoftwareUpdateAvailableAction(boolean download)
    {
        if (mSoftwareAvailable != null)
        {
            mSoftwareAvailable.setDownloadAction(download);

            if (download)
            {
                showDialog(DOWNLOAD_PROGRESS_DIALOG);
            }
        }
    }

    /**
     * Returns the phase to the -1 "no phase" value used as the initial state, and drops the last
     * download report.
     */
    private void resetActivationProgress()
    {
        mPhase = -1;
        mDownloadProgress = null;
    }

    private Dialog createActivationProgressDialog()
    {
        // Built once and reused. It is not cancelable with Back, so it closes only through Cancel
        // or dismissActivationDialog.
        if (mActivationProgressDialog == null)
        {
            mActivationProgressDialog = new ProgressDialog(this);

            mActivationProgressDialog.setCancelable(false);
            mActivationProgressDialog.setMessage(getString(R.string.ACTIVATION_STATUS_CONNECTING_TO_HOST));
            mActivationProgressDialog.setIndeterminate(true);

            setDialogTitle(mActivationProgressDialog);

            mActivationProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.CANCEL), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    // mIsAborting is set before cancel(), because cancel also dismisses the dialog
                    // and the dismiss listener must not show it again.
                    mIsAborting = true;
                    RuntimeEngine.getUpdater().abort();
                    dialog.cancel();
                }
            });

            mActivationProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                public void onDismiss(DialogInterface dialog)
                {
                    // Keeps the dialog on screen for any dismissal during phase 1 or 2 unless the
                    // user aborted.
                    if (mPhase == UpdaterProgressMessage.CHECKING_UPDATES ||
                        mPhase == UpdaterProgressMessage.CONNECTING_TO_HOST)
                    {
                        // Make sure the dialog is not aborting before showing the dialog
                        if (!mIsAborting)
                        {
                            showDialog(ACTIVATION_PROGRESS_DIALOG);
                        }
                    }
                }
            });
        }

        return mActivationProgressDialog;
    }

    private Dialog createDownloadProgressDialog()
    {
        if (mDownloadProgressDialog == null)
        {
            mDownloadProgressDialog = new ProgressDialog(this);

            mDownloadProgressDialog.setCancelable(false);
            mDownloadProgressDialog.setMessage(getString(R.string.INITIALIZING_DOWNLOAD));
            // A horizontal bar with a maximum of 100 matches the percentage that onPrepareDialog
            // computes.
            mDownloadProgressDialog.setIndeterminate(false);
            mDownloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDownloadProgressDialog.setMax(MAX_DOWNLOAD_PERCENTAGE);
            setDialogTitle(mDownloadProgressDialog);

            mDownloadProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.CANCEL), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    // Same abort order as the activation dialog: the flag first, so the dismiss
                    // listener triggered by cancel() does not show the dialog again.
                    mIsAborting = true;
                    RuntimeEngine.getUpdater().abort();
                    dialog.cancel();
                }
            });

            mDownloadProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                public void onDismiss(DialogInterface dialog)
                {
                    // Keeps the dialog up for dismissals during phases 4 and 5 unless the user
                    // aborted.
                    if (mPhase == UpdaterProgressMessage.DOWNLOADING_SOFTWARE_FILES ||
                        mPhase == UpdaterProgressMessage.DOWNLOADING_ACTIVATION_FILES)
                    {
                        // Make sure the dialog is not aborting before showing the dialog
                        if (!mIsAborting)
                        {
                            showDialog(DOWNLOAD_PROGRESS_DIALOG);
                        }
                    }
                }
            });
        }

        return mDownloadProgressDialog;
    }

    private void dismissActivationDialog(int id)
    {
        // Dismisses a progress dialog only after its factory has built it, because dismissDialog
        // throws for an id that was never shown. Other ids are ignored.
        switch (id)
        {
            case ACTIVATION_PROGRESS_DIALOG:
            {
                if (mActivationProgressDialog != null)
                {
                    dismissDialog(id);
                }

                break;
            }

            case DOWNLOAD_PROGRESS_DIALOG:
            {
                if (mDownloadProgressDialog != null)
                {
                    dismissDialog(id);
                }

                break;
            }

            default:
            {
                break;
            }
        }
    }

    private Dialog createInternalErrorDialog()
    {
        return createErrorDialog(getString(R.string.INTERNAL_ERROR_MESSAGE));
    }

    private Dialog createSimNotReadyDialog()
    {
        return createErrorDialog(getString(R.string.SIM_CARD_NOT_READY));
    }

    private Dialog createConnectToUpdateServerDialog()
    {
        Dialog dialog = null;

        // If the SIM-ready broadcast has not been seen, the SIM error dialog is returned instead
        // and cached under this id. Closing it finishes with 4 and the updater is never started.
        if (!OnSimStateChangedReceiver.isSimStateReadyIntentBroadcasted(this))
        {
            dialog = createSimNotReadyDialog();
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            setDialogTitle(builder);
            builder.setMessage(R.string.CONNECT_TO_UPDATE_SERVER);
            builder.setCancelable(false);

            builder.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    // The flag is set before dismiss() so the dismiss listener treats the prompt
                    // as answered and does not show it again.
                    mConnectToServerPromptProcessed = true;
                    dialog.dismiss();
                    startUpdater();
                }
            });

            builder.setNegativeButton(R.string.NO, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    mConnectToServerPromptProcessed = true;
                    dialog.dismiss();

                    // NO also turns off the runtime's start-browser flag before finishing with 5.
                    RuntimeEngine.setStartBrowser(false);
                    setResultAndFinish(ActivityResult.RESULT_UPDATE_CANCELED);
                }
            });

            AlertDialog connectToUpdateServerDialog = builder.create();

            connectToUpdateServerDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                public void onDismiss(DialogInterface dialog)
                {
                    // Show dialog again if neither YES or NO was pressed
                    if (!mConnectToServerPromptProcessed)
                    {
                        showDialog(CONNECT_TO_UPDATE_SERVER_DIALOG);
                    }
                }
            });

            dialog = connectToUpdateServerDialog;
        }

        return dialog;
    }

    private Dialog createSoftwareUpdateAvailableDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        setDialogTitle(builder);

        // mSoftwareAvailable is set by onNewSoftwareAvailable before this dialog is requested.
        // Because the dialog is cached per id, its text reflects the first offer shown in this
        // activity.
        UpdaterThread.UpdaterSoftwareAvailable softwareAvailable = mSoftwareAvailable;
        // Integer division truncates to kilobytes: 3,145,728 bytes shows 3072, and 1,500 shows 1.
        int downloadSize = softwareAvailable.getSoftwareFileSize() / 1024;
        String softwareUpdateVersion = softwareAvailable.getSoftwareVersion();

        String messageText = getString(R.string.NEW_SOFTWARE_AVAILABLE, softwareUpdateVersion, downloadSize) +
                "\n\n" +
                getString(R.string.NEW_SOFTWARE_AVAILABLE_QUESTION);

        builder.setMessage(messageText);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                mSoftwareUpdatePromptProcessed = true;
                dialog.dismiss();
                setSoftwareUpdateAvailableAction(true);
            }
        });

        builder.setNegativeButton(R.string.NO, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                mSoftwareUpdatePromptProcessed = true;
                dialog.dismiss();
                // NO passes false to the offer, and no further dialog is opened here.
                setSoftwareUpdateAvailableAction(false);
            }
        });

        Dialog dialog = builder.create();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            public void onDismiss(DialogInterface dialog)
            {
                // Show dialog again if neither YES or NO was pressed
                if (!mSoftwareUpdatePromptProcessed)
                {
                    showDialog(SOFTWARE_UPDATE_AVAILABLE_DIALOG);
                }
            }
        });

        return dialog;
    }

    private Dialog createSoftwareUpdateAvailableForInstallationDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        setDialogTitle(builder);

        // The version comes from the pending package recorded by SoftwareUpdatePackageUtility, not
        // from a server reply.
        String softwareUpdateVersion = SoftwareUpdatePackageUtility.getSoftwareUpdatePackageVersion();

        String messageText = getString(R.string.NEW_SOFTWARE_AVAILABLE_FOR_INSTALLATION, softwareUpdateVersion);

        builder.setMessage(messageText);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                mSoftwareInstallationPromptProcessed = true;
                dialog.dismiss();
                
                // Install package
                String packagePath = SoftwareUpdatePackageUtility.getSoftwareUpdatePackagePath();
                // Hands the stored package path to InstallerActivity; the installer's result
                // returns through onActivityResult.
                installSoftwareUpdate(packagePath);
            }
        });

        builder.setNegativeButton(R.string.NO, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                mSoftwareInstallationPromptProcessed = true;
                dialog.dismiss();
                // Declining the install finishes with 5, the same result as declining the server
                // connection.
                setResultAndFinish(ActivityResult.RESULT_UPDATE_CANCELED);
            }
        });

        Dialog dialog = builder.create();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            public void onDismiss(DialogInterface dialog)
            {
                // Show dialog again if neither YES or NO was pressed
                if (!mSoftwareInstallationPromptProcessed)
                {
                    showDialog(SOFTWARE_UPDATE_AVAILABLE_FOR_INSTALLATION_DIALOG);
                }
            }
        });

        return dialog;
    }

    private Dialog createNoSoftwareUpdateAvailableDialog()
    {
        String messageText = getString(R.string.NO_NEW_SOFTWARE_AVAILABLE);
        // Reaching this dialog counts as a successful run, so it finishes with 3.
        return createNotificationDialog(messageText, true, ActivityResult.RESULT_UPDATE_SUCCESSFUL);
    }

    private Dialog createDownloadUpdateFailedDialog()
    {
        return createErrorDialog(getString(R.string.DOWNLOADING_UPDATE_FAILED));
    }

    private Dialog createInstallingSoftwareUpdateFailedDialog()
    {
        return createErrorDialog(getString(R.string.INSTALLING_SOFTWARE_UPDATE_FAILED));
    }

    private Dialog createActivationFailedDialog()
    {
        return createErrorDialog(getString(R.string.PRODUCT_ACTIVATION_FAILED));
    }

    private Dialog createSubscriptionExpiresDialog()
    {
        // Built as a success dialog, so acknowledging the expiry notice finishes with 3 rather
        // than 4.
        return createSuccessfulDialog(getString(R.string.SUBSCRIPTION_EXPIRES));
    }

    private Dialog createCannotAuthenticateDialog()
    {
        return createErrorDialog(getString(R.string.CANNOT_AUTHENTICATE));
    }

    private Dialog createConnectionErrorDialog()
    {
        return createErrorDialog(getString(R.string.CONNECTION_ERROR));
    }

    private Dialog createNotEnoughMemoryDialog()
    {
        return createErrorDialog(getString(R.string.NOT_ENOUGH_MEMORY));
    }

    private Dialog createUpdateFailedDialog()
    {
        return createErrorDialog(getString(R.string.UPDATE_PROCESS_FAILED));
    }

    private Dialog createTransferSubscriptionCodeFailedDialog()
    {
        return createErrorDialog(getString(R.string.CANNOT_TRANSFER_SUBSCRIPTION_CODE));
    }

    private Dialog createUpdateIsOngoingDialog()
    {
        Updater updater = RuntimeEngine.getUpdater();

        // Built once. OK lets the user leave without waiting, while onUpdateRunStateChanged closes
        // the dialog and finishes when the other run stops.
        if (mUpdateOngoingProgressDialog == null)
        {
            mUpdateOngoingProgressDialog = new ProgressDialog(this);

            ProgressDialog progressDialog = mUpdateOngoingProgressDialog;

            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.UPDATE_IS_ONGOING));
            progressDialog.setIndeterminate(true);

            setDialogTitle(progressDialog);

            progressDialog.setButton(getString(R.string.OK), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    dialog.dismiss();

                    //
                    // Remove listener for changes in run state,
                    // since the activity will finish within a while
                    //
                    updater.removeUpdateRunStateChangedListener(UpdaterActivity.this);
                    // Finishes with 5, the same result as declining a prompt.
                    setResultAndFinish(ActivityResult.RESULT_UPDATE_CANCELED);
                }
            });
        }

        return mUpdateOngoingProgressDialog;
    }

    private Dialog createSubscriptionTransferredDialog()
    {
        return createNotificationDialog(getString(R.string.SUBSCRIPTION_TRANSFERRED), true, ActivityResult.RESULT_UPDATE_SUCCESSFUL);
    }

    private Dialog createCancelledDialog()
    {
        // Unlike the error dialogs, the cancel notice finishes with 5.
        return createNotificationDialog(getString(R.string.OPERATION_CANCELLED), true, ActivityResult.RESULT_UPDATE_CANCELED);
    }

    private Dialog createSoftwarePackageCorruptedDialog()
    {
        return createErrorDialog(getString(R.string.SOFTWARE_PACKAGE_CORRUPTED));
    }

    private Dialog createErrorDialog(CharSequence errorTextMessage)
    {
        // Every error dialog finishes with 4.
        return createNotificationDialog(errorTextMessage, true, ActivityResult.RESULT_UPDATE_FAILED);
    }

    private Dialog createSuccessfulDialog(CharSequence textMessage)
    {
        // Every success dialog finishes with 3.
        return createNotificationDialog(textMessage, true, ActivityResult.RESULT_UPDATE_SUCCESSFUL);
    }

    /**
     * Every caller shown passes true for finishActivity. Both the OK handler and the dismiss
     * listener finish the activity, so any way the dialog closes ends it with activityResult.
     */
    private Dialog createNotificationDialog(CharSequence textMessage, final boolean finishActivity, final int activityResult)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        setDialogTitle(builder);

        builder.setMessage(textMessage);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();

                if (finishActivity)
                {
                    setResultAndFinish(activityResult);
                }
            }
        });

        Dialog dialog = builder.create();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            public void onDismiss(DialogInterface dialog)
            {
                if (finishActivity)
                {
                    setResultAndFinish(activityResult);
                }
            }
        });

        return dialog;
    }

    private void setDialogTitle(Dialog dialog)
    {
        // mDialogTitle is set only in the start branch of onCreate; otherwise titles are left as
        // they are.
        if (mDialogTitle != null)
        {
            dialog.setTitle(mDialogTitle);
        }
    }

    private void setDialogTitle(AlertDialog.Builder dialogBuilder)
    {
        if (mDialogTitle != null)
        {
            dialogBuilder.setTitle(mDialogTitle);
        }
    }

    private void setResultAndFinish(int returnCode)
    {
        // The result is set before finish() so the caller receives it.
        setResult(returnCode);

        finish();
    }

    private boolean installSoftwareUpdate(String packageFilePath)
    {
        // Returns false only for a null path. Otherwise it launches InstallerActivity with a file
        // Uri and returns true before any installation has happened; the shown callers ignore the
        // value.
        boolean installRunning = true;

        if (packageFilePath == null)
        {
            installRunning = false;
        }
        else
        {
            File packageFile = new File(packageFilePath);

            Intent intent = new Intent();

            intent.setClass(this, InstallerActivity.class);
            intent.setData(Uri.fromFile(packageFile));

            startActivityForResult(intent, INSTALLER_ACTIVITY_REQUEST_CODE);
        }

        return installRunning;
    }

    private void startUpdater()
    {
        int networkState;

        //
        // Get current updater instance
        //

        if (RuntimeEngine.getUpdater() == null)
        {
            FsLog.e(LOG_TAG, "startUpdate(): no updater instance available");
            showDialog(INTERNAL_ERROR_DIALOG);
        }
        else
        {
            // Check if network connections are OK
            if (mIsActivation)
            {
                networkState = NetworkStatus.getConnectionStatusFor(this, NetworkStatus.NetworkUsageType.ACTIVATION);
            }
            else
            {
                if (mIsManualUpdate)
                {
                    networkState = NetworkStatus.getConnectionStatusFor(this, NetworkStatus.NetworkUsageType.MANUAL_UPDATE);
                }
                else if (BuildConfiguration.isComboServiceBuild(this))
                {
                    networkState = NetworkStatus.getConnectionStatusFor(this, NetworkStatus.NetworkUsageType.AUTOMATIC_UPDATE);
                }
                else
                {
                    networkState = NetworkStatus.getConnectionStatusFor(this, NetworkStatus.NetworkUsageType.SUBSCRIPTION_CHECK);
                }
            }

            if (networkState == NetworkStatus.CONNECTION_AVAILABLE)
            {
                // Check if updater is already running
                Updater updater = RuntimeEngine.getUpdater();

                // When another run is in progress, this activity waits for it to end instead of
                // starting a second one.
                if (updater.isRunning())
                {
                    //
                    // Display a dialog to the user that informs
                    // that an update/activation is already ongoing.
                    //
                    FsLog.e(LOG_TAG, "startUpdate(): Update is ongoing");

                    //
                    // Start listening to changes in run state,
                    // i.e. when the updater process is finished.
                    //
                    updater.addUpdateRunStateChangedListener(this);
                    showDialog(UPDATE_IS_ONGOING_DIALOG);
                }
                else
                {
                    // Start the updater
                    try
                    {                            
                        // The Handler binds to the calling thread's Looper, with the Updater as
                        // its callback. Messages from the updater thread are therefore handled on
                        // the thread that called startUpdater, which is the UI thread when the
                        // call comes from the YES button.
                        Handler updaterCallbackHandler = new Handler(updater);

                        // The listener is registered before start() so the first phase report
                        // reaches this activity.
                        updater.addUpdateProgressListener(this);

                        // Start updater
                        int startResult = updater.start(this,
                                                        updaterCallbackHandler,
                                                        mSubscriptionNumber,
                                                        mSubscriptionNumberLong,
                                                        mIsActivation,
                                                        mActivationFilePath);
                        
                        // 1 is set immediately, so a caller whose activity ends before the run
                        // completes sees 1. Later setResultAndFinish calls replace it.
                        setResult(ActivityResult.RESULT_UPDATE_ONGOING);

                        mIsUpdaterStarted = (startResult == Updater.StartUpdateStatus.UPDATE_STARTED);
                    }
                    catch (IllegalArgumentException e)
                    {
                        FsLog.e(LOG_TAG, "startUpdate(): failed to start update process" + e.getMessage());
                        e.printStackTrace();
                        
                        showDialog(INTERNAL_ERROR_DIALOG);
                    }
                }
            }
            else
            {
                showDialog(CONNECTION_ERROR_DIALOG);
            }
        }
    }

    private void onNewSoftwareAvailable(UpdaterThread.UpdaterSoftwareAvailable softwareAvailable)
    {
        mIsSoftwareUpdateAvailable = true;
        mSoftwareAvailable = softwareAvailable;

        // Forced offers and non-manual runs download without asking; only a manual run with an
        // optional offer prompts the user.
        if (softwareAvailable.isForceUpdate() || !mIsManualUpdate)
        {
            setSoftwareUpdateAvailableAction(true);
        }
        else
        {
            mSoftwareUpdatePromptProcessed = false;
            showDialog(SOFTWARE_UPDATE_AVAILABLE_DIALOG);
        }
    }

    private void onUpdateFinished(UpdaterThread.UpdaterResults results)
    {
        int mspUpdaterResults = results.getResultCode();
        boolean isActivated = results.getActivated();
        boolean succeeded = false;

        boolean isComboFrameworkBuild = BuildConfiguration.isComboServiceBuild(this);

        // Code 0 means success, and in a combo-service build -6 also counts. For example, a combo
        // build returning -6 with invalid server info skips to the end and finishes with 3.
        if (mspUpdaterResults == 0 || (isComboFrameworkBuild && mspUpdaterResults == -6))
        {
            succeeded = true;
        }

        // Check the server info returned by the updater
        ServerInfo serverInfo = results.getServerInfo();

        // The installer, transfer, no-update and expiry branches return early; the installer's
        // result comes back through onActivityResult. Every other path continues to the success
        // or error step at the end.
        if (serverInfo.isValid())
        {
            // First we have to check if software update package exists
            String softwareUpdatePackage = serverInfo.getSoftwareUpdatePackagePath();

            if (serverInfo.isSoftwareUpdateDownloaded() && softwareUpdatePackage != null)
            {
                // There is a software package available to install/update
                // Try to install client
                installSoftwareUpdate(softwareUpdatePackage);
                return;
            }
            else
            {
                // Check for SC transfer
                if (mIsActivation && serverInfo.isDeviceChanged())
                {
                    // Subscription code is transferred from old device
                    showDialog(SUBSCRIPTION_TRANSFERRED_DIALOG);
                    return;
                }

                // Check if an update was performed and no new software was available
                if (!mIsActivation && succeeded && !mIsSoftwareUpdateAvailable)
                {
                    // No new software was available
                    showDialog(NO_SOFTWARE_UPDATE_AVAILABLE_DIALOG);
                    return;
                }
                
                // Check for expired subscription
                if (serverInfo.getServiceState() == ServiceState.Expired && !isComboFrameworkBuild)
                {
                    // Subscription has expired so show message to user
                    showDialog(SUBSCRIPTION_EXPIRES_DIALOG);
                    return;
                }
            }
        }

        // A failed run goes to showUpdaterErrorMessage, which maps the code to a dialog and also
        // receives the activated flag for activation runs.
        if (succeeded)
        {
            // All is OK so proceed
            setResultAndFinish(ActivityResult.RESULT_UPDATE_SUCCESSFUL);
        }
        else
        {
            // Show msg to user that there was an error and just finish activity
            showUpdaterErrorMessage(mspUpdaterResults, isActivated);
        }
    }

    /**
     * Reads the updater parameters from the intent extras.
     *
     * @return  True if a subscription number parameter was present.
     */
    private boolean getUpdaterParameters()
    {
        boolean updaterParametersExist = false;
        Intent intent = getIntent();

        if (intent != null)
        {
            // Parameters count as present when either subscription extra exists, even if its value
            // is empty.
            if (intent.hasExtra("com.telteno.core.UpdaterParameterSubscriptionNumber") || intent.hasExtra("com.telteno.core.UpdaterParameterSubscriptionNumberLong"))
            {
                updaterParametersExist = true;

                // Get values for all updater params
                mIsActivation = intent.getBooleanExtra("com.telteno.core.UpdaterParameterIsActivation", false);

                // The long number is read only for activation, and an empty string is treated as
                // absent. An activation with long "" and short X therefore uses X.
                if (mIsActivation)
                {
                    mSubscriptionNumberLong = intent.getStringExtra("com.telteno.core.UpdaterParameterSubscriptionNumberLong"); 

                    if (mSubscriptionNumberLong != null && mSubscriptionNumberLong.length() == 0)
                    {
                        mSubscriptionNumberLong = null;
                    }
                }
                
                // Outside activation the long number keeps its initial null, so the short one is
                // read.
                if (mSubscriptionNumberLong == null)
                {
                    mSubscriptionNumber = intent.getStringExtra("com.telteno.core.UpdaterParameterSubscriptionNumber");
                }

                mIsManualUpdate = intent.getBooleanExtra("com.telteno.core.UpdaterParameterIsManualUpdate", false);
                // The activation file path is null when the extra is missing and is passed to
                // Updater.start as it is.
                mActivationFilePath = intent.getStringExtra("com.telteno.core.UpdaterParameterActivationFilePath");
            }
        }

        return updaterParametersExist;
    }
}
