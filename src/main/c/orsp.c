/*
 * OrspClient's lookups at the online reputation service: an HTTPS GET of
 * https://orsp.vendor.example/rating?url=<URL>, answered "rating=0" for an unsafe site and
 * "rating=1" for a safe one. A lookup that fails returns non-zero and leaves the rating as it
 * was; OrspClient then lets the URL pass.
 */
#include "fsms_jni.h"

#include <curl/curl.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define ORSP_RATING_URL "https://orsp.vendor.example/rating?url="
#define RATING_KEY "rating="
#define LOOKUP_TIMEOUT_SECONDS 10L

static pthread_mutex_t orsp_lock = PTHREAD_MUTEX_INITIALIZER;
static CURL *orsp_connection = NULL;
static int orsp_rating = 1;

typedef struct {
    char text[64];
    size_t length;
} rating_answer;

static size_t keep_rating(char *data, size_t size, size_t count, void *context) {
    rating_answer *answer = context;
    size_t room = sizeof(answer->text) - 1 - answer->length;
    size_t taken = size * count < room ? size * count : room;
    memcpy(answer->text + answer->length, data, taken);
    answer->length += taken;
    answer->text[answer->length] = '\0';
    return size * count;
}

static int open_connection(JNIEnv *env) {
    curl_global_init(CURL_GLOBAL_DEFAULT);
    orsp_connection = curl_easy_init();
    if (orsp_connection == NULL) {
        return MSP_NOT_ENOUGH_MEMORY;
    }
    char *ca_file = fsms_file_name(env, "getCACertificateFilePath");
    curl_easy_setopt(orsp_connection, CURLOPT_CAINFO, ca_file);
    free(ca_file);
    curl_easy_setopt(orsp_connection, CURLOPT_NOSIGNAL, 1L);
    curl_easy_setopt(orsp_connection, CURLOPT_TIMEOUT, LOOKUP_TIMEOUT_SECONDS);
    curl_easy_setopt(orsp_connection, CURLOPT_PROXY, "");
    curl_easy_setopt(orsp_connection, CURLOPT_WRITEFUNCTION, keep_rating);
    return MSP_OK;
}

static void close_connection(void) {
    curl_easy_cleanup(orsp_connection);
    orsp_connection = NULL;
}

JNIEXPORT jint JNICALL Java_com_telteno_core_OrspClient_nativeInitialize(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&orsp_lock);
    int result = orsp_connection != NULL ? MSP_OK : open_connection(env);
    pthread_mutex_unlock(&orsp_lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_telteno_core_OrspClient_nativeResetConnection(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&orsp_lock);
    close_connection();
    int result = open_connection(env);
    pthread_mutex_unlock(&orsp_lock);
    return result;
}

JNIEXPORT void JNICALL Java_com_telteno_core_OrspClient_nativeCleanUp(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&orsp_lock);
    close_connection();
    pthread_mutex_unlock(&orsp_lock);
}

/* The engine keeps no rating cache, so there is nothing to remove. */
JNIEXPORT jint JNICALL Java_com_telteno_core_OrspClient_nativeRemoveCache(JNIEnv *env, jobject self) {
    return MSP_OK;
}

JNIEXPORT jint JNICALL Java_com_telteno_core_OrspClient_nativeCheckReputation(JNIEnv *env, jobject self, jstring url) {
    char *text = fsms_copy_string(env, url);
    pthread_mutex_lock(&orsp_lock);
    int result = (orsp_connection == NULL || text == NULL) ? MSP_FAILURE : MSP_OK;
    if (result == MSP_OK) {
        char *escaped = curl_easy_escape(orsp_connection, text, 0);
        char *request = escaped ? malloc(strlen(ORSP_RATING_URL) + strlen(escaped) + 1) : NULL;
        rating_answer answer = { "", 0 };
        long status = 0;
        if (request == NULL) {
            result = MSP_NOT_ENOUGH_MEMORY;
        } else {
            strcat(strcpy(request, ORSP_RATING_URL), escaped);
            curl_easy_setopt(orsp_connection, CURLOPT_URL, request);
            curl_easy_setopt(orsp_connection, CURLOPT_WRITEDATA, &answer);
            CURLcode code = curl_easy_perform(orsp_connection);
            curl_easy_getinfo(orsp_connection, CURLINFO_RESPONSE_CODE, &status);
            if (code != CURLE_OK) {
                result = MSP_COULD_NOT_CONNECT;
            } else if (status != 200 || strncmp(answer.text, RATING_KEY, strlen(RATING_KEY)) != 0) {
                result = MSP_CONNECTION_FAILS;
            } else {
                orsp_rating = atoi(answer.text + strlen(RATING_KEY));
            }
        }
        free(request);
        curl_free(escaped);
    }
    pthread_mutex_unlock(&orsp_lock);
    free(text);
    return result;
}

JNIEXPORT jint JNICALL Java_com_telteno_core_OrspClient_nativeGetRating(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&orsp_lock);
    int rating = orsp_rating;
    pthread_mutex_unlock(&orsp_lock);
    return rating;
}
