/*
 * Locates an activation XML file on the device, reads a subscription key and a server address from
 * it, and keeps both for the caller. Callers construct it with a Context, call read(), then use
 * the getters. read() clears all three stored values, then searches the configured folders and
 * after them external storage. It hands the first existing file to readFromFile(), which validates
 * both values together. The getters return only what the last read() stored, so before any read,
 * or after a failed one, they return empty strings.
 */
package com.telteno.common;

import android.content.Context;

import com.telteno.browser.R;

import java.io.File;

/**
 * This class is used for reading and validating the 
 * activation file content.
 *
 */
public class ActivationFile {
    
    /**
     * Marks "no value": the getters return it instead of null, and read() compares against it to
     * detect a failed search.
     */
    private static final String EMPTY_STRING = "";
    
    //XML tags
    private static final String SERVER_ADDRESS_XML_TAG = "fsimport/fsmav/url";
    /**
     * Slash-separated element paths passed to SimpleXmlReader.getStringValue(); both values sit
     * under fsimport, then fsmav.
     */
    private static final String SUBSCRIPTION_NUMBER_XML_TAG = "fsimport/fsmav/key";
    
    // Local variables
    private Context mContext = null;
    /**
     * Results of the last read(). After a failed read all three are empty; after a successful one
     * all three are set.
     */
    private String mSubscriptionNumber = EMPTY_STRING;
    private String mServerAddress = EMPTY_STRING;
    private String mActivationFilePath = EMPTY_STRING;
    
    /**
     * The constructor for ActivationFile class.
     * 
     * @param context the application context
     */
    public ActivationFile(Context context) {
        // A null context is accepted: getActivationFilePath() then skips the configured folders
        // and searches external storage only.
        mContext = context;
    }
    
    /**
     * Returns the subscription number from the last read activation file.
     * 
     * @return the subscription number
     */
    public String getSubscriptionNumber() {
        return mSubscriptionNumber;
    }
    
    /**
     * Returns the server address from the last read activation file.
     * 
     * @return the server address
     */
    public String getServerAddress() {
        return mServerAddress;
    }
    
    /**
     * Returns the file path of the last activation file read.
     * 
     * @return the absolute path of the activation file read
     */
    public String getFilePath() {
        return mActivationFilePath;
    }
    
    /**
     * Reads the activation file.
     * 
     * @return Status code for the activation file read
     */
    public int read() {
        // Clearing first means a missing or invalid file never leaves values from an earlier
        // successful read visible through the getters.
        mActivationFilePath = EMPTY_STRING;
        mServerAddress = EMPTY_STRING;
        mSubscriptionNumber = EMPTY_STRING;
        
        String activationFilePath =  getActivationFilePath();
        
        // An empty path is the search's "not found" result; it maps to FILE_DOES_NOT_EXIST (0)
        // without opening any file.
        if (activationFilePath.equals(EMPTY_STRING)) {
            return ReadActivationFileStatus.FILE_DOES_NOT_EXIST;
        }
        
        return readFromFile(activationFilePath);
    }
    
    /**
     * Returns the activation file path.
     * 
     * @return the activation file path
     */
    private String getActivationFilePath() {
        String activationFilePath;
        String activationFileName = FileNameProvider.getActivationFileName();
        
        // Search activation file from pre-configured installation paths.
        if (mContext != null) {
            // Folders are tried in resource array order and the first one holding the file wins,
            // so they take priority over external storage. Blank entries are skipped rather than
            // turned into a path at the filesystem root.
            String [] defaultLicenseFileFolderPathList = mContext.getResources().
                getStringArray(R.array.DEFAULT_LICENSE_FILE_FOLDER_PATH_LIST);
            for (int listIndex = 0; 
                    listIndex < defaultLicenseFileFolderPathList.length; listIndex++) {
                if (!(defaultLicenseFileFolderPathList[listIndex]).equals(EMPTY_STRING)) {
                    activationFilePath = defaultLicenseFileFolderPathList[listIndex] + "/" 
                        + activationFileName;
                    if (fileExists(activationFilePath)) {
                        return activationFilePath;
                    }
                }
            }
        }
        
        // Search activation file from external storage.
        String mediaStorageState = android.os.Environment.getExternalStorageState();
        // Read-only mounted storage is accepted because the file is only read here; any other
        // storage state skips this location.
        if (mediaStorageState.equals(android.os.Environment.MEDIA_MOUNTED) 
                || mediaStorageState.equals(android.os.Environment.MEDIA_MOUNTED_READ_ONLY)) {
            activationFilePath = FileNameProvider.getExternalStorageDirectoryPath() + "/" 
                + activationFileName;
            if (fileExists(activationFilePath)) {
                return activationFilePath;
            }
        }
        
        return EMPTY_STRING;
    }
    
    /**
     * Reads and parses the specified activation file
     * 
     * @param fullFilePath the absolute path of the file
     * @return int the status code for the activation file read
     */
    private int readFromFile(String fullFilePath) {
        File file = new File(fullFilePath);
        SimpleXmlReader xmlReader = new SimpleXmlReader(file);
        
        // Check if file is in valid XML format
        if (!xmlReader.isXmlFileValid()) {
            return ReadActivationFileStatus.INVALID_FILE_FORMAT;
        }
        
        // Check the subscription number pattern.
        String subscriptionNumber = xmlReader.getStringValue(SUBSCRIPTION_NUMBER_XML_TAG);
        // Only a non-empty key that passes SubscriptionNumber.isValid() is stored, converted by
        // getMspFormat(). The test expects "74AE-39BM-fssp" to come back as "74AE39BMFSSP".
        if (this.validateSubscriptionNumber(subscriptionNumber)) {
            // Store the subscription number in MSP format.
            mSubscriptionNumber = SubscriptionNumber.getMspFormat(subscriptionNumber);
        }
        
        // Check that serverAddress is valid
        String serverAddress = xmlReader.getStringValue(SERVER_ADDRESS_XML_TAG);
        if (StringValidator.isValidMspServerAddress(serverAddress)) {
            mServerAddress = serverAddress; 
        }
        
        //Check that both the code and address are valid
        if (mSubscriptionNumber.equals(EMPTY_STRING) 
                || mServerAddress.equals(EMPTY_STRING)) {
            // Both values are discarded when either one fails, so a file with a good key but a bad
            // address gets the same status as a malformed file.
            mSubscriptionNumber = EMPTY_STRING;
            mServerAddress = EMPTY_STRING; 
            return ReadActivationFileStatus.INVALID_FILE_FORMAT;
        }
        
        // The path is recorded only after both values validate, so a non-empty getFilePath() also
        // signals that the last read succeeded.
        mActivationFilePath = fullFilePath;
        
        return ReadActivationFileStatus.SUCCESS;
    }
    
    /**
     * Checks whether the specified file exists.
     * 
     * @param fullFilePath the absolute file path
     * @return boolean true, false
     */
    private boolean fileExists(String fullFilePath) {
        File file = new File(fullFilePath);
        // Requiring isFile() means a directory carrying the activation file name is passed over
        // and the search continues.
        boolean result = (file.exists() && file.isFile());
        return result;
    }
    
    /**
     * Checks whether the subscription number is valid.
     * 
     * @param subscriptionNumber the subscription number to be checked
     * @return boolean the status code for the subscription number validation
     */
    private boolean validateSubscriptionNumber(String subscriptionNumber) {
        boolean result = false;
        // Null or empty text is rejected here, so SubscriptionNumber.isValid() only ever sees a
        // non-empty string.
        if (subscriptionNumber != null && subscriptionNumber.length() > 0) {
            result = SubscriptionNumber.isValid(subscriptionNumber);
        }
        return result;
    }
    
    /**
     * Class for various return status codes for read operation of 
     * the ActivationFile.
     */
    public class ReadActivationFileStatus {
        /**
         * Status values returned by read(). The test asserts on the raw numbers 0, 1 and 2, so
         * renumbering these breaks it.
         */
        public static final int FILE_DOES_NOT_EXIST = 0;
        public static final int INVALID_FILE_FORMAT = 1;
        public static final int SUCCESS = 2;
    }
}
