/*
 * Serves as the app's home screen. It builds a carousel of feature items chosen by boolean
 * resources, sets each item's state from the subscription status, the activation flag and whether
 * the updater is running, and routes item clicks to other activities, dialogs or toasts. onCreate
 * can run an IMSI check; if it fails, a blocking dialog is shown and mInvalidImsi makes onResume,
 * onConfigurationChanged and onDestroy skip all view and listener work. While the product is not
 * activated, the user is sent to licensing or product activation. In browser-launch mode, onResume
 * returns to BrowserActivity once a service state exists. Settings changes and updater run-state
 * changes trigger item-state resets, protection panel refreshes or a full view rebuild.
 */
package com.telteno.fsms;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telteno.antitheft.AntiTheft;
import com.telteno.browser.BrowserActivity;
import com.telteno.browser.R;
import com.telteno.common.BuildConfiguration;
import com.telteno.common.FsLog;
import com.telteno.common.ImsiVerifier;
import com.telteno.core.ApplicationSettings;
import com.telteno.core.ApplicationSettings.AutomaticUpdateType;
import com.telteno.core.ApplicationSettings.Key;
import com.telteno.core.PurchaseMode;
import com.telteno.core.RuntimeEngine;
import com.telteno.core.ServiceState;
import com.telteno.core.SubscriptionManager;
import com.telteno.core.Updater;

public class MainActivity extends BaseActivity implements 
											  CarouselItem.OnCarouselItemTouchListener,
											  ApplicationSettings.OnSettingChangedListener,
											  Updater.OnUpdateRunStateChangedListener {
	
	/**
	 * Integer tags that identify carousel items: onCarouselItemTouch switches on them,
	 * resetCarouselItemState looks items up by them with getItemWithTag, and setupViews passes one
	 * to centralizeCarouselItem.
	 */
	public class CarouselItemTag { 
		public static final int ABOUT_ITEM_TAG = 0;
		public static final int ACTIVATION_ITEM_TAG = 1;
		public static final int ANTI_THEFT_ITEM_TAG = 2;
		public static final int BROWSING_PROTECTION_ITEM_TAG = 3;
		public static final int BACKUP_ITEM_TAG = 4;
		public static final int SETTINGS_ITEM_TAG = 5;
		public static final int STATISTICS_ITEM_TAG = 6;
		public static final int CHECK_FOR_UPDATES_ITEM_TAG = 7;
		public static final int BUY_ITEM_TAG = 8;
		public static final int LEARN_MORE_ITEM_TAG = 9;
	} 
	
	private static final String LOG_TAG = "MainActivity";
	/**
	 * Set only by onCreate when the IMSI check fails; while true, setupViews never runs, so no
	 * carousel, settings listener or update toast is created.
	 */
	private boolean mInvalidImsi = false;	
				
    private CarouselMenu					mCarouselMenu;
    /**
     * Passed to CarouselMenu.addCarouselItem with each new item and then replaced by that item;
     * addCarouselItem(CarouselMenu) resets it to null before rebuilding, so the order of the
     * resource checks there decides the chain.
     */
    private CarouselItem					mLastItem;
    
    private ApplicationSettings				mApplicationSettings;
    private SubscriptionManager 			mSubscriptionManager;    
    /**
     * Created lazily on first use and kept, so that cancelUpdateOngoingToast can cancel the same
     * instance later.
     */
    private Toast							mUpdateOngoingToast = null;
    /**
     * False until the first onResume finishes; in browser-launch mode, a later resume with this
     * true means the licensing or activation screen has returned.
     */
    private boolean                         mIsResumeCalled;
    /**
     * Keeps onResume in browser-launch mode from starting licensing or activation more than once.
     */
    private boolean                         mIsBrowserProductActivationStarted;
    
    private MainProtectionStatusHandler		mMainProtectionStatusHandler;
    
    private static final int INVALID_IMSI_NUMBER_DIALOG = 1;
    private static final int ANTITHEFT_FIRMWARE_UPGRADE_DIALOG = 2;
    /**
     * Bundle key; onSaveInstanceState always stores true, so after recreation onCreate treats the
     * license as already shown and does not relaunch licensing.
     */
    private static final String LICENSE_DISPLAYED = "LicenseIsDisplayed";
    
    /**
     * Acts on clicks only. With an undefined service state, every tag except Learn More goes to
     * licensing or activation. Otherwise the tag picks a target, and an item in state 2 shows a
     * hint, dialog or toast instead of navigating.
     */
    @Override
    public void onCarouselItemTouch(CarouselItem item, CarouselItem.CarouselItemAction action) {
    	
    	// ignore touch events other than CLICK
    	if (action != CarouselItem.CarouselItemAction.ACTION_CLICK) {
    		return;
    	}
		Intent intent = new Intent(Intent.ACTION_VIEW);
    	// Undefined is the fallback when there is no subscription manager, which sends every click
    	// except Learn More down the activation path below.
    	ServiceState serviceState = ServiceState.Undefined;
    	if (mSubscriptionManager != null) {
    		serviceState = mSubscriptionManager.getSubscriptionStatus();
    	}
    	int tag = item.getItemTag();
    	if (serviceState == ServiceState.Undefined) {
    		if (tag == CarouselItemTag.LEARN_MORE_ITEM_TAG) {
	    		intent.setClass(MainActivity.this, LearnMoreActivity.class);
	    	} else {
	    		// License not yet accepted opens LicensingActivity; once it is accepted,
	    		// ProductActivationActivity opens instead.
	    		intent.setClass(MainActivity.this, mApplicationSettings.getLicenseAcceptance() ? ProductActivationActivity.class : LicensingActivity.class);
	    	}
    		startActivity(intent);
			return;
    	}
    	
    	switch (tag) {
    		case CarouselItemTag.SETTINGS_ITEM_TAG : 
    			intent.setClass(MainActivity.this, SettingsActivity.class);
    			break;
    		case CarouselItemTag.STATISTICS_ITEM_TAG :
    			intent.setClass(MainActivity.this, StatisticsActivity.class);
    			break;
    		case CarouselItemTag.BACKUP_ITEM_TAG:
    			launchMobileBackup();
    			return;
    		case CarouselItemTag.BROWSING_PROTECTION_ITEM_TAG:
    			// In state 2 the hint dialog is shown and the intent gets no component, so the
    			// check at the end starts nothing.
    			if (item.getItemState() == CarouselItem.ItemState.DIMMED) {
    				FeatureHintDialog.show(this, tag, item.getLabel());
    			} else {
					intent.setClass(MainActivity.this, BrowsingProtectionActivity.class);
    			}
    			break;
    		case CarouselItemTag.ANTI_THEFT_ITEM_TAG :
    			if (item.getItemState() == CarouselItem.ItemState.DIMMED) {
    				showDialog(ANTITHEFT_FIRMWARE_UPGRADE_DIALOG);
    			} else {
    				intent.setClass(MainActivity.this, AntiTheftActivity.class);
    			}
    			break;
    		case CarouselItemTag.ACTIVATION_ITEM_TAG :
    			if (item.getItemState() == CarouselItem.ItemState.DIMMED) {
    				showUpdateOngoingToast();
    			} else {
    				intent.setClass(MainActivity.this, ProductActivationActivity.class);
    			}
    			break;
    		case CarouselItemTag.CHECK_FOR_UPDATES_ITEM_TAG :
    			if (item.getItemState() == CarouselItem.ItemState.DIMMED) {
    				showUpdateOngoingToast();
    			} else {
    				intent.setClass(MainActivity.this, UpdaterActivity.class);
    				// These extras mark the run as a manual, non-activation update for the stored
    				// subscription number.
    				intent.putExtra("com.telteno.core.UpdaterParameterSubscriptionNumber", 
    								mApplicationSettings.getSubscriptionNumber());
    				// start the right updater update type
    				intent.putExtra("com.telteno.core.UpdaterParameterIsActivation", false);
    				intent.putExtra("com.telteno.core.UpdaterParameterIsManualUpdate", true);
    			}
    			break;
    		case CarouselItemTag.ABOUT_ITEM_TAG :
    			intent.setClass(MainActivity.this, AboutActivity.class);
    			break;
    		case CarouselItemTag.BUY_ITEM_TAG : 
    			if (item.getItemState() == CarouselItem.ItemState.DIMMED) {
    				showUpdateOngoingToast();
    			} else {
    				// start purchase activity
    				intent.setClass(MainActivity.this, BuyActivity.class);
    			}
    			break;
    		case CarouselItemTag.LEARN_MORE_ITEM_TAG:
    			intent.setClass(MainActivity.this, LearnMoreActivity.class);
    			break;		
    		default : 
    			break;
    	}
    	
    	// A component is set only when a branch chose a class; state-2 branches and unknown tags
    	// leave it null, so no activity is started.
    	if (intent.getComponent() != null) {
    		startActivity(intent);
    	}
    }
    
	/**
	 * A service-state change resets every item's state; the protection status bar is refreshed for
	 * service state, last update date or browsing protection changes.
	 */
	@Override
	public void onSettingChanged(Key changedSettingKey) {
		// Reset item states when the service state changes
        if (changedSettingKey == Key.SERVICE_STATE) {
        	resetCarouselItemState();
        }
		boolean shouldUpdateProtectionStatusBar = changedSettingKey == Key.SERVICE_STATE ||
												  changedSettingKey == Key.LAST_UPDATE_DATE ||
												  changedSettingKey == Key.ENABLE_BROWSING_PROTECTION;
		if (shouldUpdateProtectionStatusBar && mMainProtectionStatusHandler != null) {
			mMainProtectionStatusHandler.updateView();
		}
	}
	
    @Override
	public void onUpdateRunStateChanged(boolean isRunning) {
		setupViews();
		if (!isRunning) {
			cancelUpdateOngoingToast();
		}
	}
	
	/**
	 * Both dialogs are non-cancelable with one OK button; OK on the IMSI dialog finishes the
	 * activity, so the main screen cannot be reached. Unknown ids are logged and yield null.
	 */
	@Override
    public Dialog onCreateDialog(int id) {   
    	Dialog dialog = null;
        AlertDialog.Builder builder = null;
        
        String title = null;
        String message = null;
        OnClickListener onClickListener = null;  
        
        switch(id) {
            case INVALID_IMSI_NUMBER_DIALOG:  
            	String productName = getResources().getString(R.string.PRODUCT_NAME);
            	title = getString(R.string.DEFAULT_NOTIFICATION_TITLE);
            	message = getResources().getString(R.string.INVALID_IMSI_NUMBER, productName);
            	onClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	dialog.dismiss();
                    	finish();
                    }
            	};
            	break;
            case ANTITHEFT_FIRMWARE_UPGRADE_DIALOG:
            	String antiTheftName = getResources().getString(R.string.ANTI_THEFT);
            	title = antiTheftName;
            	message = getResources().getString(R.string.UPGRADE_FIRMWARE_MESSAGE, antiTheftName);
            	onClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	dialog.dismiss();
                    }
            	};
            	break;
            default:
                FsLog.e(LOG_TAG, "Unknown Message Dialog");
                return null;
        }
        
        builder = new AlertDialog.Builder(this);
    	builder.setTitle(title);
    	builder.setMessage(message);
    	builder.setCancelable(false);        
    	builder.setPositiveButton(R.string.OK, onClickListener);
        dialog = builder.create();              

        return dialog;
    }	

    /**
     * The carousel is sized from the display width, so it is rebuilt after a rotation; this is
     * skipped for an invalid IMSI because no views exist then.
     */
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(!mInvalidImsi) {
            setupViews();
        }
	}
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags start false on every creation, so the browser-launch handling in onResume
        // begins afresh.
        mIsResumeCalled = false;
        mIsBrowserProductActivationStarted = false;
        
        mApplicationSettings = RuntimeEngine.getApplicationSettings();
        mSubscriptionManager = RuntimeEngine.getSubscriptionManager();
        
        // Check if IMSI is valid
        if (getResources().getBoolean(R.bool.ENABLE_IMSI_CHECK)) {
        	String imsi = RuntimeEngine.getDeviceInformation().getIMSI();
        	String imsiRules = getResources().getString(R.string.IMSI_RULES);
        	
        	// if imsi is null or invalid display the warning and stop the activity
        	if (imsi == null || ImsiVerifier.verify(imsi, imsiRules) == false) 
        	{
        		mInvalidImsi = true;
        		showDialog(INVALID_IMSI_NUMBER_DIALOG);
        		return;
        	}
        }         
        ServiceState serviceState = ServiceState.Undefined;
        if (mSubscriptionManager != null) {
        	serviceState = mSubscriptionManager.getSubscriptionStatus();
        }
        
        // this determines whether the license text should be displayed
        boolean isLicenseDisplayed;
        // On first launch the choice follows license acceptance; on recreation the saved flag,
        // always true, suppresses a second launch of licensing.
        if (savedInstanceState == null) {
            isLicenseDisplayed = mApplicationSettings.getLicenseAcceptance();
        } else {
            isLicenseDisplayed = savedInstanceState.getBoolean(LICENSE_DISPLAYED);
        }
        // If the product isn't activated, start licensing or product activation
        if (!mSubscriptionManager.isActivated()) {
	        // app starts up from zero -> poll SMS storage!
	        RuntimeEngine.getSmsDispatcher().poll();
        
	        // Skipped in browser-launch mode, because onResume handles licensing and activation
	        // for that case.
	        if (!isLicenseDisplayed && ! RuntimeEngine.getStartBrowser()) {         
	            Intent intent = new Intent(Intent.ACTION_VIEW);
			    intent.setClass(
			    	MainActivity.this, mApplicationSettings.getLicenseAcceptance() ? ProductActivationActivity.class : LicensingActivity.class);
			    startActivity(intent);
		        }
        }
        // listen changes in the updaters running state
        Updater updater = RuntimeEngine.getUpdater();
        if (updater != null) {
        	updater.addUpdateRunStateChangedListener(this);
        }
    }
	
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Marks the license as already handled, so a recreated activity does not open licensing
        // again.
        savedInstanceState.putBoolean(LICENSE_DISPLAYED, true);
        super.onSaveInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onDestroy() {
    	// remove application settings listener
    	if (!mInvalidImsi) {
    		mApplicationSettings.removeSettingChangedListener(this);
    	}
    	// remove updater's listener
        Updater updater = RuntimeEngine.getUpdater();
        if (updater != null) {
        	updater.removeUpdateRunStateChangedListener(this);
        }
    	// handle the case where item's state was UPDATE_ONGOING 
    	cancelUpdateOngoingToast();

    	super.onDestroy();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	if(!mInvalidImsi) {
	    	ServiceState serviceState = ServiceState.Undefined;
	    	if (mSubscriptionManager != null) {
	    		serviceState = mSubscriptionManager.getSubscriptionStatus();
	    	}
	    	
	    	// If mSubscriptionManager.getSubscriptionStatus() returns Undefined state,
	    	// start ProductActivationActivity
	    	if (RuntimeEngine.getStartBrowser()){
	    		
	    		// if onResume() is called again and the service state is defined -> return to browser after product activation
	    		if (mIsResumeCalled && serviceState != ServiceState.Undefined) {
	    			
	    			// set that browser is not in launch state anymore
	    			mIsResumeCalled = false;
	    			RuntimeEngine.setStartBrowser(false);	    			
	    			
	    			Intent intent = new Intent(Intent.ACTION_VIEW);
	    			intent.setClass(MainActivity.this, BrowserActivity.class);   			
	    			startActivity(intent);
	    			
	    			finish();
	    			return;
	    		} else if (!mIsBrowserProductActivationStarted){
	    			// start licensing or product activation only once
	    			if (serviceState == ServiceState.Undefined) {
			            Intent intent = new Intent(Intent.ACTION_VIEW);
			            intent.setClass(MainActivity.this, mApplicationSettings.getLicenseAcceptance() ? ProductActivationActivity.class : LicensingActivity.class);
			            startActivity(intent);
			        }	    			
	    		}
	    		// Set after the first browser-mode pass whether or not an activity was launched,
	    		// so activation is offered only once.
	    		mIsBrowserProductActivationStarted = true;
	    	}
	    	
	    	mIsResumeCalled = true;
	
	        setupViews();	
	        Updater updater = RuntimeEngine.getUpdater();
	        // An update already running at resume gets the toast, because onUpdateRunStateChanged
	        // is only called on later changes.
	        if (updater != null && updater.isRunning()) {
	        	showUpdateOngoingToast();
	        }
    	}
    }
	
	/**
	 * Order matters: the old views are cleared, a carousel sized to the display width is created
	 * and added to the bottom layout, and then the items are populated and their states set. Only
	 * after that can an item be centred.
	 */
	private void setupViews() {
		// remove all views from body and bottom controls 
        clearBodyAndBottomControls();
        
    	// initialize carousel menu component and add it to bottom layout
        WindowManager wm = getWindowManager();  
        Display display = wm.getDefaultDisplay(); 
        mCarouselMenu = new CarouselMenu(this, display.getWidth());
        // listen changes of application settings
    	// listener should be removed inside our listeners onDestroy()
    	mApplicationSettings.addSettingChangedListener(this);
        // create all components
        addBodyLayoutComponents();
        addBottomLayoutComponents();
    	// add all carousel items 
    	addCarouselItem(mCarouselMenu);
    	// select the currently shown item by default
        ServiceState serviceState = ServiceState.Undefined;
        if (mSubscriptionManager != null) {
        	serviceState = mSubscriptionManager.getSubscriptionStatus();
        }
        
    	// Priority: undefined centres Activation, then an anti-theft-only subscription centres
    	// Anti-Theft, then Expired centres Buy, and any other state centres Browsing Protection.
    	if (serviceState == ServiceState.Undefined) {
    		mCarouselMenu.centralizeCarouselItem(CarouselItemTag.ACTIVATION_ITEM_TAG);
    	} else if (mSubscriptionManager.isAntiTheftOnlySubscription()) {
    		mCarouselMenu.centralizeCarouselItem(CarouselItemTag.ANTI_THEFT_ITEM_TAG);
    	} else if (serviceState == ServiceState.Expired){
            mCarouselMenu.centralizeCarouselItem(CarouselItemTag.BUY_ITEM_TAG);
    	} else {
            mCarouselMenu.centralizeCarouselItem(CarouselItemTag.BROWSING_PROTECTION_ITEM_TAG);
        }
        // update main protection status handler view
		if (mMainProtectionStatusHandler != null) {
			mMainProtectionStatusHandler.updateView();
		}
	}
	
	/**
	 * Derives each item's state from the service state, the activation flag and the updater's
	 * running state. Items not present in the menu are skipped. For example, a combo build with an
	 * Expired subscription gives Browsing Protection state 2, while a non-combo build gives it 3.
	 */
	private void resetCarouselItemState() {
		
		int itemState;
		ServiceState serviceState = ServiceState.Undefined;
        if (mSubscriptionManager != null) {
        	serviceState = mSubscriptionManager.getSubscriptionStatus();
        }
        
        boolean updateOngoing = false;
        Updater updater = RuntimeEngine.getUpdater();
        if (updater != null) {
        	updateOngoing =  updater.isRunning();
        }
        
        boolean activated = mSubscriptionManager.isActivated();
		CarouselMenu menu = mCarouselMenu;
		
		CarouselItem activationItem = menu.getItemWithTag(CarouselItemTag.ACTIVATION_ITEM_TAG);
		if (activationItem != null) {
			// Activation takes priority: an activated product gives 3 even while an update runs;
			// otherwise a running update gives 2 and anything else gives 1.
			itemState = activated ? 3 : (updateOngoing ? 2 : 1);
			activationItem.setItemState(itemState);
		}		
		// handle settings item
		CarouselItem settingsItem = menu.getItemWithTag(CarouselItemTag.SETTINGS_ITEM_TAG); 					
		if (settingsItem != null) {
			// Combo builds gate Settings on activation alone; other builds also require that the
			// subscription has not expired.
			if (BuildConfiguration.isComboServiceBuild(this)) {
				itemState = activated ? 1 : 3;
				settingsItem.setItemState(itemState);
			} else {
				itemState = activated && serviceState != ServiceState.Expired ? 1 : 3;
				settingsItem.setItemState(itemState);
			}
		}		
		
		// handle browsing protection item
		CarouselItem browsingItem = menu.getItemWithTag(CarouselItemTag.BROWSING_PROTECTION_ITEM_TAG);
		if (browsingItem != null) {
			if (BuildConfiguration.isComboServiceBuild(this)) {
				if (serviceState == ServiceState.Undefined) {
					itemState = 3;
				} else if (serviceState == ServiceState.Expired){
					itemState = 2;
				} else {
					itemState = 1;
				}
				browsingItem.setItemState(itemState);
			} else {
				itemState = activated && serviceState != ServiceState.Expired ? 1 : 3;
				browsingItem.setItemState(itemState);
			}
		}		
		// handle anti-theft item
		CarouselItem antiTheftItem = menu.getItemWithTag(CarouselItemTag.ANTI_THEFT_ITEM_TAG);
		if (antiTheftItem != null) {
			// When anti-theft is supported, its runtime check alone decides the state; otherwise
			// an activated, unexpired subscription gives 2, which makes a click show the firmware
			// upgrade dialog.
			if (AntiTheft.isSupported()) {
				itemState = AntiTheft.canRun() ? 1 : 3;
			} else {
				itemState = activated && serviceState != ServiceState.Expired ? 2 : 3;
			}
			antiTheftItem.setItemState(itemState);
		}
		// handle buy item
		CarouselItem buyItem = menu.getItemWithTag(CarouselItemTag.BUY_ITEM_TAG);
		if (buyItem != null) {
			// Buy and Check for Updates both go to state 2 while the updater runs, which makes a
			// click show the update toast.
			itemState = updateOngoing? 2 : 1;
			buyItem.setItemState(itemState);
		}		
		// handle check for updates item
		CarouselItem updateItem = menu.getItemWithTag(CarouselItemTag.CHECK_FOR_UPDATES_ITEM_TAG);
		if (updateItem != null) {
			itemState = updateOngoing ? 2 : 1;
			updateItem.setItemState(itemState);
		}
	}
	
	private void addBodyLayoutComponents() {
		// If the body layout is missing, no new status handler is made and the earlier one, or
		// null, is kept.
		RelativeLayout bodyLayout = (RelativeLayout)findViewById(R.id.BODY_LAYOUT);
		if (bodyLayout != null) {
			MainProtectionStatusPanel mainStatusPanel = new MainProtectionStatusPanel(this, bodyLayout);
			mMainProtectionStatusHandler = new MainProtectionStatusHandler(this, mainStatusPanel);
		}
	}
	
    private void addBottomLayoutComponents() {   	
    	RelativeLayout bottomLayout = (RelativeLayout)findViewById(R.id.BOTTOM_LAYOUT);
    	// This adds the freshly created menu, so it must run after mCarouselMenu is assigned in
    	// setupViews.
    	bottomLayout.addView(mCarouselMenu);
    }
    
    /**
     * Clears the menu and re-adds items in a fixed order, each gated by its resource flag; states
     * are applied at the end, since resetCarouselItemState finds items by tag.
     */
    private void addCarouselItem(CarouselMenu menu) {
    	if (menu == null) {
    		return;
    	}
    	
    	menu.removeAllViews();
    	
    	Resources res = getResources();					    	
    	int id; 
    	String label = null;
    	ServiceState serviceState = ServiceState.Undefined;
        if (mSubscriptionManager != null) {
        	serviceState = mSubscriptionManager.getSubscriptionStatus();
        }
    	PurchaseMode purchaseMode = mApplicationSettings.getPurchaseMode();
    	
    	// clear last item value as we are starting with array of items 
		mLastItem = null; 
    	if (res.getBoolean(R.bool.ADD_CAROUSEL_ABOUT_ITEM)) {
    		id =  R.drawable.fsms_carousel_about_icon;
    		label = res.getString(R.string.CAROUSEL_ABOUT_LABEL); 
    		CarouselItem aboutItem = addCarouselItem(id, label, CarouselItemTag.ABOUT_ITEM_TAG);
    		mLastItem = aboutItem;
    	}  
    	
    	if (res.getBoolean(R.bool.ADD_CAROUSEL_LEARN_MORE_ITEM)) {
    		id =  R.drawable.fsms_learn_more;
    		label = res.getString(R.string.CAROUSEL_LEARN_MORE_LABEL); 
    		CarouselItem learnMoreItem = addCarouselItem(id, label, CarouselItemTag.LEARN_MORE_ITEM_TAG);
    		mLastItem = learnMoreItem;
    	}
    	
		// The Activation item appears only while the service state is undefined.
		if (serviceState == ServiceState.Undefined && res.getBoolean(R.bool.ADD_CAROUSEL_ACTIVATION_ITEM)) {
			id =  R.drawable.fsms_activate;
			label = res.getString(R.string.CAROUSEL_ACTIVATION_LABEL); 
    		CarouselItem activationItem = addCarouselItem(id, label, CarouselItemTag.ACTIVATION_ITEM_TAG);
    		mLastItem = activationItem;
		}
		
		if (res.getBoolean(R.bool.ADD_CAROUSEL_STATISTICS_ITEM)) {
			id =  R.drawable.fsms_statistics;
			label = res.getString(R.string.CAROUSEL_STATISTICS_LABEL); 
    		CarouselItem statisticsItem = addCarouselItem(id, label, CarouselItemTag.STATISTICS_ITEM_TAG);
    		mLastItem = statisticsItem;
		}
		
		
		if (res.getBoolean(R.bool.ADD_CAROUSEL_ANTI_THEFT_ITEM)) {
			id =  R.drawable.fsms_antitheft;
			label = res.getString(R.string.ANTI_THEFT); 
			CarouselItem antiTheftItem = addCarouselItem(id, label, CarouselItemTag.ANTI_THEFT_ITEM_TAG);				
			mLastItem = antiTheftItem;
		}
		
		if (res.getBoolean(R.bool.ADD_CAROUSEL_BROWSING_PROTECTION_ITEM)) {
    		id =  R.drawable.fsms_safe_web;
    		label = res.getString(R.string.CAROUSEL_BROWSING_PROTECTION_LABEL);
    		CarouselItem browsingProtectionItem = addCarouselItem(id, label, CarouselItemTag.BROWSING_PROTECTION_ITEM_TAG);
    		mLastItem = browsingProtectionItem;
		}
		
		if (res.getBoolean(R.bool.ADD_CAROUSEL_BACKUP_ITEM)) { 
		    id =  R.drawable.fsms_backup;
		    label = res.getString(R.string.BACKUP);
            CarouselItem backupItem = addCarouselItem(id, label, CarouselItemTag.BACKUP_ITEM_TAG);
            mLastItem = backupItem;
        }
		
		
		if (res.getBoolean(R.bool.ADD_CAROUSEL_SETTINGS_ITEM)) {
			id =  R.drawable.fsms_settings;
			label = res.getString(R.string.CAROUSEL_SETTINGS_LABEL); 
    		CarouselItem settingsItem = addCarouselItem(id, label, CarouselItemTag.SETTINGS_ITEM_TAG);
    		mLastItem = settingsItem;
		}
				
		// The Buy item is left out when purchasing is disabled; a Subscribed state gives it the
		// subscription label, and any other state gives it the buy label.
		if (purchaseMode != PurchaseMode.Disabled && res.getBoolean(R.bool.ADD_CAROUSEL_BUY_ITEM)) {
			id =  R.drawable.fsms_buy;
			// buy item label depends on the service state
			if (serviceState == ServiceState.Subscribed) {
				label = res.getString(R.string.CAROUSEL_SUBSCRIPTION_LABEL);
				CarouselItem buyItem = addCarouselItem(id, label, CarouselItemTag.BUY_ITEM_TAG);
				mLastItem = buyItem;
			} else {
				label = res.getString(R.string.CAROUSEL_BUY_LABEL);
				CarouselItem buyItem = addCarouselItem(id, label, CarouselItemTag.BUY_ITEM_TAG);
				mLastItem = buyItem;
			}		
		}	
			
			
		if (res.getBoolean(R.bool.ADD_CAROUSEL_CHECK_FOR_UPDATES_ITEM)) {
			id =  R.drawable.fsms_check_for_updates;
			label = res.getString(R.string.CAROUSEL_CHECK_FOR_UPDATES_LABEL); 
			CarouselItem updateItem = addCarouselItem(id, label,CarouselItemTag.CHECK_FOR_UPDATES_ITEM_TAG);	
			mLastItem = updateItem;
		}
		resetCarouselItemState();
    }
    
	private CarouselItem addCarouselItem(int id, String label, int tag) {
		// Each item is linked after mLastItem and reports touches back to onCarouselItemTouch.
		CarouselItem carouselItem = mCarouselMenu.addCarouselItem(id, label, tag, mLastItem);				
		carouselItem.addOnCarouselItemTouchListener(this);	
		return carouselItem;    	
	}
	
	/**
	 * Opens the launcher activity of the backup package named in resources; if that package is not
	 * installed, the user is offered a download instead.
	 */
	private void launchMobileBackup() {
        final PackageManager pm = getPackageManager();
        try {
            final PackageInfo info = pm.getPackageInfo(getString(R.string.BACKUP_PACKAGE_NAME), 
                    PackageManager.GET_ACTIVITIES);
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(info.packageName);
            startActivity(intent);
        } catch (NameNotFoundException e) {
            showDownloadMessageDialog();
        }
	}
	
	/**
	 * Yes opens the download URL in the specific browser package named by a resource; No just
	 * closes the dialog.
	 */
	private void showDownloadMessageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.BACKUP));
        builder.setMessage(getString(R.string.BACKUP_DOWNLOAD_MESSAGE));
        builder.setCancelable(false);        
        builder.setPositiveButton(getString(R.string.YES), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final PackageManager pm = getPackageManager();
                try {
                    // If that browser package is not installed, nothing opens, but the dialog is
                    // still dismissed below.
                    final PackageInfo info = pm.getPackageInfo(getString(R.string.BACKUP_DOWNLOAD_BROWSER), 
                            PackageManager.GET_ACTIVITIES);
                    
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData( Uri.parse(getString(R.string.BACKUP_DOWNLOAD_URL)) );
                    intent.setPackage(info.packageName);
                    MainActivity.this.startActivity(intent);
                } catch (NameNotFoundException e) {
                    // the download browser isn't installed
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.NO), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show(); 
    }
    
    private void showUpdateOngoingToast() {
    	// The toast is shown only when automatic updates are not set to NEVER, though it is
    	// created either way so it can be cancelled later.
    	AutomaticUpdateType updateType = mApplicationSettings.getAutomaticUpdateType();
    	if (mUpdateOngoingToast == null) {
    		mUpdateOngoingToast = Toast.makeText(this, R.string.UPDATE_IS_ONGOING,
    				getResources().getInteger(R.integer.TOAST_DURATION));
    	}
    	
    	if (mUpdateOngoingToast != null && updateType != AutomaticUpdateType.NEVER) {
    		mUpdateOngoingToast.show();
    	}
    }
    
    private void cancelUpdateOngoingToast() {
    	// Null when the toast was never needed, since it is created only by
    	// showUpdateOngoingToast.
    	if (mUpdateOngoingToast != null) {
    		mUpdateOngoingToast.cancel();
    	}
    }
}
