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
 * Stand-in for an ONU's command line, reached over TCP on loopback like its telnet session: it
 * prints the prompt, takes one command per line and writes the subclass's answer followed by the
 * prompt. The ONU families' stand-ins extend it.
 */
public abstract class OnuStandIn implements AutoCloseable {
    private final String prompt;
    private final ServerSocket server;

    protected OnuStandIn(String prompt) throws IOException {
        this.prompt = prompt;
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    }

    /**
     * Starts serving; called at the end of the subclass's constructor, once its state is set.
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
                    String answer = line.trim().isEmpty() ? "" : answer(line.trim()) + "\r\n";
                    out.write((answer + prompt).getBytes(StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                // connection closed; wait for the next one
            }
        }
    }

    /**
     * The ONU's output for one command line.
     */
    public abstract String answer(String line);

    @Override
    public void close() throws IOException {
        server.close();
    }
}
