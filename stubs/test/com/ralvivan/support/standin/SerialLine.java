package com.ralvivan.support.standin;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/**
 * Stand-in for a serial line and the device at its far end: Debian's socat joins two
 * pseudo-terminals; the code under test opens {@link #path} and a reader thread here answers
 * whatever arrives at the far end through {@link Device#answer}.
 */
public final class SerialLine implements Closeable {

    /**
     * The device on the far end: the bytes it sends back for bytes received, or null for none.
     */
    public interface Device {
        byte[] answer(byte[] received);
    }

    public final String path;
    private final Process socat;
    private final FileOutputStream farOut;

    public SerialLine(final Device device) throws IOException, InterruptedException {
        this(Files.createTempDirectory("serialline").resolve("near").toString(), device);
    }

    /**
     * @param nearPath where the code's end of the line appears, e.g. a board's /dev/ttyHSL1
     */
    public SerialLine(String nearPath, final Device device) throws IOException, InterruptedException {
        Path near = Path.of(nearPath);
        Path far = Files.createTempDirectory("serialline").resolve("far");
        Files.deleteIfExists(near);
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + near, "pty,raw,echo=0,link=" + far)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; i < 500 && !(Files.exists(near) && Files.exists(far)); i++) {
            Thread.sleep(10);
        }
        path = near.toString();
        final FileInputStream farIn = new FileInputStream(far.toFile());
        farOut = new FileOutputStream(far.toFile());
        Thread reader = new Thread("SerialLine far end") {
            @Override
            public void run() {
                byte[] buffer = new byte[256];
                try {
                    int n;
                    // ends when socat goes away and the terminal hangs up
                    while ((n = farIn.read(buffer)) > 0) {
                        byte[] reply = device.answer(Arrays.copyOf(buffer, n));
                        if (reply != null) send(reply);
                    }
                } catch (IOException ignored) {
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Bytes the device sends on its own.
     */
    public synchronized void send(byte[] bytes) throws IOException {
        farOut.write(bytes);
    }

    @Override
    public void close() {
        socat.destroy();
        try {
            socat.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
