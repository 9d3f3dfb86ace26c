/* Stand-in for libgetkey, the native key library that util/GetKey.java loads.
 * Only the getters the code calls. Key and IV come from -D defines made fresh by ./build. */
#include <jni.h>

#ifndef USERINFO_KEY
#error USERINFO_KEY not defined (build with stubs/native/build)
#endif
#ifndef USERINFO_IV
#error USERINFO_IV not defined (build with stubs/native/build)
#endif

JNIEXPORT jstring JNICALL
Java_com_zendarix_yewuzhizhu_android_util_GetKey_getDESUserInfoKey(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, USERINFO_KEY);
}

JNIEXPORT jstring JNICALL
Java_com_zendarix_yewuzhizhu_android_util_GetKey_getDESUserInfoIv(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, USERINFO_IV);
}
