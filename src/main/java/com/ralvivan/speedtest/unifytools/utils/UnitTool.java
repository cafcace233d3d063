package com.ralvivan.speedtest.unifytools.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The screens' tools: the saved config, shell commands, the port probe and commands run on the
 * speed module over SSH.
 * <p>
 * Every host and port the screens name goes through {@link #routeHost} and {@link #routePort}: a
 * run may point them elsewhere with the system properties "unifytools.route.HOST" (another host)
 * and "unifytools.route.HOST:PORT" (another port); without them the code's own values are used.
 */
public class UnitTool {

    private static final String CONFIG_NAME = "YaXin";
    private static final int CONNECT_TIMEOUT = 10 * 1000;

    /**
     * The script the module runs its speed program from at boot; the system patch adds the file
     * system repair to it.
     */
    private static final String MODULE_AUTORUN = "/var/lib/bananapi/bpi-autorun.d/S82-senterspeed.sh";
    private static final String MODULE_UPLOAD_DIR = "/bpi-data/senter/senterspeed/";

    public static String getConfig(Context context, String key, String defValue) {
        SharedPreferences share = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        return share.getString(key, defValue);
    }

    public static void saveConfig(Context context, String key, String value) {
        SharedPreferences share = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        share.edit().putString(key, value).commit();
    }

    public static String routeHost(String host) {
        return System.getProperty("unifytools.route." + host, host);
    }

    public static int routePort(String host, int port) {
        return Integer.getInteger("unifytools.route." + host + ":" + port, port);
    }

    /**
     * Runs the command and returns all it printed, standard output then errors ("" if it can't
     * start). A host among its words is routed like any other.
     */
    public static String execShellStr(String cmd) {
        String[] words = cmd.trim().split("\\s+");
        for (int i = 0; i < words.length; i++) {
            words[i] = routeHost(words[i]);
        }
        try {
            Process process = Runtime.getRuntime().exec(words);
            String out = readAll(process.getInputStream());
            String err = readAll(process.getErrorStream());
            process.waitFor();
            return out + err;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return "";
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * Whether something listens on the port (a TCP connection is accepted).
     */
    public static boolean isPortUsing(String host, int port) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(routeHost(host), routePort(host, port)), CONNECT_TIMEOUT);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Runs one command on the host over SSH and returns its output and error output.
     *
     * @param privateKey key file to log in with besides the password, or ""
     * @param passphrase the key's passphrase, or ""
     */
    public static String sshShell(String host, String user, String password, int port, String privateKey,
                                  String passphrase, String cmd) throws JSchException, InterruptedException {
        JSch jsch = new JSch();
        if (privateKey != null && !"".equals(privateKey)) {
            jsch.addIdentity(privateKey, passphrase);
        }
        Session session = jsch.getSession(user, routeHost(host), routePort(host, port));
        session.setPassword(password);
        session.setConfig("StrictHostKeyChecking", "no");
        session.connect(CONNECT_TIMEOUT);
        try {
            ChannelExec channel = (ChannelExec) session.openChannel("exec");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            channel.setCommand(cmd);
            channel.setOutputStream(out);
            channel.setErrStream(out);
            channel.connect(CONNECT_TIMEOUT);
            // Ends when the command does, or when the host goes away (shutdown).
            while (!channel.isClosed() && session.isConnected()) {
                Thread.sleep(100);
            }
            channel.disconnect();
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            throw new JSchException(e.toString(), e);
        } finally {
            session.disconnect();
        }
    }

    /**
     * Switches the module's system to the boot files uploaded to its senterspeed folder: the
     * option script runs, script.bin and uImage go to the boot partition. Prints "OK" when all
     * went through.
     */
    public static String sshShell_sys_update(String host, String user, String password, int port, String privateKey,
                                             String passphrase) throws JSchException, InterruptedException {
        return sshShell(host, user, password, port, privateKey, passphrase,
                "sh " + MODULE_UPLOAD_DIR + "option.sh"
                        + " && cp " + MODULE_UPLOAD_DIR + "script.bin /boot/script.bin"
                        + " && cp " + MODULE_UPLOAD_DIR + "uImage /boot/uImage"
                        + " && sync && echo OK");
    }

    /**
     * The system patch: the module's autorun also checks and repairs its data partition at boot.
     */
    public static String sshShell_SystemCheckStep(String host, String user, String password, int port,
                                                  String privateKey, String passphrase)
            throws JSchException, InterruptedException {
        return sshShell(host, user, password, port, privateKey, passphrase,
                "echo 'e2fsck -y /dev/mmcblk0p2' >> " + MODULE_AUTORUN + " && sync");
    }

    /**
     * The phone's device id (its MEID or IMEI), or "" when it can't be read.
     */
    public static String getMEID(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String id = tm.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }
}
