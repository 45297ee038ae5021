/*
 * The native peers of ClientInfo, ConnectionInfo and ServerInfo: each value is kept as it was
 * set and read back unchanged. ConnectionInfo keeps an empty proxy address as none. ServerInfo's
 * values are filled by the update exchange (updater.c).
 */
#include "fsms_jni.h"

#include <stdlib.h>
#include <string.h>

char *fsms_copy_string(JNIEnv *env, jstring value) {
    if (value == NULL) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    if (chars == NULL) {
        return NULL;
    }
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return copy;
}

jstring fsms_new_string(JNIEnv *env, const char *text) {
    return text == NULL ? NULL : (*env)->NewStringUTF(env, text);
}

jboolean fsms_set_string(JNIEnv *env, char **field, jstring value) {
    char *copy = fsms_copy_string(env, value);
    if (value != NULL && copy == NULL) {
        return JNI_FALSE;
    }
    free(*field);
    *field = copy;
    return JNI_TRUE;
}

jlong fsms_native_peer(JNIEnv *env, jobject obj) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID method = (*env)->GetMethodID(env, cls, "getNativePeer", "()J");
    return (*env)->CallLongMethod(env, obj, method);
}

char *fsms_file_name(JNIEnv *env, const char *method) {
    jclass cls = (*env)->FindClass(env, "com/telteno/common/FileNameProvider");
    jmethodID id = (*env)->GetStaticMethodID(env, cls, method, "()Ljava/lang/String;");
    jstring name = (jstring) (*env)->CallStaticObjectMethod(env, cls, id);
    char *copy = fsms_copy_string(env, name);
    (*env)->DeleteLocalRef(env, name);
    return copy;
}

/* ClientInfo */

JNIEXPORT jlong JNICALL Java_com_telteno_core_ClientInfo_create(JNIEnv *env, jobject self) {
    return (jlong) (intptr_t) calloc(1, sizeof(client_info));
}

JNIEXPORT void JNICALL Java_com_telteno_core_ClientInfo_destroy(JNIEnv *env, jobject self, jlong peer) {
    client_info *info = PEER(client_info, peer);
    for (int i = 0; i < CLIENT_FIELD_COUNT; i++) {
        free(info->fields[i]);
    }
    free(info);
}

JNIEXPORT jboolean JNICALL Java_com_telteno_core_ClientInfo_setAllParams(JNIEnv *env, jobject self, jlong peer,
        jstring imei, jstring imsi, jstring platform, jstring osVersion, jstring vendor, jstring device,
        jstring firmwareVersion, jstring locale, jstring softwareVersion, jstring clientType) {
    jstring values[CLIENT_FIELD_COUNT] = { imei, imsi, platform, osVersion, vendor, device, firmwareVersion,
            locale, softwareVersion, clientType };
    for (int i = 0; i < CLIENT_FIELD_COUNT; i++) {
        if (!fsms_set_string(env, &PEER(client_info, peer)->fields[i], values[i])) {
            return JNI_FALSE;
        }
    }
    return JNI_TRUE;
}

#define CLIENT_FIELD(Name, index) \
    JNIEXPORT jstring JNICALL Java_com_telteno_core_ClientInfo_get##Name(JNIEnv *env, jobject self, jlong peer) { \
        return fsms_new_string(env, PEER(client_info, peer)->fields[index]); \
    } \
    JNIEXPORT jboolean JNICALL Java_com_telteno_core_ClientInfo_set##Name(JNIEnv *env, jobject self, jlong peer, \
            jstring value) { \
        return fsms_set_string(env, &PEER(client_info, peer)->fields[index], value); \
    }

CLIENT_FIELD(Imei, 0)
CLIENT_FIELD(Imsi, 1)
CLIENT_FIELD(Platform, 2)
CLIENT_FIELD(OsVersion, 3)
CLIENT_FIELD(Vendor, 4)
CLIENT_FIELD(Device, 5)
CLIENT_FIELD(FirmwareVersion, 6)
CLIENT_FIELD(Locale, 7)
CLIENT_FIELD(SoftwareVersion, 8)
CLIENT_FIELD(ClientType, 9)

/* ConnectionInfo */

JNIEXPORT jlong JNICALL Java_com_telteno_core_ConnectionInfo_create(JNIEnv *env, jobject self) {
    return (jlong) (intptr_t) calloc(1, sizeof(connection_info));
}

JNIEXPORT void JNICALL Java_com_telteno_core_ConnectionInfo_destroy(JNIEnv *env, jobject self, jlong peer) {
    connection_info *info = PEER(connection_info, peer);
    free(info->msp_address);
    free(info->msp_file_path);
    free(info->proxy_address);
    free(info);
}

JNIEXPORT jstring JNICALL Java_com_telteno_core_ConnectionInfo_getMspAddress(JNIEnv *env, jobject self, jlong peer) {
    return fsms_new_string(env, PEER(connection_info, peer)->msp_address);
}

JNIEXPORT jboolean JNICALL Java_com_telteno_core_ConnectionInfo_setMspAddress(JNIEnv *env, jobject self, jlong peer,
        jstring value) {
    return fsms_set_string(env, &PEER(connection_info, peer)->msp_address, value);
}

JNIEXPORT jint JNICALL Java_com_telteno_core_ConnectionInfo_getMspPort(JNIEnv *env, jobject self, jlong peer) {
    return PEER(connection_info, peer)->msp_port;
}

JNIEXPORT jboolean JNICALL Java_com_telteno_core_ConnectionInfo_setMspPort(JNIEnv *env, jobject self, jlong peer,
        jint value) {
    PEER(connection_info, peer)->msp_port = value;
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_com_telteno_core_ConnectionInfo_getMspFilePath(JNIEnv *env, jobject self, jlong peer) {
    return fsms_new_string(env, PEER(connection_info, peer)->msp_file_path);
}

JNIEXPORT jboolean JNICALL Java_com_telteno_core_ConnectionInfo_setMspFilePath(JNIEnv *env, jobject self, jlong peer,
        jstring value) {
    return fsms_set_string(env, &PEER(connection_info, peer)->msp_file_path, value);
}

JNIEXPORT jstring JNICALL Java_com_telteno_core_ConnectionInfo_getClientProxyAddress(JNIEnv *env, jobject self,
        jlong peer) {
    return fsms_new_string(env, PEER(connection_info, peer)->proxy_address);
}

JNIEXPORT jboolean JNICALL Java_com_telteno_core_ConnectionInfo_setClientProxyAddress(JNIEnv *env, jobject self,
        jlong peer, jstring value) {
    connection_info *info = PEER(connection_info, peer);
    if (!fsms_set_string(env, &info->proxy_address, value)) {
        return JNI_FALSE;
    }
    if (info->proxy_address != NULL && info->proxy_address[0] == '\0') {
        free(info->proxy_address);
        info->proxy_address = NULL;
    }
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_telteno_core_ConnectionInfo_getClientProxyPort(JNIEnv *env, jobject self, jlong peer) {
    return PEER(connection_info, peer)->proxy_port;
}

JNIEXPORT jboolean JNICALL Java_com_telteno_core_ConnectionInfo_setClientProxyPort(JNIEnv *env, jobject self,
        jlong peer, jint value) {
    PEER(connection_info, peer)->proxy_port = value;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_telteno_core_ConnectionInfo_setAllParams(JNIEnv *env, jobject self, jlong peer,
        jstring mspAddress, jint mspPort, jstring mspFilePath, jstring proxyAddress, jint proxyPort) {
    return Java_com_telteno_core_ConnectionInfo_setMspAddress(env, self, peer, mspAddress)
            && Java_com_telteno_core_ConnectionInfo_setMspPort(env, self, peer, mspPort)
            && Java_com_telteno_core_ConnectionInfo_setMspFilePath(env, self, peer, mspFilePath)
            && Java_com_telteno_core_ConnectionInfo_setClientProxyAddress(env, self, peer, proxyAddress)
            && Java_com_telteno_core_ConnectionInfo_setClientProxyPort(env, self, peer, proxyPort);
}

/* ServerInfo */

#define SERVICE_STATE_UNDEFINED 5

JNIEXPORT jlong JNICALL Java_com_telteno_core_ServerInfo_create(JNIEnv *env, jobject self) {
    server_info *info = calloc(1, sizeof(server_info));
    if (info != NULL) {
        info->service_state = SERVICE_STATE_UNDEFINED;
    }
    return (jlong) (intptr_t) info;
}

JNIEXPORT void JNICALL Java_com_telteno_core_ServerInfo_destroy(JNIEnv *env, jobject self, jlong peer) {
    server_info *info = PEER(server_info, peer);
    free(info->expiry_date);
    free(info->purchase_url);
    free(info->purchase_sms_number);
    free(info->subscription_ticket);
    free(info->software_package_path);
    free(info->software_version);
    free(info);
}

#define SERVER_STRING(Name, field) \
    JNIEXPORT jstring JNICALL Java_com_telteno_core_ServerInfo_##Name(JNIEnv *env, jobject self, jlong peer) { \
        return fsms_new_string(env, PEER(server_info, peer)->field); \
    }
#define SERVER_INT(Name, field) \
    JNIEXPORT jint JNICALL Java_com_telteno_core_ServerInfo_##Name(JNIEnv *env, jobject self, jlong peer) { \
        return PEER(server_info, peer)->field; \
    }
#define SERVER_BOOLEAN(Name, field) \
    JNIEXPORT jboolean JNICALL Java_com_telteno_core_ServerInfo_##Name(JNIEnv *env, jobject self, jlong peer) { \
        return PEER(server_info, peer)->field ? JNI_TRUE : JNI_FALSE; \
    }

SERVER_BOOLEAN(getIsValid, valid)
SERVER_STRING(getExpiryDate, expiry_date)
SERVER_STRING(getPurchaseUrl, purchase_url)
SERVER_INT(getPurchaseMode, purchase_mode)
SERVER_STRING(getPurchaseSmsNumber, purchase_sms_number)
SERVER_STRING(getSubscriptionTicket, subscription_ticket)
SERVER_INT(getServiceState, service_state)
SERVER_BOOLEAN(getDeviceChanged, device_changed)
SERVER_BOOLEAN(isSoftwareUpdateDownloaded, software_downloaded)
SERVER_STRING(getSoftwareUpdatePackagePath, software_package_path)
SERVER_STRING(getSoftwareVersion, software_version)
SERVER_INT(getSoftwareFileSize, software_file_size)
SERVER_BOOLEAN(getSoftwareForced, software_forced)
SERVER_BOOLEAN(getIsNewKeyAcceptanceSuccessful, new_key_accepted)
