/*
 * Stand-in of the device's native library libDeviceAPIQ.so, for the natives of
 * com.rscja.team.qcom.serialportapi.SerialPort only. The path the app opens may be a serial
 * device (opened raw at the asked baud rate) or a Unix domain socket, which is connected to: a
 * test stands the reader stand-in (stubs/com/rscja/stubs/reader) on the other end of the socket.
 * Like the device's library it holds one open port; open answers 0 on failure.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <string.h>
#include <termios.h>
#include <unistd.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <sys/un.h>

static int port_fd = -1;

static speed_t speed_of(int baudrate) {
    switch (baudrate) {
        case 9600: return B9600;
        case 19200: return B19200;
        case 38400: return B38400;
        case 57600: return B57600;
        case 230400: return B230400;
        case 460800: return B460800;
        case 921600: return B921600;
        default: return B115200;
    }
}

JNIEXPORT jint JNICALL Java_com_rscja_team_qcom_serialportapi_SerialPort_open(
        JNIEnv *env, jclass cls, jstring jpath, jint baudrate, jint flags) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    struct stat st;
    int fd = -1;
    if (stat(path, &st) == 0 && S_ISSOCK(st.st_mode)) {
        struct sockaddr_un addr;
        memset(&addr, 0, sizeof(addr));
        addr.sun_family = AF_UNIX;
        strncpy(addr.sun_path, path, sizeof(addr.sun_path) - 1);
        fd = socket(AF_UNIX, SOCK_STREAM, 0);
        if (fd >= 0 && connect(fd, (struct sockaddr *) &addr, sizeof(addr)) != 0) {
            close(fd);
            fd = -1;
        }
    } else {
        fd = open(path, O_RDWR | O_NOCTTY | flags);
        struct termios cfg;
        if (fd >= 0 && tcgetattr(fd, &cfg) == 0) {
            cfmakeraw(&cfg);
            cfsetispeed(&cfg, speed_of(baudrate));
            cfsetospeed(&cfg, speed_of(baudrate));
            tcsetattr(fd, TCSANOW, &cfg);
        }
    }
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (fd < 0) {
        return 0;
    }
    if (port_fd >= 0) {
        close(port_fd);
    }
    port_fd = fd;
    return fd;
}

JNIEXPORT jint JNICALL Java_com_rscja_team_qcom_serialportapi_SerialPort_SendData(
        JNIEnv *env, jobject thiz, jbyteArray buffer, jint len) {
    if (port_fd < 0) {
        return -1;
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
    int sent = 0;
    while (sent < len) {
        int n = write(port_fd, bytes + sent, len - sent);
        if (n < 0 && errno == EINTR) {
            continue;
        }
        if (n <= 0) {
            break;
        }
        sent += n;
    }
    (*env)->ReleaseByteArrayElements(env, buffer, bytes, JNI_ABORT);
    return sent;
}

/* Waits up to 20 ms for data; answers the bytes read, 0 when none came, -1 when closed. */
JNIEXPORT jint JNICALL Java_com_rscja_team_qcom_serialportapi_SerialPort_readBuffData(
        JNIEnv *env, jobject thiz, jbyteArray buffer) {
    if (port_fd < 0) {
        return -1;
    }
    struct pollfd pfd = {port_fd, POLLIN, 0};
    if (poll(&pfd, 1, 20) <= 0) {
        return 0;
    }
    jsize size = (*env)->GetArrayLength(env, buffer);
    jbyte *bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
    int n = read(port_fd, bytes, size);
    (*env)->ReleaseByteArrayElements(env, buffer, bytes, 0);
    return n;
}

JNIEXPORT void JNICALL Java_com_rscja_team_qcom_serialportapi_SerialPort_close(
        JNIEnv *env, jobject thiz) {
    if (port_fd >= 0) {
        close(port_fd);
        port_fd = -1;
    }
}
