package com.telteno.core;

import com.telteno.common.ApkExtractor;
import com.telteno.common.FileNameProvider;

import java.io.File;
import java.io.IOException;

/**
 * Helper class to manage JNI library files.
 * 
 */
public class LibFsmsJniHelper {

	private static final String APK_FILE_PATH = FileNameProvider.getInstalledPackageFilePath();
	private static final String DATA_PATH = FileNameProvider.getDataFolderPath();
	private static final String APK_FILTER = FileNameProvider.getNativeLibraryApkAssetFolderPath();

	private static final File FILE_JNI_LIB = new File(FileNameProvider.getFsmsJniLibraryFilePath());

	/**
	 * Is fsmsjni library installed?
	 * 
	 * @return <code>true</code> if it is, <code>false</code> if it not.
	 */
	public static boolean installed() {

		return FILE_JNI_LIB.exists();
	}

	/**
	 * Install fsmsjni library from installed apk.
	 * 
	 * @throws IOException
	 *             Something failed in .apk extraction.
	 */
	public static void install() throws IOException {

		if (!installed()) {

			ApkExtractor extractor = new ApkExtractor(APK_FILE_PATH);
			extractor.extractTo(APK_FILTER, DATA_PATH, true);
		}
	}
}
