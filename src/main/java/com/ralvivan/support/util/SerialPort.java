/*
 * Opens and closes serial device files by passing calls through to SerialPortImpl. It also wraps
 * select, splitting timeouts given in milliseconds into the seconds and microseconds it takes.
 * Attribution bundles the open parameters into one immutable value, which open(Attribution)
 * unpacks. NativeFunctions exposes the JNI calls of the StSerialPort library, which its static
 * initialiser loads. V0 holds the native methods, and nested classes hold flag values, one of
 * which depends on the library's reported version.
 */
package com.ralvivan.support.util;

import com.ralvivan.obfuscation.KeepMarkerInterfaces;
import com.ralvivan.support.util.SerialPortImpl.TermiosHelper.CSize;
import com.ralvivan.support.util.SerialPortImpl.TermiosHelper.Parity;
import com.ralvivan.support.util.SerialPortImpl.TermiosHelper.StopBits;

import java.io.FileDescriptor;
import java.io.IOException;

public final class SerialPort {

    /**
     * @param path     串口文件路径
     * @param bandrate 串口波特率
     * @param flags    打开需要标志
     * @throws IOException           打开串口失败
     */
    public static FileDescriptor open(String path, int bandrate, int flags)
            throws IOException, IllegalStateException {

        // Nothing is checked here; path, rate and flags go unchanged to SerialPortImpl.
        return SerialPortImpl.open(path, bandrate, flags);
    }

    /**
     * @param path     串口文件路径
     * @param bandrate 串口波特率
     * @throws IOException           打开串口失败
     */
    public static FileDescriptor open(String path, int bandrate)
            throws IOException, IllegalStateException {
        // Uses the fixed flags value 0602, an octal literal equal to 386 decimal, in place of a
        // caller-supplied one.
        return SerialPortImpl.open(path, bandrate, 0602);
    }

    public static FileDescriptor open(Attribution attribution)
            throws IOException, IllegalStateException {
        // A null attribution throws NullPointerException here. One made by the three-argument
        // newInstanceOf passes null csize, parity and stopBits on to SerialPortImpl.
        return SerialPortImpl.open(attribution.path(), attribution.bandrate(),
                attribution.flags(), attribution.csize(),
                attribution.parity(), attribution.stopBits());
    }

    public static FileDescriptor open(String path, int bandrate, int flags,
                                      CSize csize, Parity parity, StopBits stopBits) throws IOException,
            IllegalStateException {
        return SerialPortImpl.open(path, bandrate, flags, csize, parity,
                stopBits);
    }

    public static void close(FileDescriptor fd) {
        SerialPortImpl.close(fd);
    }

    public static boolean selectForReading(FileDescriptor fd,
                                           long millisecond) {
        // Splits the timeout, e.g. 2500 ms into 2 seconds and 500 ms, and the remainder is then
        // scaled to 500000 microseconds for select.
        long second = millisecond / 1000L;
        long millisecond_left = millisecond % 1000L;
        SelectResult k = select(new FileDescriptor[]{fd}, null, null,
                second, millisecond_left * 1000L);
        // True only for the Succeed state; readiness of fd is not checked separately, since it is
        // the only descriptor passed.
        return k.getState() == SelectResult.State.Succeed;
    }

    public static FileDescriptor[] selectForReading(
            long timeout_milliseconds, FileDescriptor... fdsForRead) {
        long second = timeout_milliseconds / 1000L;
        long millisecond_left = timeout_milliseconds % 1000L;
        SelectResult k = select(fdsForRead, null, null, second,
                millisecond_left * 1000L);
        // Three outcomes: the ready descriptors on success, an empty array on timeout, and null on
        // failure or on success with nothing readable. Callers must therefore test for null before
        // reading the length.
        if (k.getState() == SelectResult.State.Succeed) {
            if (k.isSomeFilesReadyForRead())
                return k.getFdsReadyForRead();
            else
                return null;
        } else if (k.getState() == SelectResult.State.Timeout) {
            return new FileDescriptor[]{};
        } else {
            return null;
        }
    }

    public static SelectResult select(FileDescriptor[] fdsForRead,
                                      FileDescriptor[] fdsForWrite, FileDescriptor[] fdsForErrOccurs,
                                      long timeout_seconds, long timeout_microseconds) {
        return SerialPortImpl.select(fdsForRead, fdsForWrite,
                fdsForErrOccurs, timeout_seconds, timeout_microseconds);
    }

    public static SelectResult select(FileDescriptor[] fdsForRead,
                                      FileDescriptor[] fdsForWrite, FileDescriptor[] fdsForErrOccurs,
                                      long wait_millisecond) {
        // The expression evaluates as (wait % 1000) * 1000, so 1250 ms becomes 1 second and 250000
        // microseconds.
        return SerialPortImpl.select(fdsForRead, fdsForWrite,
                fdsForErrOccurs, wait_millisecond / 1000L, wait_millisecond % 1000L * 1000L);
    }

    /**
     * The constructor is package-private, so only classes in this package can provide
     * implementations. The selectForReading methods here use only the state and the read-side
     * getters.
     */
    public static abstract class SelectResult {
        SelectResult() {
        }

        public abstract State getState();

        public abstract boolean isSomeFilesReadyForRead();

        public abstract boolean isSomeFilesReadyForWrite();

        public abstract boolean isSomeFilesErrorOccurrd();

        public abstract FileDescriptor[] getFdsReadyForRead();

        public abstract FileDescriptor[] getFdsReadyForWrite();

        public abstract FileDescriptor[] getFdsErrorOccurred();

        public static enum State {
            Failed, Timeout, Succeed
        }
    }

    public static final class Attribution {
        private final String path;
        private final int bandrate;
        private final int flags;
        private final CSize csize;
        private final Parity parity;
        private final StopBits stopBits;

        /**
         * path is the only argument checked: a null path throws IllegalArgumentException, while
         * null csize, parity and stopBits are accepted.
         */
        private Attribution(String path, int bandrate, int flags, CSize csize,
                            Parity parity, StopBits stopBits) {
            if (path == null)
                throw new IllegalArgumentException();
            this.path = path;
            this.bandrate = bandrate;
            this.flags = flags;
            this.csize = csize;
            this.parity = parity;
            this.stopBits = stopBits;
        }

        public static Attribution newInstanceOf(String path, int bandrate,
                                                int flags, CSize csize, Parity parity, StopBits stopBits) {
            return new Attribution(path, bandrate, flags, csize, parity, stopBits);
        }

        /**
         * Leaves csize, parity and stopBits null, and open(Attribution) forwards them that way.
         */
        public static Attribution newInstanceOf(String path, int bandrate,
                                                int flags) {
            return new Attribution(path, bandrate, flags, null, null, null);
        }

        public String path() {
            return path;
        }

        public int bandrate() {
            return bandrate;
        }

        public int flags() {
            return flags;
        }

        public CSize csize() {
            return csize;
        }

        public Parity parity() {
            return parity;
        }

        public StopBits stopBits() {
            return stopBits;
        }

        /**
         * flags is left out of the text.
         */
        public String toString() {
            return "path:" + path + ",bandrate:" + bandrate + ",size:" + csize
                    + ",parity:" + parity + ",stopbit:" + stopBits;
        }
    }

    /**
     * {@link SerialPort}的底层调用库
     * <p>
     * {@link V0} 中的函数为JNI,其功能请参见Linux所提供的对应系统调用.
     */
    @SuppressWarnings("unused")
    public static final class NativeFunctions {
        /**
         * Reached only through getMinEdition and getMaxEdition.
         */
        private static native int getMinVersion();

        private static native int getMaxVersion();

        static {
            // Runs when NativeFunctions is first initialised. V0 and Tcsetattr are separate
            // classes whose initialisation does not trigger this block. Native methods link on
            // first call against libraries already loaded, so NativeFunctions must be initialised
            // before V0 or Tcsetattr is used directly.
            System.loadLibrary("StSerialPort");
        }

        /**
         * 获取so的版本号
         *
         * @return so的版本号
         */
        public static int getVersion() {
            return V0.getVersion();
        }

        public static int getMinEdition() {
            return getMinVersion();
        }

        public static int getMaxEdition() {
            return getMaxVersion();
        }

        /**
         * 获得系统位数
         *
         * @return 返回32位系统返回4,返回64位系统返回8.
         */
        public static int sizeOfLong() {
            // Version 0 returns 4 without asking the native side, version 1 asks it, and any other
            // version throws UnsupportedOperationException.
            int version = V0.getVersion();
            switch (version) {
                case 0:
                    return 4;
                case 1:
                    return V0.sizeOfLong();
                default:
                    throw new UnsupportedOperationException();
            }
        }

        /**
         * This and the following wrappers pass their arguments straight to the matching V0 native
         * and return its int result unchanged. None of them checks that result or reads errno.
         */
        public static int open(String path, int flags) {
            return V0.open(path, flags);
        }

        public static int tcgetattr(int fd, V0.Termios termios) {
            return V0.tcgetattr(fd, termios);
        }

        public static int tcsetattr(int fd, int optional_actions,
                                    V0.Termios termios) {
            return V0.tcsetattr(fd, optional_actions,
                    termios);
        }

        public static int cfmakeraw(V0.Termios termios) {
            return V0.cfmakeraw(termios);
        }

        public static int cfgetispeed(V0.Termios termios) {
            return V0.cfgetispeed(termios);
        }

        public static int cfgetospeed(V0.Termios termios) {
            return V0.cfgetospeed(termios);
        }

        public static int cfsetispeed(V0.Termios termios,
                                      int speed) {
            return V0.cfsetispeed(termios, speed);
        }

        public static int cfsetospeed(V0.Termios termios,
                                      int speed) {
            return V0.cfsetospeed(termios, speed);
        }

        public static int tcflow(int fd, int action) {
            return V0.tcflow(fd, action);
        }

        public static int tcflush(int fd, int queue_selector) {
            return V0.tcflush(fd, queue_selector);
        }

        public static int close(int fd) {
            return V0.close(fd);
        }

        public static int flock(int fd, int operation) {
            return V0.flock(fd, operation);
        }

        public static int fcntl(int fd, int cmd, long arg) {
            return V0.fcntl(fd, cmd, arg);
        }

        public static int fcntl(int fd, int cmd, V0.Flock flock) {
            return V0.fcntl(fd, cmd, flock);
        }

        /**
         * @param readfds    需要对其中某些文件描述符,调用read可读的文件描述符组成的数组.
         * @param writefds   需要对其中某些文件描述符,调用write,可写的文件描述符组成的数组.
         * @param errorfds   出错的文件描述符组成的数组.
         * @param tv_sec     函数阻塞等待直到有上述描述符就绪的时间,秒部分
         * @param tv_usec    函数阻塞等待直到有上述描述符就绪的时间,微秒部分
         * @param outKindfds 传出参数.
         */
        public static int select(int[] readfds, int[] writefds,
                                 int[] errorfds, long tv_sec, long tv_usec, int[][] outKindfds) {
            return V0.select(readfds, writefds, errorfds,
                    tv_sec, tv_usec, outKindfds);
        }

        public static int read(int fd, byte[] buf) {
            return V0.read(fd, buf);
        }

        public static int write(int fd, byte[] buf) {
            return V0.write(fd, buf);
        }

        /**
         * These two convert between an int descriptor and a java.io.FileDescriptor in both
         * directions. SerialPort's public methods work with FileDescriptor, while the other
         * wrappers here take int.
         */
        public static FileDescriptor xCreateCorrespondingFileDescriptorByFd(
                int fd) {
            return V0.xCreateCorrespondingFileDescriptorByFd(fd);
        }

        public static int xPeekFdFromCorrespondingFileDescriptor(
                FileDescriptor fd) {
            return V0.xPeekFdFromCorrespondingFileDescriptor(fd);
        }

        public static int xGetSpeedFlag(int extremelySpeed) {
            return V0.xGetSpeedFlag(extremelySpeed);
        }

        public static int xGetSpeedRate(int flag) {
            return V0.xGetSpeedRate(flag);
        }

        /**
         * Comes from the native side, so read it straight after the failing call it describes,
         * before another native call runs.
         */
        public static int errno() {
            return V0.errno();
        }

        /**
         * tcsetattr 的 optional_actions 取值,TCSANOW 的值依so版本而定.
         */
        public static class Tcsetattr {
            /**
             * Not final, so it is not inlined as a compile-time constant, and each access first
             * runs this class's initialiser.
             */
            public static int TCSANOW;

            static {
                // Runs once, on first access to TCSANOW. For an unknown version the exception
                // leaves the class unusable: the first access fails with
                // ExceptionInInitializerError and later ones with NoClassDefFoundError.
                switch (V0.getVersion()) {
                    case 0:
                        TCSANOW = 21506;
                        break;
                    case 1:
                        TCSANOW = 0;
                        break;
                    default:
                        throw new UnsupportedOperationException(
                                "TCSANOW 未在So版本中定义，当前so版本为："
                                        + V0.getVersion());
                }
            }
        }

        /**
         * 函数tcflush 的 queue_selector 取值
         */
        @SuppressWarnings("unused")
        public static class Tcflush {
            public static final int TCIFLUSH = 0;
            public static final int TCOFLUSH = 1;
            public static final int TCIOFLUSH = 2;
        }

        public static class Open {
            /**
             * Values with a leading 0 are octal literals, e.g. O_CREAT 0100 is 64 and O_NOCTTY
             * 0400 is 256, while the first four are hex. O_ACCMODE masks the two low bits, so
             * flags & O_ACCMODE gives O_RDONLY, O_WRONLY or O_RDWR.
             */
            public static final int O_ACCMODE = 0x0003;
            public static final int O_RDONLY = 0;

            public static final int O_WRONLY = 0x0001;

            public static final int O_RDWR = 0x0002;

            public static final int O_CREAT = 0100;

            public static final int O_EXCL = 0200;

            public static final int O_NOCTTY = 0400;

            public static final int O_TRUNC = 01000;

            public static final int O_APPEND = 02000;

            public static final int O_NONBLOCK = 04000;

            public static final int O_SYNC = 010000;

            public static final int FASYNC = 020000;

            public static final int O_DIRECT = 0200000;

            public static final int O_LARGEFILE = 0400000;

            public static final int O_DIRECTORY = 040000;

            public static final int O_NOFOLLOW = 0100000;

            public static final int O_NOATIME = 01000000;
        }

        /**
         * NativeFunctions forwards to these natives one for one. getVersion decides which TCSANOW
         * value and which sizeOfLong branch apply.
         */
        public static final class V0 {

            public static native int getVersion();

            /**
             * 返回 sizeof(long).
             */
            public static native int sizeOfLong();

            /**
             * The errno.
             */
            public static native int errno();

            /**
             * 创建一个新的FileDescriptor
             *
             * @param corrFd 与该新的FileDescriptor建立关联的文件描述符.
             * @return 新创建的FileDescriptor,与corrFd建立了关联.
             */
            public static native FileDescriptor xCreateCorrespondingFileDescriptorByFd(
                    int corrFd);

            /**
             * 获取被corFd修饰的文件描述符,即该文件描述符在底层对应的本地文件对象.
             */
            public static native int xPeekFdFromCorrespondingFileDescriptor(
                    FileDescriptor corrFd);

            public static native int open(String path, int flags);

            public static native int tcgetattr(int fd, Termios termios);

            public static native int tcsetattr(int fd, int optional_actions,
                                               Termios termios);

            public static native int cfmakeraw(Termios termios);

            public static native int cfgetispeed(Termios termios);

            public static native int cfgetospeed(Termios termios);

            public static native int cfsetispeed(Termios termios, int speed);

            public static native int cfsetospeed(Termios termios, int speed);

            public static native int tcflow(int fd, int action);

            public static native int tcflush(int fd, int queue_selector);

            public static native int close(int fd);

            public static native int flock(int fd, int operation);

            public static native int fcntl(int fd, int cmd, long arg);

            public static native int fcntl(int fd, int cmd, Flock lock);

            public static native int read(int fd, byte[] buf);

            public static native int write(int fd, byte[] buf);

            /**
             * 获取波特率对应的速度标志位.
             */
            public static native int xGetSpeedFlag(int rate);

            /**
             * 由速度标志位获取波特率.
             */
            public static native int xGetSpeedRate(int flag);

            public static native int select(int[] ins_reading, int[] ins_writing, int[] ins_errorSituation, long tv_sec, long tv_usec, int[][] outs_kind);

            /**
             * Instances are passed to the native tcgetattr, tcsetattr, cfmakeraw and cf*speed
             * calls. The fields are package-private, so code outside this package cannot set them
             * directly. c_cc starts as a one-element array.
             */
            public static class Termios implements
                    KeepMarkerInterfaces.KeepJustThisClass {
                int c_iflag, c_oflag, c_cflag, c_lflag;
                byte c_line;
                byte c_cc[] = new byte[]{0x13};
            }

            /**
             * Passed to the fcntl overload that takes a lock object; like Termios, its fields are
             * package-private.
             */
            public static class Flock implements
                    KeepMarkerInterfaces.KeepJustThisClass {
                long l_len;
                int l_pid;
                long l_start;
                short l_type;
                short l_whence;
            }
        }
    }
}
