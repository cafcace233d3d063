/*
 * Runs a triggered scan through StBarcodeScannerBase against a BarcodeScannerModule. The module is
 * wired to a SerialLine and to the power and trigger files of a board tree built by BoardRoot. The
 * code it presents must reach the listener after init and trigScan. stopScan and uninit must then
 * leave the scanner uninitialised.
 */
package com.ralvivan.support.barcode;

import com.ralvivan.support.openapi.StBarcodeScanner;
import com.ralvivan.support.standin.BarcodeScannerModule;
import com.ralvivan.support.standin.BoardRoot;
import com.ralvivan.support.standin.SerialLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Path;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StBarcodeScannerBaseTest {

    @Test(timeout = 60000)
    public void aTriggeredScanDeliversTheCodeToTheListener() throws Exception {
        // ST327 (label ST-4): an SE955 scanner on /dev/ttyHSL1
        String se955 = "/sys/devices/soc.0/scan_se955.69";
        // Builds the board file tree for the label, including the scanner's sysfs directory.
        Path root = BoardRoot.of("ST-4", se955);
        // The line's own callback answers nothing. substring(1) drops the leading slash, because
        // Path.resolve of an absolute path would ignore root.
        try (SerialLine line = new SerialLine(root.resolve("dev/ttyHSL1").toString(), received -> null);
             BarcodeScannerModule module = new BarcodeScannerModule(line,
                     root.resolve(se955.substring(1) + "/power_status"), root.resolve(se955.substring(1) + "/start_scan"))) {
            // The unknown model is asked for its interface as
            // StBarcodeScanner.BarcodeScannerModelUnknown.
            StBarcodeScanner.BarcodeScannerModelUnknown scanner = StBarcodeScannerBase
                    .getInstance(StBarcodeScanner.BarcodeScannerModel.BarcodeScannerModelUnknown)
                    .getBarcodeScannerInterfaceAs(StBarcodeScanner.BarcodeScannerModelUnknown.class);
            final LinkedBlockingQueue<String> codes = new LinkedBlockingQueue<>();
            // Bytes become text with the default charset, which is enough for this all-digit code.
            scanner.setBsmUnknownOnNewBarcodeScannedListener(barcode -> codes.add(new String(barcode.getBarcodeAsBytes())));
            assertTrue(scanner.init());
            // The code is placed before the trigger, so it is ready when trigScan asks for it.
            module.present("6901234567892");
            assertTrue(scanner.trigScan());
            // poll returns null after 10 s, which would fail the comparison.
            assertEquals("6901234567892", codes.poll(10, TimeUnit.SECONDS));
            assertTrue(scanner.stopScan());
            scanner.uninit();
            assertFalse(scanner.isInited());
        }
    }
}
