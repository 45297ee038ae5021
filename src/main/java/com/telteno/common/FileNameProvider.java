/*
 * Hands out fixed file-system locations for the app's data folder, installed package, native
 * folder, JNI library, activation file name, CA certificate bundle and ACL folder, plus the
 * external storage root. All but getExternalStorageDirectoryPath return string constants, and none
 * is worked out from a Context at run time.
 */
package com.telteno.common;

import android.os.Environment;

public class FileNameProvider {
    /**
     * The native, JNI, CA certificate and ACL paths spell out this prefix in full, so a change to
     * the data folder must be repeated in each.
     */
    private static final String DATA_FOLDER_PATH                    = "/data/data/com.telteno.browser";
    private static final String INSTALLED_PACKAGE_FILE_PATH         = "/data/app/com.telteno.browser.apk";
    private static final String NATIVE_FOLDER_PATH                  = "/data/data/com.telteno.browser/native";
    private static final String JNI_LIB_PATH                        = "/data/data/com.telteno.browser/native/libfsms_jni.so";
    private static final String FSMS_JNI_LIB_FILE_NAME              = "libfsms_jni.so";
    private static final String NATIVE_LIB_APK_ASSET_FOLDER_PATH    = "assets/fsms";
    private static final String ACTIVATION_FILE_NAME                = "licence.xml";
    private static final String CA_CERTIFICATE_FILE_NAME            = "ca-certificates.crt";
    private static final String CA_CERTIFICATE_FILE_PATH            = "/data/data/com.telteno.browser/native/ca-certificates.crt";
    private static final String ACL_FILES_FOLDER_PATH               = "/data/data/com.telteno.browser/native/acl";

    public static String getDataFolderPath() {
        return DATA_FOLDER_PATH;
    }

    public static String getFsmsJniLibraryFilePath() {
        return JNI_LIB_PATH;
    }

    public static String getInstalledPackageFilePath() {
        return INSTALLED_PACKAGE_FILE_PATH;
    }

    public static String getNativeDataPath() {
        return NATIVE_FOLDER_PATH;
    }

    public static String getNativeLibraryApkAssetFolderPath() {
        return NATIVE_LIB_APK_ASSET_FOLDER_PATH;
    }

    /**
     * Asked of Environment on every call rather than cached.
     */
    public static String getExternalStorageDirectoryPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static String getActivationFileName() {
        return ACTIVATION_FILE_NAME;
    }

    public static String getCACertificateFilePath() {
        return CA_CERTIFICATE_FILE_PATH;
    }

    public static String getAclFilesFolderPath() {
        return ACL_FILES_FOLDER_PATH;
    }
}
