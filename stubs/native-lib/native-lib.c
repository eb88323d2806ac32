/*
 * Stand-in for the app's native-lib: the real library hides the AdMob ad codes. This one holds
 * no codes and no decoder: App.StringADMobCode() gets nine empty ids joined by "::".
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_jalmevan_screentools_displaytools_rp_App_StringADMobCode(JNIEnv *env, jobject thiz)
{
    (void) thiz;
    return (*env)->NewStringUTF(env, "::::::::::::::::");
}
