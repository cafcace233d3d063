/*
 * Drives the log-fetch screen from the launcher: it waits for the module's file list, taps the
 * fetch button, and checks the files left on the module host and in the board's local log folder.
 * Two more cases point the module's FTP or SSH port at a local port that was just closed. They
 * then expect the FTP failure text, or a prompt that ends the screen. Each case polls through
 * Screens.until, which idles the main looper between checks so posted UI updates can land.
 */
package com.ralvivan.speedtest.unifytools.activities;

import static com.ralvivan.speedtest.unifytools.activities.Screens.prompt;
import static com.ralvivan.speedtest.unifytools.activities.Screens.text;
import static com.ralvivan.speedtest.unifytools.activities.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvivan.speedtest.unifytools.R;
import com.ralvivan.speedtest.unifytools.standin.ModuleHostStandIn;
import com.ralvivan.speedtest.unifytools.standin.PdaStandIn;
import com.ralvivan.support.util.BusyBox;
import com.ralvivan.support.netmanage.localsocketlib.ShadowLocalSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalSocket.class)
public class P2plusSpeedLogGetActivityTest {
    /**
     * A JUnit rule field, so each test method gets a new pda; its host field maps module-side
     * paths to local files.
     */
    @Rule
    public final PdaStandIn pda = new PdaStandIn();

    @Test
    public void listsTheModuleFilesAndFetchesItsLogs() throws Exception {
        P2plusSpeedLogGetActivity logs = Screens.open(R.id.btn_loggget, P2plusSpeedLogGetActivity.class);
        // The filename view has to show the module's log path within 20 seconds of the screen
        // opening.
        until(20, "file list", () -> text(logs, R.id.speed_logget_filename).contains("/senterspeed/log.txt"));

        logs.findViewById(R.id.speed_logget_button).performClick();
        until(20, "logs", () -> text(logs, R.id.speed_logget_state).startsWith("日志提取成功"));
        assertTrue(pda.host.file("/bpi-data/senter/senterspeed/logtmp.txt").isFile());
        // TreeMap keeps the keys sorted, so toString gives a fixed order to compare with. Each
        // name keeps only what follows its last underscore, because the .*_ match is greedy:
        // a_b_speedlog.txt becomes speedlog.txt.
        TreeMap<String, String> local = new TreeMap<>();
        for (File f : new File(BusyBox.boardPath("/sdcard/senterspeedlog/")).listFiles()) {
            local.put(f.getName().replaceFirst(".*_", ""), new String(Files.readAllBytes(f.toPath())));
        }
        assertEquals("{speedlog.txt=speed program log\n, speedlogtmp.txt=speed module log\n}", local.toString());
    }

    @Test
    public void ftpClosedAfterTheListEndsInAFailedPull() throws Exception {
        P2plusSpeedLogGetActivity logs = Screens.open(R.id.btn_loggget, P2plusSpeedLogGetActivity.class);
        until(20, "file list", () -> text(logs, R.id.speed_logget_filename).contains("/senterspeed/log.txt"));
        // Binding port 0 takes a free port, and leaving the try closes it, so nothing listens on
        // the port the route property now names; the FTP failure text is the expected outcome.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("unifytools.route." + ModuleHostStandIn.MODULE_IP + ":21", String.valueOf(closed.getLocalPort()));
        }
        logs.findViewById(R.id.speed_logget_button).performClick();
        until(20, "failure", () -> text(logs, R.id.speed_logget_state).equals("FTP登录失败，日志提取失败!"));
    }

    @Test
    public void closedSshPortEndsInPromptThatCloses() throws Exception {
        // The SSH route is set before the screen opens, because the expected prompt appears during
        // start-up with no button tap.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("unifytools.route." + ModuleHostStandIn.MODULE_IP + ":22", String.valueOf(closed.getLocalPort()));
        }
        P2plusSpeedLogGetActivity logs = Screens.open(R.id.btn_loggget, P2plusSpeedLogGetActivity.class);
        until(20, "prompt", () -> !prompt().isEmpty());
        assertEquals("22端口没有启动-->可能是系统问题....", prompt());
        // Confirming the prompt must finish the activity at once, with no further looper idling.
        Screens.ok();
        assertTrue(logs.isFinishing());
    }
}
