/*
 * Prepares the board for ONU tests and brings the helper up and down. use lays out the board
 * through TestBoard, wraps the shell agent so that its PATH puts the copied busybox first, and
 * publishes the ONU's telnet host and port as system properties. start powers, connects and
 * initialises the helper, throwing an AssertionError at the first step that fails. stop destroys
 * the helper, powers off and closes the ONU.
 */
package com.ralvivan.support.openapi.onu;

import com.ralvivan.support.porting.TestBoard;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * The PDA board the ONU tests run on (product ST-P008), with the ONU's command line at the given
 * loopback port.
 */
public final class PdaOnuBoard {
    private PdaOnuBoard() {
    }

    /**
     * Run before start: the telnet host and port set here are what the helper's channel connects
     * to. ONUHelperTest switches ONUs by changing only the port property.
     */
    public static void use(int onuPort) throws Exception {
        TestBoard.use("ST-P008");
        TestBoard.node("/data2/onu_sys").mkdirs();
        // The board's busybox stand-in goes first on the shell agent's PATH.
        File bin = TestBoard.node("/system/bin");
        // TestBoard.use has just copied senteragent into place. Next it is renamed to
        // senteragent.board and replaced by a script that puts its own directory first on PATH,
        // then execs the renamed agent with every argument, so the busybox copied here is found
        // first.
        Files.copy(Paths.get("stubs/test/system/bin/busybox"), new File(bin, "busybox").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.move(new File(bin, "senteragent").toPath(), new File(bin, "senteragent.board").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.write(new File(bin, "senteragent").toPath(), ("#!/bin/sh\nPATH=\"$(dirname \"$0\"):$PATH\"; export PATH\n"
                + "exec \"$(dirname \"$0\")/senteragent.board\" \"$@\"\n").getBytes(StandardCharsets.UTF_8));
        new File(bin, "busybox").setExecutable(true);
        new File(bin, "senteragent").setExecutable(true);
        System.setProperty("onu.telnet.host", "127.0.0.1");
        System.setProperty("onu.telnet.port", String.valueOf(onuPort));
    }

    public static ONUHelper start(OnuConst.PonType ponType) {
        ONUHelper h = ONUHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        // The || short-circuits, so once a step fails the later steps are not attempted.
        if (!h.powerOn() || !h.createChannel() || h.init(ponType) != OnuConst.ErrorNO.SUCCESS) throw new AssertionError("ONU start");
        return h;
    }

    public static void stop(ONUHelper helper, AutoCloseable onu) throws Exception {
        helper.destroy();
        helper.powerOff();
        onu.close();
    }
}
