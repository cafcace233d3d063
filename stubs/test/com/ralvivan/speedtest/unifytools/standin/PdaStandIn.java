package com.ralvivan.speedtest.unifytools.standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.ralvivan.speedtestsdk.Connections.impl.TcpSocketServer;
import com.ralvivan.speedtestsdk.newComunication.impl.BTChannel;
import com.ralvivan.speedtestsdk.standin.BoxPeer;
import com.ralvivan.speedtestsdk.standin.ModulePeer;
import com.ralvivan.support.netmanage.bean.InnerPPPoEAccount;
import com.ralvivan.support.netmanage.localsocketlib.EthernetDaemonStub;
import com.ralvivan.support.openapi.StModuleManager;
import com.ralvivan.support.porting.TestBoard;
import com.ralvivan.support.util.BusyBox;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the handheld the app runs on, as one device (under Robolectric, with
 * ShadowLocalSocket): the ST327V4 board (pt.label ST-P008, its nodes under board.root) with its
 * Ethernet daemon, its battery and phone IMEI, the Bluetooth box whose function number says the
 * gigabit (Q) module is fitted, and that module: on each power-up it connects to the PDA's port
 * 15566 and reports itself (ModulePeer), and its Linux host answers ping, SSH and FTP
 * (ModuleHostStandIn) with the accounts the screens use. The update server runs beside it.
 * A test takes it as a rule (started before each test, stopped after).
 */
public class PdaStandIn extends ExternalResource {

    public static final String IMEI = "860000000000001";
    private static final String MODULE_POWER = "/sys/devices/soc/soc:xt_dev/xt_out_5v_en";
    private static final int MODULE_PORT = 15566;

    public final ModulePeer.Module module = new ModulePeer.Module(3);
    /** The module's file system and the update server's files. */
    public File moduleFiles;
    public File updateFiles;
    public ModuleHostStandIn host;
    public UpdateServerStandIn updateServer;
    private BoxPeer box;
    private EthernetDaemonStub daemon;
    private volatile boolean running;

    @Override
    protected void before() throws Throwable {
        start();
    }

    @Override
    protected void after() {
        try {
            stop();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void start() throws Exception {
        moduleFiles = Files.createTempDirectory("speedmodule").toFile();
        write(moduleFiles, ModuleHostStandIn.VERSION_FILE, "2.6\n");
        write(moduleFiles, "/tmp/log.txt", "speed module log\n");
        write(moduleFiles, "/bpi-data/senter/senterspeed/senterspeed.sh", "#!/bin/sh\n");
        write(moduleFiles, "/bpi-data/senter/senterspeed/log.txt", "speed program log\n");
        write(moduleFiles, "/var/lib/bananapi/bpi-autorun.d/S82-senterspeed.sh", "/bpi-data/senter/senterspeed/senterspeed.sh &\n");
        updateFiles = Files.createTempDirectory("speedupdates").toFile();
        write(updateFiles, "senterspeed.sh", "#!/bin/sh\n./speedtest &\n");
        write(updateFiles, "speedtest", "speed program 3.0\n");
        Map<String, Set<String>> ssh = ModuleHostStandIn.accounts("root", "bananapi", "root", "SSH_PASSWORD",
                "root", "<SSH_PASSWORD>");
        Map<String, Set<String>> ftp = ModuleHostStandIn.accounts("senter", "senter", "ftpuser", "FTP_PASSWORD",
                "ftpuser", "<FTP_PASSWORD>");
        host = new ModuleHostStandIn(moduleFiles, ssh, ftp);
        updateServer = new UpdateServerStandIn(updateFiles, "3.0", "310000");
        TestBoard.use("ST-P008");
        // the board's nodes outlive a test class in its fork: the device starts with the module off
        BusyBox.echo("0", MODULE_POWER);
        daemon = new EthernetDaemonStub(null, new InnerPPPoEAccount("bob", "pw1"));
        // Forks run side by side and the module's port is fixed: each PDA takes its own loopback address.
        Random random = new Random();
        TcpSocketServer.host = "127.0." + (1 + random.nextInt(254)) + "." + (2 + random.nextInt(253));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        battery(80);

        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        ShadowBluetoothSocket shadow = shadowOf(socket);
        box = new BoxPeer(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
        box.functionsCode = 1L << StModuleManager.IStModuleManager.STModuleType.Q.ordinal();
        box.start();
        socket.connect();
        BTChannel.createBtSocketChannel(socket, () -> { });

        host.start();
        updateServer.start();
        running = true;
        Thread moduleThread = new Thread(this::moduleRuns, "speed module");
        moduleThread.setDaemon(true);
        moduleThread.start();
    }

    /** The battery now at that level (the sticky broadcast). */
    public static void battery(int level) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level));
    }

    /** Takes the gigabit module out: the box's function number loses the Q bit. */
    public void removeModule() {
        box.functionsCode = 0;
    }

    /** Whether the module has power now. */
    public boolean modulePowered() {
        File node = new File(BusyBox.boardPath(MODULE_POWER));
        try {
            return node.isFile() && "1".equals(new String(Files.readAllBytes(node.toPath()), StandardCharsets.UTF_8).trim());
        } catch (IOException e) {
            return false;
        }
    }

    /** Boots once per power-up: connects in, reports itself and answers until the link closes. */
    private void moduleRuns() {
        boolean booted = false;
        while (running) {
            if (!modulePowered()) {
                booted = false;
            } else if (!booted) {
                try (Socket s = new Socket(TcpSocketServer.host, MODULE_PORT)) {
                    booted = true;
                    ModulePeer peer = new ModulePeer(s.getInputStream(), s.getOutputStream(), module);
                    peer.send(module.propertyFrame());
                    byte[] demand = module.upgradeDemandFrame();
                    if (demand != null) {
                        peer.send(demand);
                    }
                    peer.run();
                } catch (IOException e) {
                    // the PDA does not listen yet
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void stop() throws Exception {
        running = false;
        updateServer.stop();
        host.stop();
        BTChannel.stopRveThread();
        BTChannel.disconnectBlueTooth();
        daemon.stop();
        TestBoard.release();
    }

    public static void write(File root, String path, String text) throws IOException {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
