/*
 * Runs native test suites for core, SAL and server-info parsing through JNI, each passing only
 * when its native method returns 0. Before each test, setUp extracts the application's native
 * assets into the data folder, makes sure the test JNI library is there, and loads it so the
 * native methods can resolve.
 */
package com.telteno.msp;

import android.test.AndroidTestCase;

import com.telteno.common.ApkExtractor;
import com.telteno.common.FileNameProvider;

import java.io.File;
import java.io.IOException;

public class MSPTest extends AndroidTestCase {
	
    private static final String APP_APK_FILE_PATH = FileNameProvider.getInstalledPackageFilePath();
    private static final String APP_APK_FILTER = FileNameProvider.getNativeLibraryApkAssetFolderPath();
    private static final String TARGET_PATH = FileNameProvider.getDataFolderPath();
    
	private static final String APK_FILE_PATH = "/data/app/com.telteno.browser.tests.apk";
	private static final String APK_FILTER = "assets/native/";
	private static final String TARGET_FILE = "lundatest_jni.so";
	
	public void testMspCore() {
        int resCode = runCoreTest();
        assertEquals(0, resCode);
    }

	public void testMspSal() {
		int resCode = runSalTest();
		assertEquals(0, resCode);
	}
	
	public void testMspServerInfoParser() {
		int resCode = runServerInfoParserTest();
		assertEquals(0, resCode);
	}
	
	@Override
	protected void setUp() {
        ApkExtractor helper = new ApkExtractor(APP_APK_FILE_PATH);

        try {
            helper.extractTo(APP_APK_FILTER, TARGET_PATH, false);
        } catch (IOException e) {
            e.printStackTrace();
            // fail throws, so a failed extraction stops setUp before the library is loaded.
            fail("MSPTest::setUp(): failed to copy application assets");
        }
        
        // The test JNI library comes from the test package if not already present
        File jniFile = new File(TARGET_PATH + "/" + TARGET_FILE);
        // The test package is opened only when an earlier run has not already left the library in
        // the data folder.
        if (false == jniFile.exists()) {
        	ApkExtractor testApkHelper = new ApkExtractor(APK_FILE_PATH);
        	try {
        		testApkHelper.extractTo(APK_FILTER, TARGET_PATH, true);
        	} catch (IOException e) {
        		e.printStackTrace();
        		fail("MSPTest::setUp(): failed to copy jni library!");
        	}
        }
       
        // Must come after extraction; until this load succeeds, the native methods below are
        // unbound and calling them throws UnsatisfiedLinkError.
        System.load(TARGET_PATH + "/" + TARGET_FILE);
	}
	
	native private int runCoreTest();
	native private int runSalTest();
	native private int runServerInfoParserTest();
	
}
