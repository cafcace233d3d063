/*
 * Serves a loopback SSH and FTP host over one temp folder. Its small command interpreter imitates
 * shell commands only as far as the cases here.
 */
package com.ralvivan.speedtest.unifytools.standin;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the speed module's Linux host (192.168.2.201 by the code): an SSH server (sshd-core)
 * and an FTP server (ftpserver-core) on loopback over one folder that is the module's file system.
 * The FTP users' home is the module's /bpi-data/senter. The SSH server runs the commands the app
 * sends with a small shell over that folder (its users are those the screens log in with, a user
 * taking any of the passwords the screens give it): cat, cp, rm, echo (with > and >>), sh FILE, chmod,
 * chown, sync, shutdown, and "bpi-network -S version", which reports the version the module
 * holds in /etc/bpi-version. start() routes the module's address and ports here (UnitTool's
 * "unifytools.route." system properties).
 */
public class ModuleHostStandIn {

    public static final String MODULE_IP = "192.168.2.201";
    public static final String VERSION_FILE = "/etc/bpi-version";
    public static final String FTP_HOME = "/bpi-data/senter";

    private final File root;
    private final Map<String, Set<String>> sshAccounts;
    private final Map<String, Set<String>> ftpAccounts;
    private SshServer sshd;
    private FtpServer ftpd;
    private volatile boolean shutdown;

    /**
     * @param root        the module's file system
     * @param sshAccounts user to passwords for SSH
     * @param ftpAccounts user to passwords for FTP
     */
    public ModuleHostStandIn(File root, Map<String, Set<String>> sshAccounts, Map<String, Set<String>> ftpAccounts) {
        this.root = root;
        this.sshAccounts = sshAccounts;
        this.ftpAccounts = ftpAccounts;
    }

    public File file(String modulePath) {
        return new File(root, modulePath.startsWith("/") ? modulePath : "root/" + modulePath);
    }

    /** Whether "shutdown" has been run. */
    public boolean isShutdown() {
        return shutdown;
    }

    public void start() throws Exception {
        file(FTP_HOME).mkdirs();
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(root, ".hostkey").toPath()));
        sshd.setPasswordAuthenticator((user, password, session) -> sshAccounts.getOrDefault(user, Set.of()).contains(password));
        sshd.setCommandFactory((channel, command) -> new ShellCommand(command));
        sshd.start();

        int ftpPort = freePort();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(ftpPort);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        data.setPassiveExternalAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        listener.setIdleTimeout(30);
        factory.addListener("default", listener.createListener());
        PropertiesUserManagerFactory userFactory = new PropertiesUserManagerFactory();
        userFactory.setPasswordEncryptor(new PasswordEncryptor() {
            @Override
            public String encrypt(String password) {
                return password;
            }

            @Override
            public boolean matches(String password, String stored) {
                return Arrays.asList(stored.split("\n")).contains(password);
            }
        });
        UserManager users = userFactory.createUserManager();
        for (Map.Entry<String, Set<String>> account : ftpAccounts.entrySet()) {
            BaseUser user = new BaseUser();
            user.setName(account.getKey());
            user.setPassword(String.join("\n", account.getValue()));
            user.setHomeDirectory(file(FTP_HOME).getAbsolutePath());
            user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
            users.save(user);
        }
        factory.setUserManager(users);
        ftpd = factory.createServer();
        ftpd.start();

        System.setProperty("unifytools.route." + MODULE_IP, "127.0.0.1");
        System.setProperty("unifytools.route." + MODULE_IP + ":22", String.valueOf(sshd.getPort()));
        System.setProperty("unifytools.route." + MODULE_IP + ":21", String.valueOf(ftpPort));
    }

    public void stop() throws IOException {
        if (ftpd != null) {
            ftpd.stop();
        }
        if (sshd != null) {
            sshd.stop(true);
        }
    }

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static final Pattern WORD = Pattern.compile("'([^']*)'|\"([^\"]*)\"|(\\S+)");

    /**
     * Runs a command line: parts joined by "&&" stop at the first failure, lines and ";" do not.
     *
     * @return the exit status of the last part run
     */
    int run(String line, StringBuilder out, StringBuilder err) throws IOException {
        int status = 0;
        // Splits on newlines and ";" before quotes are matched, so a ";" inside quotes also splits
        // the command, which sh would not do.
        for (String statement : line.split("[\n;]")) {
            for (String part : statement.split("&&")) {
                List<String> words = new ArrayList<>();
                Matcher m = WORD.matcher(part);
                while (m.find()) {
                    words.add(m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3));
                }
                if (words.isEmpty() || words.get(0).startsWith("#")) {
                    continue;
                }
                status = runOne(words, out, err);
                if (status != 0) {
                    break;
                }
            }
        }
        return status;
    }

    private int runOne(List<String> w, StringBuilder out, StringBuilder err) throws IOException {
        String cmd = w.get(0);
        List<String> args = w.subList(1, w.size());
        switch (cmd) {
            case "bpi-network":
                if (args.equals(List.of("-S", "version"))) {
                    if (!file(VERSION_FILE).isFile()) {
                        err.append("bpi-network: ").append(VERSION_FILE).append(": No such file or directory\n");
                        return 1;
                    }
                    out.append("Version: Debian release ").append(read(VERSION_FILE).trim()).append('\n');
                    return 0;
                }
                break;
            case "cat":
                for (String a : args) {
                    if (!file(a).isFile()) {
                        err.append("cat: ").append(a).append(": No such file or directory\n");
                        return 1;
                    }
                    out.append(read(a));
                }
                return 0;
            case "cp": {
                File from = file(args.get(0));
                File to = file(args.get(1));
                if (!from.isFile()) {
                    err.append("cp: cannot stat '").append(args.get(0)).append("': No such file or directory\n");
                    return 1;
                }
                if (to.isDirectory()) {
                    to = new File(to, from.getName());
                }
                to.getParentFile().mkdirs();
                Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
                return 0;
            }
            case "rm":
                for (String a : args) {
                    // Flags such as -f are only skipped, so a missing file still fails with status
                    // 1, unlike rm -f, which succeeds silently.
                    if (!a.startsWith("-") && !file(a).delete()) {
                        err.append("rm: cannot remove '").append(a).append("': No such file or directory\n");
                        return 1;
                    }
                }
                return 0;
            case "echo": {
                // A redirect is found only as a separate word: "echo a>f" prints "a>f" here, while
                // sh would write "a" to f.
                int redirect = Math.max(args.indexOf(">"), args.indexOf(">>"));
                if (redirect < 0) {
                    out.append(String.join(" ", args)).append('\n');
                    return 0;
                }
                File target = file(args.get(redirect + 1));
                target.getParentFile().mkdirs();
                byte[] text = (String.join(" ", args.subList(0, redirect)) + "\n").getBytes(StandardCharsets.UTF_8);
                if (">>".equals(args.get(redirect))) {
                    Files.write(target.toPath(), text, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                } else {
                    Files.write(target.toPath(), text);
                }
                return 0;
            }
            case "sh":
                if (!file(args.get(0)).isFile()) {
                    err.append("sh: ").append(args.get(0)).append(": No such file or directory\n");
                    return 2;
                }
                return run(read(args.get(0)), out, err);
            case "chmod":
            case "chown": {
                // chown only checks that the path exists and changes no owner. chmod acts only on
                // modes containing "+x" and ignores all others, unlike the real commands.
                String path = args.get(args.size() - 1);
                if (!file(path).exists()) {
                    err.append(cmd).append(": cannot access '").append(path).append("': No such file or directory\n");
                    return 1;
                }
                if ("chmod".equals(cmd) && args.get(0).contains("+x")) {
                    file(path).setExecutable(true);
                }
                return 0;
            }
            case "sync":
                return 0;
            case "shutdown":
                // Only sets a flag; the SSH and FTP servers keep running.
                shutdown = true;
                return 0;
            default:
        }
        err.append("sh: ").append(cmd).append(": not found\n");
        return 127;
    }

    private String read(String modulePath) throws IOException {
        return new String(Files.readAllBytes(file(modulePath).toPath()), StandardCharsets.UTF_8);
    }

    /** One SSH "exec" request, run by the shell above. */
    private class ShellCommand implements Command {
        private final String line;
        private OutputStream out;
        private OutputStream err;
        private ExitCallback exit;

        ShellCommand(String line) {
            this.line = line;
        }

        @Override
        public void start(ChannelSession channel, Environment env) throws IOException {
            StringBuilder o = new StringBuilder();
            StringBuilder e = new StringBuilder();
            int status;
            try {
                status = run(line, o, e);
            } catch (RuntimeException | IOException ex) {
                e.append(ex).append('\n');
                status = 1;
            }
            out.write(o.toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
            err.write(e.toString().getBytes(StandardCharsets.UTF_8));
            err.flush();
            exit.onExit(status);
        }

        @Override
        public void destroy(ChannelSession channel) {
        }

        @Override
        public void setInputStream(InputStream in) {
        }

        @Override
        public void setOutputStream(OutputStream out) {
            this.out = out;
        }

        @Override
        public void setErrorStream(OutputStream err) {
            this.err = err;
        }

        @Override
        public void setExitCallback(ExitCallback callback) {
            this.exit = callback;
        }
    }

    /** The accounts the app's screens log in with: user, password, user, password... */
    public static Map<String, Set<String>> accounts(String... userPassword) {
        Map<String, Set<String>> map = new HashMap<>();
        for (int i = 0; i < userPassword.length; i += 2) {
            map.computeIfAbsent(userPassword[i], u -> new TreeSet<>()).add(userPassword[i + 1]);
        }
        return map;
    }
}
