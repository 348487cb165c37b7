/*
 * Stand-in for libXAS_jni.so, the native integrity checker behind com.nortevia.xas.XecureAppShield.
 * The real library and the XAS integrity server it talks to can't be had here; this one computes its
 * answer from its arguments only: the app info must have the form "id|version" and the APK path must
 * name a readable file. SOUpdate has no update server to reach and always answers XAS_ERR_NO_UPDATE.
 */
#include <jni.h>
#include <string.h>
#include <unistd.h>

#define XAS_SUCCESS 0
#define XAS_ERR_NOT_LOADED (-100)
#define XAS_ERR_APP_INFO 1001
#define XAS_ERR_APK_PATH 1002
#define XAS_ERR_NO_UPDATE 1003

static int check(JNIEnv *env, jstring appinfo, jstring apkpath) {
    int result = XAS_SUCCESS;
    const char *info = appinfo ? (*env)->GetStringUTFChars(env, appinfo, NULL) : NULL;
    const char *apk = apkpath ? (*env)->GetStringUTFChars(env, apkpath, NULL) : NULL;
    const char *bar = info ? strchr(info, '|') : NULL;
    if (bar == NULL || bar == info || bar[1] == '\0' || strchr(bar + 1, '|') != NULL)
        result = XAS_ERR_APP_INFO;
    else if (apk == NULL || access(apk, R_OK) != 0)
        result = XAS_ERR_APK_PATH;
    if (info) (*env)->ReleaseStringUTFChars(env, appinfo, info);
    if (apk) (*env)->ReleaseStringUTFChars(env, apkpath, apk);
    return result;
}

JNIEXPORT jint JNICALL
Java_com_nortevia_xas_XecureAppShield_CheckApp__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2(
        JNIEnv *env, jobject self, jstring url, jstring appinfo, jstring apkpath) {
    return check(env, appinfo, apkpath);
}

JNIEXPORT jint JNICALL
Java_com_nortevia_xas_XecureAppShield_CheckApp__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2(
        JNIEnv *env, jobject self, jstring url, jstring appinfo, jstring apkpath, jstring sopath, jstring cmvppath) {
    return check(env, appinfo, apkpath);
}

JNIEXPORT jint JNICALL
Java_com_nortevia_xas_XecureAppShield_SOUpdate(JNIEnv *env, jobject self, jstring url) {
    return XAS_ERR_NO_UPDATE;
}

JNIEXPORT jstring JNICALL
Java_com_nortevia_xas_XecureAppShield_GetErrorMsg(JNIEnv *env, jobject self, jint code) {
    const char *msg;
    switch (code) {
        case XAS_SUCCESS: msg = "success"; break;
        case XAS_ERR_NOT_LOADED: msg = "security module not loaded"; break;
        case XAS_ERR_APP_INFO: msg = "app info is not of the form id|version"; break;
        case XAS_ERR_APK_PATH: msg = "app package not readable"; break;
        case XAS_ERR_NO_UPDATE: msg = "no update server"; break;
        default: msg = "unknown error"; break;
    }
    return (*env)->NewStringUTF(env, msg);
}
