/*
 * Drives PhoneProtocolHelper over a SerialLine that serves the telephone device path under the
 * board root. In the first test a PhoneModule answers commands, records every frame it gets and
 * can raise ring events, which reach the registered listener. The test then compares the exact
 * frame sequence. In the second test nothing answers, so a command times out while a background
 * thread moves the Robolectric clock. After uninitPhone a command is refused with
 * IllegalStateException.
 */
package com.ralvivan.support.phone;

import com.ralvivan.support.standin.BoardRoot;
import com.ralvivan.support.standin.PhoneModule;
import com.ralvivan.support.standin.SerialLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class PhoneProtocolHelperTest {

    // ST327 (label ST-4): the telephone module is on /dev/ttyHSL1
    private static String telephonePort() throws Exception {
        // Resolved under the board root for the "ST-4" label, so the helper's device path and the
        // SerialLine meet at the same file.
        return BoardRoot.of("ST-4").resolve("dev/ttyHSL1").toString();
    }

    @Test(timeout = 60000)
    public void hookDialModeAndRingGoThroughTheModule() throws Exception {
        PhoneModule module = new PhoneModule();
        try (SerialLine line = new SerialLine(telephonePort(), module)) {
            // Attached after the line exists, so that ring(true) and ring(false) can write ring
            // notifications back over it.
            module.attach(line);
            PhoneProtocolHelper phone = PhoneProtocolHelper.getInitialization();
            assertTrue(phone.initPhone0());
            // Ring callbacks arrive on another thread, so they are queued and polled with a 5
            // second limit instead of read from a plain field.
            final LinkedBlockingQueue<Integer> rings = new LinkedBlockingQueue<>();
            phone.setWite4RingingListener(new RingReceived() {
                @Override
                public void OnRingReceive(int state) {
                    rings.add(state);
                }
            });
            assertTrue(phone.setPhoneMode());
            assertTrue(phone.setOffHook());
            phone.sendDial1();
            phone.sendDial0();
            phone.sendDialStar();
            phone.sendDialPound();
            assertTrue(phone.setOnHook());
            module.ring(true);
            // ring(true) reaches the listener as 1 and ring(false) as 0.
            assertEquals(Integer.valueOf(1), rings.poll(5, TimeUnit.SECONDS));
            module.ring(false);
            assertEquals(Integer.valueOf(0), rings.poll(5, TimeUnit.SECONDS));
            phone.sendRingingHookAck();
            assertTrue(phone.setDisconnPhoneMode());
            phone.uninitPhone();
            // The whole sequence is compared as one space-separated string, so a missing, extra or
            // reordered frame fails the test.
            assertEquals("DACA DBCB EF31 EF30 EF2A EF23 DCCC DEAE DFCF", module.received());
        }
    }

    @Test(timeout = 60000)
    public void commandsFailWithoutAnAnswerOrAfterUninit() throws Exception {
        // the reply wait reads SystemClock, which under Robolectric moves only when told to
        Thread clock = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        // A handler that returns null sends no reply to any command.
        try (SerialLine line = new SerialLine(telephonePort(), received -> null)) {
            PhoneProtocolHelper phone = PhoneProtocolHelper.getInitialization();
            // The return value is not checked, since nothing will answer.
            phone.initPhone0();
            clock.start();
            try {
                phone.setOffHook();
                fail();
            } catch (TimeoutException expected) {
            } finally {
                // Interrupting in finally stops the clock thread whether the timeout came or
                // fail() threw.
                clock.interrupt();
            }
            phone.uninitPhone();
            try {
                // After uninitPhone the command throws IllegalStateException at once, without
                // waiting, so no clock thread is needed here.
                phone.setOnHook();
                fail();
            } catch (IllegalStateException expected) {
            }
        }
    }
}
