/* Stand-in for the game's native library libcocos2dcpp: each native method that sbjump2 calls
 * logs its name and arguments through android.util.Log with the tag "cocos2dcpp". */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *name, jstring a, jstring b)
{
    const char *sa = a ? (*env)->GetStringUTFChars(env, a, NULL) : "";
    const char *sb = b ? (*env)->GetStringUTFChars(env, b, NULL) : "";
    char line[8192];
    snprintf(line, sizeof line, "%s(%s%s%s)", name, sa, b ? ", " : "", sb);
    if (a) (*env)->ReleaseStringUTFChars(env, a, sa);
    if (b) (*env)->ReleaseStringUTFChars(env, b, sb);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "cocos2dcpp"), (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_altarix_sbjump2_sbjump2_nativeRubyPayResult(JNIEnv *env, jclass c, jstring info, jstring signature)
{
    say(env, "nativeRubyPayResult", info, signature);
}

JNIEXPORT void JNICALL Java_com_altarix_sbjump2_sbjump2_openIntersitial(JNIEnv *env, jclass c)
{
    say(env, "openIntersitial", NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_altarix_sbjump2_sbjump2_endGetGCMID(JNIEnv *env, jclass c, jstring id, jstring country)
{
    say(env, "endGetGCMID", id, country);
}

JNIEXPORT void JNICALL Java_com_altarix_sbjump2_sbjump2_adColonyEnd(JNIEnv *env, jclass c)
{
    say(env, "adColonyEnd", NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_altarix_sbjump2_sbjump2_closeIntersitial(JNIEnv *env, jclass c)
{
    say(env, "closeIntersitial", NULL, NULL);
}
