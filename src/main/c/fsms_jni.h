/*
 * libfsms_jni: the app's native engine. It keeps the native peers of ClientInfo, ConnectionInfo
 * and ServerInfo, talks to the update and activation server for UpdaterThread, and asks the
 * reputation service for OrspClient, both over HTTPS through libcurl.
 */
#ifndef FSMS_JNI_H
#define FSMS_JNI_H

#include <jni.h>
#include <stdint.h>

#define PEER(type, handle) ((type *) (intptr_t) (handle))

/* MspErrorCode values */
#define MSP_OK 0
#define MSP_FAILURE (-1)
#define MSP_ABORTED (-2)
#define MSP_COULD_NOT_CONNECT (-4)
#define MSP_CONNECTION_FAILS (-5)
#define MSP_NOT_ENOUGH_MEMORY (-13)
#define MSP_FILE_ACCESS_FAILS (-10)
#define MSP_CERTIFICATE_CHECK_FAILS (-21)
#define MSP_CORRUPTED_PACKET (-28)

#define CLIENT_FIELD_COUNT 10

typedef struct {
    char *fields[CLIENT_FIELD_COUNT];
} client_info;

typedef struct {
    char *msp_address;
    int msp_port;
    char *msp_file_path;
    char *proxy_address;
    int proxy_port;
} connection_info;

typedef struct {
    int valid;
    char *expiry_date;
    char *purchase_url;
    int purchase_mode;
    char *purchase_sms_number;
    char *subscription_ticket;
    int service_state;
    int device_changed;
    int software_downloaded;
    char *software_package_path;
    char *software_version;
    int software_file_size;
    int software_forced;
    int new_key_accepted;
} server_info;

/* A copy of the Java string in modified UTF-8, or NULL for null. */
char *fsms_copy_string(JNIEnv *env, jstring value);
/* A Java string of the text, or null for NULL. */
jstring fsms_new_string(JNIEnv *env, const char *text);
/* Replaces *field with a copy of value; JNI_FALSE when out of memory. */
jboolean fsms_set_string(JNIEnv *env, char **field, jstring value);
/* The peer handle that obj.getNativePeer() returns. */
jlong fsms_native_peer(JNIEnv *env, jobject obj);
/* The string that a static method of com.telteno.common.FileNameProvider returns, copied. */
char *fsms_file_name(JNIEnv *env, const char *method);

#endif
