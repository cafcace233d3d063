package com.ralvivan.support.newonu;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The telnet side shared by the ONU stand-ins: a command line on a loopback TCP port that prints
 * its prompt, takes one command per line and writes each answer followed by the prompt again.
 */
public abstract class OnuShellStandIn implements AutoCloseable {
    private final String prompt;
    private final ServerSocket server;

    protected OnuShellStandIn(String prompt) throws IOException {
        this.prompt = prompt;
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    }

    /**
     * Starts answering; a subclass calls it once its state is set up.
     */
    protected final void start() {
        Thread t = new Thread(this::serve, getClass().getSimpleName());
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                OutputStream out = s.getOutputStream();
                out.write(prompt.getBytes(StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    String shown = session(line.trim());
                    if (shown != null) out.write(shown.getBytes(StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                // connection closed; wait for the next one
            }
        }
    }

    /**
     * What the command line shows for one line: the ONU's output, then the prompt again; null for a
     * line the shell lets pass without a prompt. The Bluetooth box stand-in relays it as well.
     */
    public final String session(String line) {
        String reply = answer(line);
        return reply == null ? null : reply + "\r\n" + prompt;
    }

    /**
     * The ONU's output for one command line; null for a line the shell lets pass without a prompt.
     */
    public abstract String answer(String line);

    @Override
    public void close() throws IOException {
        server.close();
    }
}
