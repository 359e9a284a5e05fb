/*
 * Stand-in for the terminal's native library system_control (device code that is not in the
 * tree): the power, trigger and aim switches of the modules. There is no hardware to switch, so
 * each switch succeeds and does nothing.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_jaldetor_lib_control_HWControl_enableScanAim(JNIEnv *env, jclass cls, jboolean enable) {}
JNIEXPORT void JNICALL Java_com_jaldetor_lib_control_HWControl_enableScanTrigger(JNIEnv *env, jclass cls, jboolean enable) {}
JNIEXPORT void JNICALL Java_com_jaldetor_lib_control_HWControl_powerRfid(JNIEnv *env, jclass cls, jboolean enable) {}
JNIEXPORT void JNICALL Java_com_jaldetor_lib_control_HWControl_powerScan(JNIEnv *env, jclass cls, jboolean enable) {}
JNIEXPORT void JNICALL Java_com_jaldetor_lib_control_HWControl_resetRfid(JNIEnv *env, jclass cls) {}
