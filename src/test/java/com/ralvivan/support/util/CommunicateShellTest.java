/*
 * Checks that the shell runners in both packages finish a command whose error output, 200000 bytes
 * written before "done", exceeds what a pipe holds. The 30 second timeout turns a runner that
 * stops draining error output, and so hangs, into a failure.
 */
package com.ralvivan.support.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

public class CommunicateShellTest {
    /** More error output than a pipe holds, written before the standard output. */
    private static final String LOUD = "head -c 200000 /dev/zero | tr '\\0' e >&2; echo done";

    @Test(timeout = 30000)
    public void aCommandWithMuchErrorOutputEnds() {
        // Output lines come first and error lines after. tr writes no newline, so the 200000 'e'
        // characters arrive as one line.
        List<String> lines = CommunicateShell.postShellCommAsShell(LOUD, null);
        assertEquals("done", lines.get(0));
        assertEquals(200000, lines.get(1).length());
        assertEquals("done", com.ralvivan.speedtestsdk.Tool.CommunicateShell.postShellComm(LOUD, null).get(0));
        assertEquals("done", com.ralvivan.speedtestsdk.Tool.CommunicateShell.postShellComm(LOUD));
        // execShellStr returns output then error output, each ending in a newline.
        assertEquals("done\n" + "e".repeat(200000) + "\n",
                com.ralvivan.speedtestsdk.Tool.ConstTool.execShellStr(LOUD));
    }
}
