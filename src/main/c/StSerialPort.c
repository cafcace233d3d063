/*
 * libStSerialPort: the JNI half of com.ralvivan.support.util.SerialPort.NativeFunctions.
 * Each V0 function hands its arguments to the Linux call of the same name; errno() gives
 * the errno left by the last failed call on the calling thread.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <string.h>
#include <stdlib.h>
#include <sys/file.h>
#include <termios.h>
#include <time.h>
#include <unistd.h>

#define SO_VERSION 1
#define V0(name) Java_com_ralvivan_support_util_SerialPort_00024NativeFunctions_00024V0_##name

static __thread int last_errno;

static jint keep(jint ret)
{
	if (ret < 0)
		last_errno = errno;
	return ret;
}

JNIEXPORT jint JNICALL Java_com_ralvivan_support_util_SerialPort_00024NativeFunctions_getMinVersion(JNIEnv *env, jclass c)
{
	return SO_VERSION;
}

JNIEXPORT jint JNICALL Java_com_ralvivan_support_util_SerialPort_00024NativeFunctions_getMaxVersion(JNIEnv *env, jclass c)
{
	return SO_VERSION;
}

JNIEXPORT jint JNICALL V0(getVersion)(JNIEnv *env, jclass c)
{
	return SO_VERSION;
}

JNIEXPORT jint JNICALL V0(sizeOfLong)(JNIEnv *env, jclass c)
{
	return sizeof(long);
}

JNIEXPORT jint JNICALL V0(errno)(JNIEnv *env, jclass c)
{
	return last_errno;
}

JNIEXPORT jobject JNICALL V0(xCreateCorrespondingFileDescriptorByFd)(JNIEnv *env, jclass c, jint fd)
{
	jclass k = (*env)->FindClass(env, "java/io/FileDescriptor");
	jobject o = (*env)->NewObject(env, k, (*env)->GetMethodID(env, k, "<init>", "()V"));
	if (o != NULL)
		(*env)->SetIntField(env, o, (*env)->GetFieldID(env, k, "fd", "I"), fd);
	return o;
}

JNIEXPORT jint JNICALL V0(xPeekFdFromCorrespondingFileDescriptor)(JNIEnv *env, jclass c, jobject o)
{
	jclass k = (*env)->FindClass(env, "java/io/FileDescriptor");
	return (*env)->GetIntField(env, o, (*env)->GetFieldID(env, k, "fd", "I"));
}

/* The Java side's O_DIRECTORY, O_NOFOLLOW, O_DIRECT and O_LARGEFILE carry the Arm values. */
JNIEXPORT jint JNICALL V0(open)(JNIEnv *env, jclass c, jstring path, jint flags)
{
	int host = flags & ~(040000 | 0100000 | 0200000 | 0400000);
	if (flags & 040000) host |= O_DIRECTORY;
	if (flags & 0100000) host |= O_NOFOLLOW;
	if (flags & 0200000) host |= O_DIRECT;
	if (flags & 0400000) host |= O_LARGEFILE;
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	if (p == NULL)
		return -1;
	int fd = keep(open(p, host));
	(*env)->ReleaseStringUTFChars(env, path, p);
	return fd;
}

static void termios_from_java(JNIEnv *env, jobject t, struct termios *tio)
{
	jclass k = (*env)->GetObjectClass(env, t);
	memset(tio, 0, sizeof(*tio));
	tio->c_iflag = (*env)->GetIntField(env, t, (*env)->GetFieldID(env, k, "c_iflag", "I"));
	tio->c_oflag = (*env)->GetIntField(env, t, (*env)->GetFieldID(env, k, "c_oflag", "I"));
	tio->c_cflag = (*env)->GetIntField(env, t, (*env)->GetFieldID(env, k, "c_cflag", "I"));
	tio->c_lflag = (*env)->GetIntField(env, t, (*env)->GetFieldID(env, k, "c_lflag", "I"));
	tio->c_line = (*env)->GetByteField(env, t, (*env)->GetFieldID(env, k, "c_line", "B"));
	jbyteArray cc = (*env)->GetObjectField(env, t, (*env)->GetFieldID(env, k, "c_cc", "[B"));
	if (cc != NULL) {
		jsize n = (*env)->GetArrayLength(env, cc);
		(*env)->GetByteArrayRegion(env, cc, 0, n < NCCS ? n : NCCS, (jbyte *) tio->c_cc);
	}
}

static void termios_to_java(JNIEnv *env, const struct termios *tio, jobject t)
{
	jclass k = (*env)->GetObjectClass(env, t);
	(*env)->SetIntField(env, t, (*env)->GetFieldID(env, k, "c_iflag", "I"), tio->c_iflag);
	(*env)->SetIntField(env, t, (*env)->GetFieldID(env, k, "c_oflag", "I"), tio->c_oflag);
	(*env)->SetIntField(env, t, (*env)->GetFieldID(env, k, "c_cflag", "I"), tio->c_cflag);
	(*env)->SetIntField(env, t, (*env)->GetFieldID(env, k, "c_lflag", "I"), tio->c_lflag);
	(*env)->SetByteField(env, t, (*env)->GetFieldID(env, k, "c_line", "B"), tio->c_line);
	jfieldID f = (*env)->GetFieldID(env, k, "c_cc", "[B");
	jbyteArray cc = (*env)->GetObjectField(env, t, f);
	if (cc == NULL || (*env)->GetArrayLength(env, cc) != NCCS) {
		cc = (*env)->NewByteArray(env, NCCS);
		(*env)->SetObjectField(env, t, f, cc);
	}
	(*env)->SetByteArrayRegion(env, cc, 0, NCCS, (const jbyte *) tio->c_cc);
}

JNIEXPORT jint JNICALL V0(tcgetattr)(JNIEnv *env, jclass c, jint fd, jobject t)
{
	struct termios tio;
	int r = keep(tcgetattr(fd, &tio));
	if (r == 0)
		termios_to_java(env, &tio, t);
	return r;
}

JNIEXPORT jint JNICALL V0(tcsetattr)(JNIEnv *env, jclass c, jint fd, jint actions, jobject t)
{
	struct termios tio;
	termios_from_java(env, t, &tio);
	return keep(tcsetattr(fd, actions, &tio));
}

JNIEXPORT jint JNICALL V0(cfmakeraw)(JNIEnv *env, jclass c, jobject t)
{
	struct termios tio;
	termios_from_java(env, t, &tio);
	cfmakeraw(&tio);
	termios_to_java(env, &tio, t);
	return 0;
}

JNIEXPORT jint JNICALL V0(cfgetispeed)(JNIEnv *env, jclass c, jobject t)
{
	struct termios tio;
	termios_from_java(env, t, &tio);
	return cfgetispeed(&tio);
}

JNIEXPORT jint JNICALL V0(cfgetospeed)(JNIEnv *env, jclass c, jobject t)
{
	struct termios tio;
	termios_from_java(env, t, &tio);
	return cfgetospeed(&tio);
}

static jint set_speed(JNIEnv *env, jobject t, jint speed, int (*set)(struct termios *, speed_t))
{
	struct termios tio;
	termios_from_java(env, t, &tio);
	int r = keep(set(&tio, speed));
	termios_to_java(env, &tio, t);
	return r;
}

JNIEXPORT jint JNICALL V0(cfsetispeed)(JNIEnv *env, jclass c, jobject t, jint speed)
{
	return set_speed(env, t, speed, cfsetispeed);
}

JNIEXPORT jint JNICALL V0(cfsetospeed)(JNIEnv *env, jclass c, jobject t, jint speed)
{
	return set_speed(env, t, speed, cfsetospeed);
}

JNIEXPORT jint JNICALL V0(tcflow)(JNIEnv *env, jclass c, jint fd, jint action)
{
	return keep(tcflow(fd, action));
}

JNIEXPORT jint JNICALL V0(tcflush)(JNIEnv *env, jclass c, jint fd, jint queue)
{
	return keep(tcflush(fd, queue));
}

JNIEXPORT jint JNICALL V0(close)(JNIEnv *env, jclass c, jint fd)
{
	return keep(close(fd));
}

JNIEXPORT jint JNICALL V0(flock)(JNIEnv *env, jclass c, jint fd, jint op)
{
	return keep(flock(fd, op));
}

JNIEXPORT jint JNICALL V0(fcntl__IIJ)(JNIEnv *env, jclass c, jint fd, jint cmd, jlong arg)
{
	return keep(fcntl(fd, cmd, (long) arg));
}

JNIEXPORT jint JNICALL V0(fcntl__IILcom_ralvivan_support_util_SerialPort_00024NativeFunctions_00024V0_00024Flock_2)(
		JNIEnv *env, jclass c, jint fd, jint cmd, jobject l)
{
	jclass k = (*env)->GetObjectClass(env, l);
	jfieldID len = (*env)->GetFieldID(env, k, "l_len", "J");
	jfieldID pid = (*env)->GetFieldID(env, k, "l_pid", "I");
	jfieldID start = (*env)->GetFieldID(env, k, "l_start", "J");
	jfieldID type = (*env)->GetFieldID(env, k, "l_type", "S");
	jfieldID whence = (*env)->GetFieldID(env, k, "l_whence", "S");
	struct flock fl;
	memset(&fl, 0, sizeof(fl));
	fl.l_len = (*env)->GetLongField(env, l, len);
	fl.l_pid = (*env)->GetIntField(env, l, pid);
	fl.l_start = (*env)->GetLongField(env, l, start);
	fl.l_type = (*env)->GetShortField(env, l, type);
	fl.l_whence = (*env)->GetShortField(env, l, whence);
	int r = keep(fcntl(fd, cmd, &fl));
	(*env)->SetLongField(env, l, len, fl.l_len);
	(*env)->SetIntField(env, l, pid, fl.l_pid);
	(*env)->SetLongField(env, l, start, fl.l_start);
	(*env)->SetShortField(env, l, type, fl.l_type);
	(*env)->SetShortField(env, l, whence, fl.l_whence);
	return r;
}

JNIEXPORT jint JNICALL V0(read)(JNIEnv *env, jclass c, jint fd, jbyteArray buf)
{
	jsize n = (*env)->GetArrayLength(env, buf);
	jbyte *b = malloc(n > 0 ? n : 1);
	if (b == NULL)
		return -1;
	ssize_t r = keep(read(fd, b, n));
	if (r > 0)
		(*env)->SetByteArrayRegion(env, buf, 0, r, b);
	free(b);
	return r;
}

JNIEXPORT jint JNICALL V0(write)(JNIEnv *env, jclass c, jint fd, jbyteArray buf)
{
	jbyte *b = (*env)->GetByteArrayElements(env, buf, NULL);
	if (b == NULL)
		return -1;
	ssize_t r = keep(write(fd, b, (*env)->GetArrayLength(env, buf)));
	(*env)->ReleaseByteArrayElements(env, buf, b, JNI_ABORT);
	return r;
}

static const struct { int rate; speed_t flag; } speeds[] = {
	{0, B0}, {50, B50}, {75, B75}, {110, B110}, {134, B134}, {150, B150}, {200, B200},
	{300, B300}, {600, B600}, {1200, B1200}, {1800, B1800}, {2400, B2400}, {4800, B4800},
	{9600, B9600}, {19200, B19200}, {38400, B38400}, {57600, B57600}, {115200, B115200},
	{230400, B230400}, {460800, B460800}, {500000, B500000}, {576000, B576000},
	{921600, B921600}, {1000000, B1000000}, {1152000, B1152000}, {1500000, B1500000},
	{2000000, B2000000}, {2500000, B2500000}, {3000000, B3000000}, {3500000, B3500000},
	{4000000, B4000000},
};

/* -1 for a rate or flag the table lacks */
JNIEXPORT jint JNICALL V0(xGetSpeedFlag)(JNIEnv *env, jclass c, jint rate)
{
	for (size_t i = 0; i < sizeof(speeds) / sizeof(speeds[0]); i++)
		if (speeds[i].rate == rate)
			return speeds[i].flag;
	return -1;
}

JNIEXPORT jint JNICALL V0(xGetSpeedRate)(JNIEnv *env, jclass c, jint flag)
{
	for (size_t i = 0; i < sizeof(speeds) / sizeof(speeds[0]); i++)
		if (speeds[i].flag == (speed_t) flag)
			return speeds[i].rate;
	return -1;
}

/*
 * select(2) on three arrays of descriptors, done with ppoll so that descriptors above
 * FD_SETSIZE work too. Returns what select returns: the count of ready descriptors, 0 on
 * timeout, -1 on failure. On success outs_kind[0..2] receive the descriptors ready for
 * reading, writing and with an exceptional condition.
 */
JNIEXPORT jint JNICALL V0(select)(JNIEnv *env, jclass c, jintArray rd, jintArray wr, jintArray ex,
		jlong tv_sec, jlong tv_usec, jobjectArray outs)
{
	static const short events[3] = {POLLIN, POLLOUT, POLLPRI};
	static const short ready[3] = {POLLIN | POLLHUP | POLLERR, POLLOUT | POLLERR, POLLPRI};
	jintArray in[3] = {rd, wr, ex};
	jsize count[3], total = 0;
	for (int k = 0; k < 3; k++) {
		count[k] = in[k] == NULL ? 0 : (*env)->GetArrayLength(env, in[k]);
		total += count[k];
	}
	if (tv_sec < 0 || tv_usec < 0) {
		last_errno = EINVAL;
		return -1;
	}
	struct pollfd *p = calloc(total > 0 ? total : 1, sizeof(*p));
	if (p == NULL)
		return -1;
	for (int k = 0, j = 0; k < 3; j += count[k], k++) {
		if (count[k] == 0)
			continue;
		jint *fds = (*env)->GetIntArrayElements(env, in[k], NULL);
		for (jsize i = 0; i < count[k]; i++) {
			p[j + i].fd = fds[i];
			p[j + i].events = events[k];
		}
		(*env)->ReleaseIntArrayElements(env, in[k], fds, JNI_ABORT);
	}
	struct timespec ts = {tv_sec + tv_usec / 1000000, (tv_usec % 1000000) * 1000};
	int r = keep(ppoll(p, total, &ts, NULL));
	for (jsize i = 0; r > 0 && i < total; i++)
		if (p[i].revents & POLLNVAL) {
			last_errno = EBADF;
			r = -1;
		}
	if (r > 0) {
		r = 0;
		for (int k = 0, j = 0; k < 3; j += count[k], k++) {
			jint got[count[k] > 0 ? count[k] : 1];
			jsize n = 0;
			for (jsize i = 0; i < count[k]; i++)
				if (p[j + i].revents & ready[k])
					got[n++] = p[j + i].fd;
			r += n;
			if (outs != NULL && (*env)->GetArrayLength(env, outs) > k) {
				jintArray a = (*env)->NewIntArray(env, n);
				(*env)->SetIntArrayRegion(env, a, 0, n, got);
				(*env)->SetObjectArrayElement(env, outs, k, a);
			}
		}
	}
	free(p);
	return r;
}
