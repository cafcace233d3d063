/*
 * Opens a serial device through NativeFunctions in raw mode at a given baud rate, optionally
 * overriding character size, parity and stop bits, and wraps the native descriptor number in a
 * FileDescriptor. close and select turn those FileDescriptors back into numbers. select maps the
 * ready numbers back to the caller's own FileDescriptor objects and packs them into a Result.
 * TermiosHelper holds the c_cflag bits and the enum values that open masks in.
 */
package com.ralvivan.support.util;

import com.ralvivan.support.util.SerialPort.NativeFunctions;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * {@link SerialPort} 的实现，经由 {@link NativeFunctions} 调用 termios/open/close/select.
 */
public final class SerialPortImpl {

    private SerialPortImpl() {
    }

    /**
     * Keeps the raw-mode character size, parity and stop bits.
     */
    static FileDescriptor open(String path, int bandrate, int flags) throws IOException {
        return open(path, bandrate, flags, null, null, null);
    }

    /**
     * 以原始模式打开串口并设置波特率; csize, parity, stopBits 为null时保持原始模式的设置.
     */
    static FileDescriptor open(String path, int bandrate, int flags, TermiosHelper.CSize csize,
                               TermiosHelper.Parity parity, TermiosHelper.StopBits stopBits) throws IOException {
        // A negative value marks a baud rate that has no termios speed flag.
        int speed = NativeFunctions.xGetSpeedFlag(bandrate);
        if (speed < 0) {
            throw new IOException("unsupported bandrate " + bandrate);
        }
        // the port is a node of the board, re-rooted like its pins
        int fd = NativeFunctions.open(BusyBox.boardPath(path), flags);
        if (fd < 0) {
            throw new IOException("open " + path + " failed, errno " + NativeFunctions.errno());
        }
        NativeFunctions.V0.Termios termios = new NativeFunctions.V0.Termios();
        if (NativeFunctions.tcgetattr(fd, termios) != 0) {
            // On each failure after open, errno is read before close so close cannot change it,
            // and the descriptor is closed rather than left open.
            int errno = NativeFunctions.errno();
            NativeFunctions.close(fd);
            throw new IOException("tcgetattr " + path + " failed, errno " + errno);
        }
        // Raw mode comes first, then the speeds, then the optional fields, so cfmakeraw does not
        // undo the overrides.
        NativeFunctions.cfmakeraw(termios);
        NativeFunctions.cfsetispeed(termios, speed);
        NativeFunctions.cfsetospeed(termios, speed);
        if (csize != null) {
            // Each override clears its whole field before setting new bits; CSize8 sets both CSIZE
            // bits, which is the Linux CS8 value.
            termios.c_cflag = (termios.c_cflag & ~TermiosHelper.CSIZE) | csize.flag;
        }
        if (parity != null) {
            // Event sets PARENB and clears PARODD, which termios reads as even parity.
            termios.c_cflag = (termios.c_cflag & ~(TermiosHelper.PARENB | TermiosHelper.PARODD)) | parity.flag;
        }
        if (stopBits != null) {
            // StopBits1 is 0, so CSTOPB is cleared and one stop bit is used.
            termios.c_cflag = (termios.c_cflag & ~TermiosHelper.CSTOPB) | stopBits.flag;
        }
        // TCSANOW applies the settings at once.
        if (NativeFunctions.tcsetattr(fd, NativeFunctions.Tcsetattr.TCSANOW, termios) != 0) {
            int errno = NativeFunctions.errno();
            NativeFunctions.close(fd);
            throw new IOException("tcsetattr " + path + " failed, errno " + errno);
        }
        // Discards input and output queued before the settings took effect.
        NativeFunctions.tcflush(fd, NativeFunctions.Tcflush.TCIOFLUSH);
        return NativeFunctions.xCreateCorrespondingFileDescriptorByFd(fd);
    }

    static void close(FileDescriptor fd) {
        NativeFunctions.close(NativeFunctions.xPeekFdFromCorrespondingFileDescriptor(fd));
    }

    static SerialPort.SelectResult select(FileDescriptor[] fdsForRead, FileDescriptor[] fdsForWrite,
                                          FileDescriptor[] fdsForErrOccurs, long timeout_seconds, long timeout_microseconds) {
        // Its three rows are read back as the fd numbers ready for reading, for writing and with
        // errors.
        int[][] ready = new int[3][];
        int ret = NativeFunctions.select(fdsOf(fdsForRead), fdsOf(fdsForWrite), fdsOf(fdsForErrOccurs),
                timeout_seconds, timeout_microseconds, ready);
        // Negative is Failed, zero is Timeout, and any positive count is Succeed.
        SerialPort.SelectResult.State state = ret < 0 ? SerialPort.SelectResult.State.Failed
                : ret == 0 ? SerialPort.SelectResult.State.Timeout : SerialPort.SelectResult.State.Succeed;
        return new Result(state, pick(fdsForRead, ready[0]), pick(fdsForWrite, ready[1]),
                pick(fdsForErrOccurs, ready[2]));
    }

    private static int[] fdsOf(FileDescriptor[] fds) {
        if (fds == null) {
            return null;
        }
        int[] result = new int[fds.length];
        for (int i = 0; i < fds.length; i++) {
            result[i] = NativeFunctions.xPeekFdFromCorrespondingFileDescriptor(fds[i]);
        }
        return result;
    }

    /**
     * The given descriptors whose numbers select reported ready, in their given order.
     */
    private static FileDescriptor[] pick(FileDescriptor[] fds, int[] readyFds) {
        // Returns an empty array instead of null, so Result can test lengths without null checks.
        if (fds == null || readyFds == null) {
            return new FileDescriptor[0];
        }
        // The array is sized by the ready count and n is capped there; the break adds each given
        // descriptor at most once.
        FileDescriptor[] result = new FileDescriptor[readyFds.length];
        int n = 0;
        // Given descriptors for fds 7 and 9 with ready {9}, the result holds only the one for 9.
        for (FileDescriptor fd : fds) {
            int value = NativeFunctions.xPeekFdFromCorrespondingFileDescriptor(fd);
            for (int ready : readyFds) {
                if (ready == value && n < result.length) {
                    result[n++] = fd;
                    break;
                }
            }
        }
        return java.util.Arrays.copyOf(result, n);
    }

    private static final class Result extends SerialPort.SelectResult {
        private final State state;
        private final FileDescriptor[] read, write, error;

        Result(State state, FileDescriptor[] read, FileDescriptor[] write, FileDescriptor[] error) {
            this.state = state;
            this.read = read;
            this.write = write;
            this.error = error;
        }

        @Override
        public State getState() {
            return state;
        }

        @Override
        public boolean isSomeFilesReadyForRead() {
            return read.length > 0;
        }

        @Override
        public boolean isSomeFilesReadyForWrite() {
            return write.length > 0;
        }

        @Override
        public boolean isSomeFilesErrorOccurrd() {
            return error.length > 0;
        }

        @Override
        public FileDescriptor[] getFdsReadyForRead() {
            // Returns copies, so callers cannot change what this Result holds.
            return read.clone();
        }

        @Override
        public FileDescriptor[] getFdsReadyForWrite() {
            return write.clone();
        }

        @Override
        public FileDescriptor[] getFdsErrorOccurred() {
            return error.clone();
        }
    }

    /**
     * termios 的 c_cflag 中字长, 校验与停止位的取值(Linux).
     */
    public static final class TermiosHelper {
        /**
         * Octal, as in the Linux termios headers.
         */
        static final int CSIZE = 0000060;
        static final int CSTOPB = 0000100;
        static final int PARENB = 0000400;
        static final int PARODD = 0001000;

        private TermiosHelper() {
        }

        public enum CSize {
            CSize8(0000060);

            final int flag;

            CSize(int flag) {
                this.flag = flag;
            }
        }

        public enum Parity {
            Event(PARENB);

            final int flag;

            Parity(int flag) {
                this.flag = flag;
            }
        }

        public enum StopBits {
            StopBits1(0);

            final int flag;

            StopBits(int flag) {
                this.flag = flag;
            }
        }
    }
}
