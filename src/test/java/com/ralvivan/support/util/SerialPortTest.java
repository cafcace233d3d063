/*
 * Opens a port through SerialPort against a SerialLine whose handler echoes each write back. The
 * test reads the speed back through tcgetattr, waits on select before and after writing, reads the
 * echo, then closes. Robolectric is used so the native library is loaded by the same class loader
 * in every test. The second test expects an IOException for a path that does not exist.
 */
package com.ralvivan.support.util;

import com.ralvivan.support.standin.BoardRoot;
import com.ralvivan.support.standin.SerialLine;
import com.ralvivan.support.util.SerialPortImpl.TermiosHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// Robolectric, so the native library is always loaded by the same (sandbox) class loader
@RunWith(RobolectricTestRunner.class)
public class SerialPortTest {

    @Test(timeout = 20000)
    public void anOpenedPortIsSetWrittenWaitedOnAndRead() throws Exception {
        // the port is opened under the board root, which other tests in this JVM may have set
        try (SerialLine line = new SerialLine(BoardRoot.of("ST-4").resolve("dev/ttyS9").toString(), received -> received)) {
            // "/dev/ttyS9" resolves under the board root to the path the SerialLine serves. The
            // settings are 9600 baud, 8 data bits, Event parity and 1 stop bit.
            FileDescriptor fd = SerialPort.open(SerialPort.Attribution.newInstanceOf("/dev/ttyS9", 9600, 0602,
                    TermiosHelper.CSize.CSize8, TermiosHelper.Parity.Event, TermiosHelper.StopBits.StopBits1));
            SerialPort.NativeFunctions.V0.Termios termios = new SerialPort.NativeFunctions.V0.Termios();
            // tcgetattr takes the raw descriptor number, not the FileDescriptor object.
            int fdNumber = SerialPort.NativeFunctions.xPeekFdFromCorrespondingFileDescriptor(fd);
            assertEquals(0, SerialPort.NativeFunctions.tcgetattr(fdNumber, termios));
            // cfgetospeed returns a speed code, and xGetSpeedRate turns it back into 9600.
            assertEquals(9600, SerialPort.NativeFunctions.xGetSpeedRate(SerialPort.NativeFunctions.cfgetospeed(termios)));

            // Nothing has been written yet, so select waits the full 100 ms and returns false.
            assertFalse(SerialPort.selectForReading(fd, 100));
            new FileOutputStream(fd).write("ping".getBytes());
            assertTrue(SerialPort.selectForReading(fd, 5000));
            // select can return as soon as the first echoed byte arrives; the pause lets all four
            // arrive before the single read.
            Thread.sleep(50);
            byte[] buffer = new byte[4];
            assertEquals(4, new FileInputStream(fd).read(buffer));
            assertArrayEquals("ping".getBytes(), buffer);

            SerialPort.close(fd);
            // After close, this overload, which takes the timeout first, returns null instead of a
            // boolean.
            assertNull(SerialPort.selectForReading(100, fd));
        }
    }

    @Test(expected = IOException.class)
    public void aMissingPortCannotBeOpened() throws Exception {
        // The path does not exist, so open throws instead of returning a descriptor.
        SerialPort.open("/nonexistent/ttyS9", 115200);
    }
}
