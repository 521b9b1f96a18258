/*
 * Stand-in for the native side of a Cocos2d-x game that embeds the SDK: the game implements
 * zallaNor.onCocos2dxTranslationPrepared. This one only makes what it was given visible to Java,
 * as the system property "cocos2dx.translationPrepared" ("true" or "false").
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_net_zallanor_init_zallaNor_onCocos2dxTranslationPrepared(JNIEnv *env, jclass clazz, jboolean isSuccess)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID setProperty = (*env)->GetStaticMethodID(env, system, "setProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    (*env)->CallStaticObjectMethod(env, system, setProperty,
            (*env)->NewStringUTF(env, "cocos2dx.translationPrepared"),
            (*env)->NewStringUTF(env, isSuccess ? "true" : "false"));
}
