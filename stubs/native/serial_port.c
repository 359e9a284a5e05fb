/*
 * Stand-in for the terminal's native library serial_port (device code that is not in the tree).
 * openSerialPort opens a port path in raw mode and hands back its FileDescriptor; where the path is
 * a Unix-domain socket (how the RFID module stand-in is attached), it connects to it instead.
 */
#include <jni.h>
#include <fcntl.h>
#include <termios.h>
#include <unistd.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/un.h>

static jobject wrap(JNIEnv *env, int fd) {
  jclass c = (*env)->FindClass(env, "java/io/FileDescriptor");
  jobject o = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
  (*env)->SetIntField(env, o, (*env)->GetFieldID(env, c, "fd", "I"), fd);
  return o;
}

JNIEXPORT jobject JNICALL Java_com_jaldetor_lib_io_serial_SerialPort_openSerialPort(JNIEnv *env, jclass cls, jstring jpath, jint baud) {
  const char *path = (*env)->GetStringUTFChars(env, jpath, 0);
  int fd = open(path, O_RDWR | O_NOCTTY);
  if (fd < 0) {
    struct sockaddr_un a;
    memset(&a, 0, sizeof a);
    a.sun_family = AF_UNIX;
    strncpy(a.sun_path, path, sizeof a.sun_path - 1);
    fd = socket(AF_UNIX, SOCK_STREAM, 0);
    if (fd >= 0 && connect(fd, (struct sockaddr *) &a, sizeof a) < 0) { close(fd); fd = -1; }
  } else {
    struct termios t;
    if (tcgetattr(fd, &t) == 0) { cfmakeraw(&t); tcsetattr(fd, TCSANOW, &t); }
  }
  (*env)->ReleaseStringUTFChars(env, jpath, path);
  return fd < 0 ? NULL : wrap(env, fd);
}

JNIEXPORT void JNICALL Java_com_jaldetor_lib_io_serial_SerialPort_closeSerialPort(JNIEnv *env, jclass cls, jobject fd) {
  jclass c = (*env)->FindClass(env, "java/io/FileDescriptor");
  jfieldID f = (*env)->GetFieldID(env, c, "fd", "I");
  int n = (*env)->GetIntField(env, fd, f);
  shutdown(n, SHUT_RDWR);
  close(n);
  (*env)->SetIntField(env, fd, f, -1);
}
