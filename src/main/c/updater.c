/*
 * UpdaterThread's exchange with the update and activation server: one HTTPS POST of form fields
 * to ConnectionInfo's host, port and path, through its proxy when one is given, with the server
 * certificate checked against the app's CA bundle. The answer is "key=value" lines: "result" is
 * 0 or an MspErrorCode, the rest fill the ServerInfo peer, and a "database_path" or
 * "software_path" names a file to fetch from the same server. The stage callbacks of
 * UpdaterThread run as the exchange goes; one that returns -2 stops it with -2.
 */
#include "fsms_jni.h"

#include <curl/curl.h>
#include <errno.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define STAGE_CONNECTING_HOST 0
#define STAGE_CHECKING_UPDATES 1
#define STAGE_DATABASE_DOWNLOAD 2
#define STAGE_NEW_VERSION_AVAILABLE 3
#define STAGE_SOFTWARE_DOWNLOAD 4

#define MSP_SERVER_MESSAGES_CORRUPTED (-17)
#define MSP_NOT_ENOUGH_FILESYSTEM_SPACE (-19)

#define UPDATE_PACKAGE_NAME "update.apk"

typedef struct {
    JNIEnv *env;
    jobject thread;
    int stopped;           /* the callback result that stopped the transfer, or 0 */
    int stage;             /* the download stage being reported */
    curl_off_t reported;   /* the progress last reported */
    char *answer;
    size_t answer_size;
    FILE *file;
    int write_error;
} exchange;

/* Calls one of UpdaterThread's stage callbacks. */
static int call_stage(exchange *x, const char *name, const char *signature, ...) {
    JNIEnv *env = x->env;
    jclass cls = (*env)->GetObjectClass(env, x->thread);
    jmethodID method = (*env)->GetMethodID(env, cls, name, signature);
    va_list args;
    va_start(args, signature);
    jint result = (*env)->CallIntMethodV(env, x->thread, method, args);
    va_end(args);
    (*env)->DeleteLocalRef(env, cls);
    return (*env)->ExceptionCheck(env) ? MSP_FAILURE : result;
}

static int stopped_by(int callback_result) {
    return callback_result == MSP_ABORTED ? MSP_ABORTED : MSP_FAILURE;
}

static size_t keep_answer(char *data, size_t size, size_t count, void *context) {
    exchange *x = context;
    char *grown = realloc(x->answer, x->answer_size + size * count + 1);
    if (grown == NULL) {
        return 0;
    }
    memcpy(grown + x->answer_size, data, size * count);
    x->answer = grown;
    x->answer_size += size * count;
    x->answer[x->answer_size] = '\0';
    return size * count;
}

static size_t keep_file(char *data, size_t size, size_t count, void *context) {
    exchange *x = context;
    size_t written = fwrite(data, size, count, x->file);
    if (written != count) {
        x->write_error = errno;
    }
    return written * size;
}

/* Runs once the connection stands, before the request goes out. */
static int on_connected(void *context, char *conn_primary_ip, char *conn_local_ip, int conn_primary_port,
        int conn_local_port) {
    exchange *x = context;
    int result = call_stage(x, "onCheckingUpdate", "(I)I", STAGE_CHECKING_UPDATES);
    if (result != 0) {
        x->stopped = result;
        return CURL_PREREQFUNC_ABORT;
    }
    return CURL_PREREQFUNC_OK;
}

static int on_progress(void *context, curl_off_t total, curl_off_t now, curl_off_t up_total, curl_off_t up_now) {
    exchange *x = context;
    if (total <= 0 || now <= 0 || now == x->reported) {
        return 0;
    }
    x->reported = now;
    int result = call_stage(x, x->stage == STAGE_DATABASE_DOWNLOAD ? "onDatabaseDownload" : "onSoftwareDownload",
            "(III)I", x->stage, (jint) now, (jint) total);
    if (result != 0) {
        x->stopped = result;
        return 1;
    }
    return 0;
}

static CURL *new_request(const connection_info *connection, const char *path, const char *ca_file) {
    size_t length = strlen(connection->msp_address) + strlen(path) + 32;
    char *url = malloc(length);
    CURL *curl = curl_easy_init();
    if (url == NULL || curl == NULL) {
        free(url);
        curl_easy_cleanup(curl);
        return NULL;
    }
    snprintf(url, length, "https://%s:%d/%s", connection->msp_address, connection->msp_port,
            path[0] == '/' ? path + 1 : path);
    curl_easy_setopt(curl, CURLOPT_URL, url);
    free(url);
    curl_easy_setopt(curl, CURLOPT_CAINFO, ca_file);
    curl_easy_setopt(curl, CURLOPT_NOSIGNAL, 1L);
    curl_easy_setopt(curl, CURLOPT_CONNECTTIMEOUT, 30L);
    if (connection->proxy_address != NULL) {
        /* an IPv6 address goes in brackets */
        char proxy[300];
        snprintf(proxy, sizeof(proxy), strchr(connection->proxy_address, ':') ? "[%s]" : "%s",
                connection->proxy_address);
        curl_easy_setopt(curl, CURLOPT_PROXY, proxy);
        curl_easy_setopt(curl, CURLOPT_PROXYPORT, (long) connection->proxy_port);
    } else {
        curl_easy_setopt(curl, CURLOPT_PROXY, "");
    }
    return curl;
}

static int transfer_error(const exchange *x, CURLcode code) {
    if (x->stopped != 0) {
        return stopped_by(x->stopped);
    }
    switch (code) {
    case CURLE_COULDNT_RESOLVE_HOST:
    case CURLE_COULDNT_RESOLVE_PROXY:
    case CURLE_COULDNT_CONNECT:
    case CURLE_OPERATION_TIMEDOUT:
        return MSP_COULD_NOT_CONNECT;
    case CURLE_PEER_FAILED_VERIFICATION:
    case CURLE_SSL_CACERT_BADFILE:
        return MSP_CERTIFICATE_CHECK_FAILS;
    case CURLE_WRITE_ERROR:
        return x->write_error == ENOSPC ? MSP_NOT_ENOUGH_FILESYSTEM_SPACE : MSP_FILE_ACCESS_FAILS;
    case CURLE_OUT_OF_MEMORY:
        return MSP_NOT_ENOUGH_MEMORY;
    default:
        return MSP_CONNECTION_FAILS;
    }
}

static void add_field(CURL *curl, char **form, const char *name, const char *value) {
    if (value == NULL || *form == NULL) {
        return;
    }
    char *escaped = curl_easy_escape(curl, value, 0);
    size_t length = strlen(*form) + strlen(name) + (escaped ? strlen(escaped) : 0) + 3;
    char *grown = escaped ? realloc(*form, length) : NULL;
    if (grown == NULL) {
        free(*form);
        *form = NULL;
    } else {
        if (grown[0] != '\0') {
            strcat(grown, "&");
        }
        strcat(strcat(strcat(grown, name), "="), escaped);
        *form = grown;
    }
    curl_free(escaped);
}

static void set_text(char **field, const char *value) {
    free(*field);
    *field = strdup(value);
}

/* Fills the ServerInfo peer from the answer; returns its result, or a corrupted-message code. */
static int read_answer(char *answer, server_info *server, char **database_path, char **software_path) {
    int result = MSP_SERVER_MESSAGES_CORRUPTED;
    for (char *line = strtok(answer, "\r\n"); line != NULL; line = strtok(NULL, "\r\n")) {
        char *value = strchr(line, '=');
        if (value == NULL) {
            continue;
        }
        *value++ = '\0';
        if (strcmp(line, "result") == 0) {
            result = atoi(value);
        } else if (strcmp(line, "valid") == 0) {
            server->valid = atoi(value);
        } else if (strcmp(line, "expiry") == 0) {
            set_text(&server->expiry_date, value);
        } else if (strcmp(line, "purchase_url") == 0) {
            set_text(&server->purchase_url, value);
        } else if (strcmp(line, "purchase_mode") == 0) {
            server->purchase_mode = atoi(value);
        } else if (strcmp(line, "purchase_sms") == 0) {
            set_text(&server->purchase_sms_number, value);
        } else if (strcmp(line, "ticket") == 0) {
            set_text(&server->subscription_ticket, value);
        } else if (strcmp(line, "service_state") == 0) {
            server->service_state = atoi(value);
        } else if (strcmp(line, "device_changed") == 0) {
            server->device_changed = atoi(value);
        } else if (strcmp(line, "new_key_accepted") == 0) {
            server->new_key_accepted = atoi(value);
        } else if (strcmp(line, "software_version") == 0) {
            set_text(&server->software_version, value);
        } else if (strcmp(line, "software_size") == 0) {
            server->software_file_size = atoi(value);
        } else if (strcmp(line, "software_forced") == 0) {
            server->software_forced = atoi(value);
        } else if (strcmp(line, "database_path") == 0) {
            set_text(database_path, value);
        } else if (strcmp(line, "software_path") == 0) {
            set_text(software_path, value);
        }
    }
    return result;
}

/* Fetches a file from the server into target, reporting progress at the given stage. */
static int download(exchange *x, const connection_info *connection, const char *ca_file, const char *path,
        const char *target, int stage) {
    CURL *curl = new_request(connection, path, ca_file);
    x->file = fopen(target, "wb");
    if (curl == NULL || x->file == NULL) {
        curl_easy_cleanup(curl);
        if (x->file != NULL) {
            fclose(x->file);
        }
        return curl == NULL ? MSP_NOT_ENOUGH_MEMORY : MSP_FILE_ACCESS_FAILS;
    }
    x->stage = stage;
    x->reported = 0;
    x->write_error = 0;
    curl_easy_setopt(curl, CURLOPT_WRITEFUNCTION, keep_file);
    curl_easy_setopt(curl, CURLOPT_WRITEDATA, x);
    curl_easy_setopt(curl, CURLOPT_NOPROGRESS, 0L);
    curl_easy_setopt(curl, CURLOPT_XFERINFOFUNCTION, on_progress);
    curl_easy_setopt(curl, CURLOPT_XFERINFODATA, x);
    CURLcode code = curl_easy_perform(curl);
    long status = 0;
    curl_easy_getinfo(curl, CURLINFO_RESPONSE_CODE, &status);
    curl_easy_cleanup(curl);
    if (fclose(x->file) != 0 && code == CURLE_OK) {
        code = CURLE_WRITE_ERROR;
        x->write_error = errno;
    }
    int result = code != CURLE_OK ? transfer_error(x, code) : (status != 200 ? MSP_CONNECTION_FAILS : MSP_OK);
    if (result != MSP_OK) {
        remove(target);
    }
    return result;
}

static char *joined(const char *folder, const char *name) {
    char *path = malloc(strlen(folder) + strlen(name) + 2);
    if (path != NULL) {
        sprintf(path, "%s/%s", folder, name);
    }
    return path;
}

/* The files the answer names: activation files, then a new software package if the user wants it. */
static int fetch_files(exchange *x, const connection_info *connection, const char *ca_file, server_info *server,
        const char *database_path, const char *software_path) {
    int result = MSP_OK;
    if (database_path != NULL) {
        char *folder = fsms_file_name(x->env, "getAclFilesFolderPath");
        const char *name = strrchr(database_path, '/');
        char *target = folder ? joined(folder, name ? name + 1 : database_path) : NULL;
        if (target == NULL) {
            result = MSP_NOT_ENOUGH_MEMORY;
        } else {
            mkdir(folder, 0700);
            result = download(x, connection, ca_file, database_path, target, STAGE_DATABASE_DOWNLOAD);
        }
        free(target);
        free(folder);
    }
    if (result == MSP_OK && server->software_version != NULL) {
        JNIEnv *env = x->env;
        jstring version = (*env)->NewStringUTF(env, server->software_version);
        int answer = call_stage(x, "onNewSoftwareAvailable", "(ILjava/lang/String;IZ)I", STAGE_NEW_VERSION_AVAILABLE,
                version, (jint) server->software_file_size, server->software_forced ? JNI_TRUE : JNI_FALSE);
        (*env)->DeleteLocalRef(env, version);
        if (answer == MSP_FAILURE) {
            result = MSP_FAILURE;
        } else if (answer == 0 && software_path != NULL) {
            /* -2 here is the user's "not now": the update goes on without the package */
            char *folder = fsms_file_name(env, "getDataFolderPath");
            char *target = folder ? joined(folder, UPDATE_PACKAGE_NAME) : NULL;
            result = target ? download(x, connection, ca_file, software_path, target, STAGE_SOFTWARE_DOWNLOAD)
                    : MSP_NOT_ENOUGH_MEMORY;
            if (result == MSP_OK) {
                server->software_downloaded = 1;
                server->software_package_path = target;
                target = NULL;
            }
            free(target);
            free(folder);
        }
    }
    return result;
}

static jint run_exchange(JNIEnv *env, jobject thread, const char *request, jstring number, jstring long_number,
        jobject connection_object, jobject client_object, jobject server_object) {
    exchange x = { .env = env, .thread = thread };
    int result = call_stage(&x, "onConnectingToHost", "(I)I", STAGE_CONNECTING_HOST);
    if (result != 0) {
        return stopped_by(result);
    }
    const connection_info *connection = PEER(connection_info, fsms_native_peer(env, connection_object));
    const client_info *client = PEER(client_info, fsms_native_peer(env, client_object));
    server_info *server = PEER(server_info, fsms_native_peer(env, server_object));
    char *ca_file = fsms_file_name(env, "getCACertificateFilePath");
    char *subscription = fsms_copy_string(env, number);
    char *subscription_long = fsms_copy_string(env, long_number);
    static const char *const client_fields[CLIENT_FIELD_COUNT] = { "imei", "imsi", "platform", "os_version",
            "vendor", "device", "firmware", "locale", "software_version", "client_type" };
    CURL *curl = (ca_file != NULL) ? new_request(connection, connection->msp_file_path, ca_file) : NULL;
    char *form = strdup("");
    char *database_path = NULL;
    char *software_path = NULL;
    if (curl == NULL || form == NULL) {
        result = MSP_NOT_ENOUGH_MEMORY;
    } else {
        add_field(curl, &form, "request", request);
        add_field(curl, &form, "subscription", subscription);
        add_field(curl, &form, "subscription_long", subscription_long);
        for (int i = 0; i < CLIENT_FIELD_COUNT; i++) {
            add_field(curl, &form, client_fields[i], client->fields[i]);
        }
    }
    if (result == MSP_OK && form != NULL) {
        curl_easy_setopt(curl, CURLOPT_POSTFIELDS, form);
        curl_easy_setopt(curl, CURLOPT_WRITEFUNCTION, keep_answer);
        curl_easy_setopt(curl, CURLOPT_WRITEDATA, &x);
        curl_easy_setopt(curl, CURLOPT_PREREQFUNCTION, on_connected);
        curl_easy_setopt(curl, CURLOPT_PREREQDATA, &x);
        CURLcode code = curl_easy_perform(curl);
        long status = 0;
        curl_easy_getinfo(curl, CURLINFO_RESPONSE_CODE, &status);
        if (code != CURLE_OK) {
            result = transfer_error(&x, code);
        } else if (status != 200 || x.answer == NULL) {
            result = MSP_CONNECTION_FAILS;
        } else {
            result = read_answer(x.answer, server, &database_path, &software_path);
        }
        if (result == MSP_OK) {
            result = fetch_files(&x, connection, ca_file, server, database_path, software_path);
        }
    } else if (result == MSP_OK) {
        result = MSP_NOT_ENOUGH_MEMORY;
    }
    curl_easy_cleanup(curl);
    free(form);
    free(x.answer);
    free(database_path);
    free(software_path);
    free(subscription);
    free(subscription_long);
    free(ca_file);
    return result;
}

JNIEXPORT jlong JNICALL Java_com_telteno_core_UpdaterThread_create(JNIEnv *env, jobject self) {
    curl_global_init(CURL_GLOBAL_DEFAULT);
    return (jlong) (intptr_t) calloc(1, sizeof(int));
}

JNIEXPORT void JNICALL Java_com_telteno_core_UpdaterThread_destroy(JNIEnv *env, jobject self, jlong peer) {
    free(PEER(int, peer));
}

JNIEXPORT jint JNICALL Java_com_telteno_core_UpdaterThread_update(JNIEnv *env, jobject self, jlong peer,
        jstring number, jobject connection, jobject client, jobject server) {
    return run_exchange(env, self, "update", number, NULL, connection, client, server);
}

JNIEXPORT jint JNICALL Java_com_telteno_core_UpdaterThread_activate(JNIEnv *env, jobject self, jlong peer,
        jstring number, jstring longNumber, jobject connection, jobject client, jobject server) {
    return run_exchange(env, self, "activate", number, longNumber, connection, client, server);
}
