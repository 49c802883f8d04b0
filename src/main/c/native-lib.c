/* native-lib: the ad and key fields that FireBaseInitializeApp.onCreate splits on "::".
 * Placeholder values, in the order PPNHelper is filled: publisher, app, banner, interstitial,
 * native ad, merchant id, in-app public key, firebase key. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_zenratia_mp3_merger_cut_FireBaseInitializeApp_StringADMobCode(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env,
            "pub-placeholder::app-placeholder::banner-placeholder::interstitial-placeholder::"
            "native-placeholder::merchant-placeholder::public-key-placeholder::firebase-placeholder");
}
