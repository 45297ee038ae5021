/*
 * Instrumentation tests that write activation XML files into external storage and check what
 * ActivationFile.read() and its getters report. Each test first deletes any activation file from
 * every configured folder and from external storage, so the only file read() can find is the one
 * the test writes. tearDown() repeats that cleanup, so a failing assertion does not leave a file
 * behind for the next test. testInvalidActivationFile reuses one ActivationFile and overwrites the
 * same file for several reads, which also checks that read() drops results from the previous
 * attempt.
 */
package com.telteno.common;

import android.content.Context;
import android.test.AndroidTestCase;
import android.util.Log;

import com.telteno.browser.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * JUnit test for the class 'ActivationFile'. 
 */
public class ActivationFileTest extends AndroidTestCase {
    
    /**
     * Well-formed document with a key and an https address. testReadActivationFile expects it to
     * read successfully, with the key returned in upper case without dashes.
     */
    private static final String ACTIVATION_FILE_DATA =
        "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
        + "<!DOCTYPE fsimport ["
        + "<!ELEMENT fsimport (fsmav)>"
        + "<!ELEMENT fsmav (key,url)>"
        + "<!ELEMENT key (#PCDATA)>"
        + "<!ELEMENT url (#PCDATA)>"
        + "]>"
        + "<fsimport>"
        + "\t<fsmav>"
        + "\t\t<key>74AE-39BM-fssp</key>  "
        + "\t\t<url>https://msp.vendor.example:443/avs-web/AVS</url>"
        + "\t</fsmav>"
        + "</fsimport>";       

    /**
     * Same content as the valid document, except the closing tags are mismatched: fsimport is
     * closed before fsmav, then an undeclared fsimav is closed. It is therefore not well-formed
     * and should fail the isXmlFileValid() check.
     */
    private static final String ACTIVATION_FILE_DATA_INVALID_XML_FORMAT =
        "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
        + "<!DOCTYPE fsimport ["
        + "<!ELEMENT fsimport (fsmav)>"
        + "<!ELEMENT fsmav (key,url)>"
        + "<!ELEMENT key (#PCDATA)>"
        + "<!ELEMENT url (#PCDATA)>"
        + "]>"
        + "<fsimport>"
        + "\t<fsmav>"
        + "\t\t<key>74AE-39BM-fssp</key>  "
        + "\t\t<url>https://msp.vendor.example:443/avs-web/AVS</url>"
        + "\t</fsimport></fsimav>";
   
    /**
     * Well-formed, with an https address but a key the test expects SubscriptionNumber to reject.
     * This exercises the branch where the address is stored and then cleared.
     */
    private static final String INVALID_SUBSCRIPTION_CODE_ACTIVATION_FILE_DATA =
        "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
        + "<!DOCTYPE fsimport ["
        + "<!ELEMENT fsimport (fsmav)>"
        + "<!ELEMENT fsmav (key,url)>"
        + "<!ELEMENT key (#PCDATA)>"
        + "<!ELEMENT url (#PCDATA)>"
        + "]>"
        + "<fsimport>"
        + "\t<fsmav>"
        + "\t\t<key>1234-5678-0098</key>  "
        + "\t\t<url>https://msp.vendor.example:443/avs-web/AVS</url>"
        + "\t</fsmav>"
        + "</fsimport>";

    /**
     * The address has no "://" after the scheme, so the test expects StringValidator to reject it;
     * the key is the same one rejected in the previous document.
     */
    private static final String INVALID_URL_ACTIVATION_FILE_DATA =
        "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
        + "<!DOCTYPE fsimport ["
        + "<!ELEMENT fsimport (fsmav)>"
        + "<!ELEMENT fsmav (key,url)>"
        + "<!ELEMENT key (#PCDATA)>"
        + "<!ELEMENT url (#PCDATA)>"
        + "]>"
        + "<fsimport>"
        + "\t<fsmav>"
        + "\t\t<key>1234-5678-0098</key>  "
        + "\t\t<url>https.msp.vendor.example:443/avs-web/AVS</url>"
        + "\t</fsmav>"
        + "</fsimport>";
    
    /**
     * Empty key element: validateSubscriptionNumber() rejects empty text before
     * SubscriptionNumber.isValid() is ever called.
     */
    private static final String EMPTY_SUBSCRIPTION_CODE_ACTIVATION_FILE_DATA =
        "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
        + "<!DOCTYPE fsimport ["
        + "<!ELEMENT fsimport (fsmav)>"
        + "<!ELEMENT fsmav (key,url)>"
        + "<!ELEMENT key (#PCDATA)>"
        + "<!ELEMENT url (#PCDATA)>"
        + "]>"
        + "<fsimport>"
        + "\t<fsmav>"
        + "\t\t<key></key>  "
        + "\t\t<url>https://msp.vendor.example:443/avs-web/AVS</url>"
        + "\t</fsmav>"
        + "</fsimport>";

    /**
     * Valid key with an empty url element, so the key is stored and then cleared when the address
     * check fails.
     */
    private static final String EMPTY_URL_CODE_ACTIVATION_FILE_DATA =
        "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
        + "<!DOCTYPE fsimport ["
        + "<!ELEMENT fsimport (fsmav)>"
        + "<!ELEMENT fsmav (key,url)>"
        + "<!ELEMENT key (#PCDATA)>"
        + "<!ELEMENT url (#PCDATA)>"
        + "]>"
        + "<fsimport>"
        + "\t<fsmav>"
        + "\t\t<key>74AE-39BM-FSSP</key>  "
        + "\t\t<url></url>"
        + "\t</fsmav>"
        + "</fsimport>";
    
    /**
     * Tag under which createTestFile() logs write and close errors.
     */
    private static final String LOG_TAG = "ActivationFileTest";


    /**
     * Covers the missing-file case and then each malformed variant, asserting status 1 and three
     * empty getters after every read.
     */
    public void testInvalidActivationFile() {
        Context context = getContext();
        ActivationFile activationFile = new ActivationFile(context);
        
        // Ensure that activation file does not exist.
        deleteAllTestFiles();
        
        // Read activation file when it does not exist. 
        assertEquals("Expected file does not exist error", 0, 
                activationFile.read());   
        // Status 0 with all getters empty shows that the search found nothing and read() returned
        // right after clearing its fields.
        assertEquals("File does not exist. Expected empty string",
                "", activationFile.getSubscriptionNumber());
        assertEquals("File does not exist. Expected empty string", 
                "", activationFile.getServerAddress());
        assertEquals("File does not exist. Expected empty string", 
                "", activationFile.getFilePath());
        
        // Create activation file with invalid XML format
        String activationFileName = FileNameProvider.getActivationFileName();
        // The file goes to external storage, the last place read() searches, which is why the
        // configured folders must be emptied first.
        String externalStorageActivationFilePath = 
            FileNameProvider.getExternalStorageDirectoryPath() + "/" + activationFileName;
        assertTrue(createTestFile(externalStorageActivationFilePath, 
                ACTIVATION_FILE_DATA_INVALID_XML_FORMAT.getBytes())); 
        // Here status 1 comes from the isXmlFileValid() check, before any value is extracted.
        assertEquals("Expected invalid file format error", 1, 
                activationFile.read());
        assertEquals("Invalid file format. Expected empty string",
                "", activationFile.getSubscriptionNumber());
        assertEquals("Invalid file format. Expected empty string", 
                "", activationFile.getServerAddress());
        assertEquals("Invalid file format. Expected empty string", 
                "", activationFile.getFilePath());
     
        // Create activation file with invalid subscription number.
        assertTrue(createTestFile(externalStorageActivationFilePath, 
                INVALID_SUBSCRIPTION_CODE_ACTIVATION_FILE_DATA.getBytes())); 
        // Writing to the same path replaces the previous content, so this read sees only the new
        // document.
        assertEquals("Expected invalid file format error", 1, 
                activationFile.read());
        assertEquals("Invalid file format. Expected empty string",
                "", activationFile.getSubscriptionNumber());
        assertEquals("Invalid file format. Expected empty string", 
                "", activationFile.getServerAddress());
        assertEquals("Invalid file format. Expected empty string", 
                "", activationFile.getFilePath());
     
        // Create activation file with invalid server address.
        assertTrue(createTestFile(externalStorageActivationFilePath, 
                INVALID_URL_ACTIVATION_FILE_DATA.getBytes())); 
        assertEquals("Expected invalid file format error", 1, 
                activationFile.read());
        assertEquals("Invalid file format. Expected empty string",
                "", activationFile.getSubscriptionNumber());
        assertEquals("Invalid file format. Expected empty string", 
                "", activationFile.getServerAddress());
        assertEquals("Invalid file format. Expected empty string", 
                "", activationFile.getFilePath());
       
        // Create activation file with empty subscription number XML tag.
        assertTrue(createTestFile(externalStorageActivationFilePath, 
                EMPTY_SUBSCRIPTION_CODE_ACTIVATION_FILE_DATA.getBytes())); 
        // The key fails while the address passes, so empty results here confirm that both values
        // are cleared together.
        assertEquals("Expected invalid file format error", 1, 
                activationFile.read());
        assertEquals("Invalid file format. Expected empty string",
                "", activationFile.getSubscriptionNumber());
        assertEquals("Invalid file format. Expected empty string", 
                "", activationFile.getServerAddress());
        assertEquals("Invalid file format. Expected empty string", 
                "", activationFile.getFilePath());
       
        // Create activation file with empty URL XML tag.
        assertTrue(createTestFile(externalStorageActivationFilePath, 
                EMPTY_URL_CODE_ACTIVATION_FILE_DATA.getBytes())); 
        // The reverse case: the key is accepted and converted, then cleared because the address is
        // empty, so getSubscriptionNumber() must still be empty.
        assertEquals("Expected invalid file format error", 1, 
                activationFile.read());
        assertEquals("Invalid file format. Expected empty string",
                "", activationFile.getSubscriptionNumber());
        assertEquals("Invalid file format. Expected empty string", 
                "", activationFile.getServerAddress());
        assertEquals("Invalid file format. Expected empty string", 
                "", activationFile.getFilePath());
     
        // Delete already created activation file.
        deleteTestFile(externalStorageActivationFilePath);
    }
    
    /**
     * A single valid file in external storage must give status 2, the converted key, the address
     * unchanged and the external storage path.
     */
    public void testReadActivationFile() {
        Context context = getContext();
        ActivationFile activationFile = new ActivationFile(context);
        
        // Ensure that activation file does not exist.
        deleteAllTestFiles();
        
        // Create default activation file in external storage.
        String activationFileName = FileNameProvider.getActivationFileName();
        String externalStorageActivationFilePath = 
            FileNameProvider.getExternalStorageDirectoryPath() + "/" + activationFileName;
        assertTrue(createTestFile(externalStorageActivationFilePath, 
                ACTIVATION_FILE_DATA.getBytes())); 
        
        // 2 is ReadActivationFileStatus.SUCCESS.
        assertEquals("Expected read successful", 2, activationFile.read());

       
        // The key is expected in the form SubscriptionNumber.getMspFormat() produces:
        // "74AE-39BM-fssp" comes back as "74AE39BMFSSP", twelve characters.
        assertEquals("Expected valid 12-digit subscription number", 
                "74AE39BMFSSP", activationFile.getSubscriptionNumber());
       
        assertEquals("Expected valid MSP address", 
                "https://msp.vendor.example:443/avs-web/AVS", 
                activationFile.getServerAddress());
        
        // readFromFile() stores the path it was given, so this must equal exactly the path the
        // test built.
        assertEquals("Expected file path to be external storage activation path", 
                externalStorageActivationFilePath, 
                activationFile.getFilePath());

        //Delete already created activation file.
        deleteTestFile(externalStorageActivationFilePath);
    }
    
    /**
     * Runs after each test even when an assertion has failed, so no activation file carries over
     * into the next test.
     */
    @Override
    protected void tearDown() throws Exception {
        getContext();
        
        // Delete all activation files.
        deleteAllTestFiles();
        
        super.tearDown();
    }
    
    /**
     * Writes the bytes to the path, replacing any existing file. Returns true only if the write
     * completed; it returns false, with the error logged, when opening or writing throws. A
     * failure while closing is only logged and leaves the result unchanged.
     */
    private boolean createTestFile(String filePath, byte[] testData) {
       boolean fileCreationSuccess = false;
       File file = new File(filePath);
       FileOutputStream fileOutputStream = null;
       try {
           fileOutputStream = new FileOutputStream(file);
           fileOutputStream.write(testData);
           fileCreationSuccess = true;
       }catch(FileNotFoundException e) {
           Log.e(LOG_TAG, "createTestFile() - " + e.getMessage());
       }catch(SecurityException e) {
           Log.e(LOG_TAG, "createTestFile() - " + e.getMessage());
       }catch (IOException ioe) {
           Log.e(LOG_TAG, "createTestFile() - " + ioe.getMessage());
       }finally {
           if (fileOutputStream != null) {
               try {
                   fileOutputStream.close();
               }catch(IOException e) {
                   Log.e(LOG_TAG, "createTestFile() - " + e.getMessage());
               }
           }
       }
       
       return fileCreationSuccess;
    }

    private void deleteTestFile(String filePath) {
       File file = new File(filePath);
       // Only regular files are removed, so a directory with the same name is left alone; the
       // result of delete() is not checked.
       if(file.exists() && file.isFile()) {
           file.delete();
       }
    }
    
    /**
     * Clears both places ActivationFile.getActivationFilePath() searches: each folder from the
     * same resource array, then external storage.
     */
    private void deleteAllTestFiles() {
        String activationFileName = FileNameProvider.getActivationFileName();
        String externalStorageActivationFilePath = 
            FileNameProvider.getExternalStorageDirectoryPath() + "/" + activationFileName;
        
        Context context = getContext();
        String [] defaultActivationFilePathList = 
            context.getResources().getStringArray(R.array.DEFAULT_LICENSE_FILE_FOLDER_PATH_LIST);
        for(int i = 0; i < defaultActivationFilePathList.length; i++) {
            String defaultActivationFilePath = defaultActivationFilePathList[i] + "/" 
                + activationFileName;
            deleteTestFile(defaultActivationFilePath);
        }
        
        deleteTestFile(externalStorageActivationFilePath);
    }
}
