/*
 * Plain stand-in for the node runtime (libnative-lib.so), which can't be had here; the build also
 * makes an empty libnode.so beside it. startNodeWithArguments prints the command line it was given
 * (through System.out, so that it lands in the app's output) and returns 0; stopNode returns 0.
 * No node runs: the node app's stand-in is started by hand (see README).
 */
#include <jni.h>

static jobject boxed(JNIEnv *env, jint value) {
    jclass integer = (*env)->FindClass(env, "java/lang/Integer");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, integer, "valueOf", "(I)Ljava/lang/Integer;");
    return (*env)->CallStaticObjectMethod(env, integer, valueOf, value);
}

JNIEXPORT jobject JNICALL
Java_com_velrerel_tput_ng_MainService_startNodeWithArguments(JNIEnv *env, jobject self, jobjectArray arguments) {
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID join = (*env)->GetStaticMethodID(env, string, "join",
            "(Ljava/lang/CharSequence;[Ljava/lang/CharSequence;)Ljava/lang/String;");
    jobject line = (*env)->CallStaticObjectMethod(env, string, join,
            (*env)->NewStringUTF(env, " "), arguments);

    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, "node runtime stand-in started with:"));
    (*env)->CallVoidMethod(env, out, println, line);
    return boxed(env, 0);
}

JNIEXPORT jobject JNICALL
Java_com_velrerel_tput_ng_MainService_stopNode(JNIEnv *env, jobject self) {
    return boxed(env, 0);
}
