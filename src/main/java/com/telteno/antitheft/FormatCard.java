/*
 * Formats the external storage card through the system mount service. formatMemoryCard first
 * unmounts the card if it is mounted, then waits STATE_WAIT_TIME milliseconds and reads the
 * storage state again. It asks the service to format only when that state is unmounted, no
 * filesystem, or unmountable. The unmount and format steps each fetch the service afresh with
 * getMountService and both target the path from Environment.getExternalStorageDirectory.
 */
package com.telteno.antitheft;

import android.os.Environment;
import android.os.IBinder;
import android.os.IMountService;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.telteno.common.FsLog;

public class FormatCard {

	private static final String TAG = "FormatCard";
	
	/**
	 * Get Mountservice
	 * @return IMountService
	 */
	private static synchronized IMountService getMountService() {
		// The binder lookup can yield null; callers then get a null service, log it and return
		// false.
		IBinder service = ServiceManager.getService("mount");
		IMountService mountService = null;
		if (service != null) {
			mountService = IMountService.Stub.asInterface(service);
		} else {
			FsLog.e(TAG, "Can't get mount service");
		}
		return mountService;
	}

	/**
	 * Unmount external memory
	 * @return boolean
	 */
    private static boolean unmount() {
    	// Returns true as soon as unmountMedia is sent without a RemoteException; it does not wait
    	// for the card to actually unmount.
    	IMountService mountService = getMountService();
    	try {
    		if (mountService != null) {
    			mountService.unmountMedia(Environment.getExternalStorageDirectory().toString());
	    	} else {
	    		FsLog.e(TAG, "Mount service is null, can't unmount");
	    		return false;
	    	}
    	} catch (RemoteException ex) {
    		FsLog.e(TAG, "Unmounting gives RemoteException");
    		return false;
    	}
    	return true;
    }
	
	//Wait time in between ends of unmounting and starting format
	private static final long STATE_WAIT_TIME = 500;
    //Format sd card
    /**
     * @return true if format command executed.
     */
    public static boolean formatMemoryCard() {
    	// Check mount status of memory card
    	if (Environment.getExternalStorageState().equalsIgnoreCase(
    			Environment.MEDIA_MOUNTED)) {
    		// The result is ignored; whether formatting goes ahead is decided only by the state
    		// read after the pause.
    		unmount();
    	}
    	try {
    		// An interrupt just cuts the pause short, and the state check still runs.
    		Thread.sleep(STATE_WAIT_TIME);
    	} catch(InterruptedException ex) {}
		String state = Environment.getExternalStorageState();
        // For example, a card still reported mounted after 500 ms, or one that is absent or
        // shared, falls to the else branch and returns false.
        if (state.equalsIgnoreCase(Environment.MEDIA_UNMOUNTED) 
    			|| state.equalsIgnoreCase(Environment.MEDIA_NOFS) 
				|| state.equalsIgnoreCase(Environment.MEDIA_UNMOUNTABLE)) {
        	IMountService mountService = getMountService();
        	try {
        		if (mountService != null) {
        			mountService.formatMedia(Environment.getExternalStorageDirectory().toString());
        		} else {
        			FsLog.e(TAG, "Mount service is null, can't format");
        			return false;
        		}
        	} catch (RemoteException ex) {
        		FsLog.e(TAG, "Formatting gives RemoteException");
        		return false;
        	}
	    } else {
	    	// Still mounted, so nothing was formatted
	    	return false;
	    }
        // True means only that formatMedia was sent without a RemoteException, not that formatting
        // finished.
        return true;
    }
		
}
