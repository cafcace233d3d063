package com.ralvivan.support.standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for a pin-triggered barcode scanner: it watches its power and trigger nodes on the
 * board and, while powered, sends the label put in front of it down its serial line each time
 * the trigger goes from off to on.
 */
public final class BarcodeScannerModule implements AutoCloseable {
    private final Thread watcher;
    private volatile String label;

    public BarcodeScannerModule(final SerialLine line, final Path powerNode, final Path triggerNode) {
        watcher = new Thread("BarcodeScannerModule") {
            @Override
            public void run() {
                boolean triggered = false;
                try {
                    while (!isInterrupted()) {
                        boolean on = "on".equals(read(powerNode)) && "on".equals(read(triggerNode));
                        String l = label;
                        if (on && !triggered && l != null) line.send(l.getBytes());
                        triggered = on;
                        Thread.sleep(5);
                    }
                } catch (InterruptedException | IOException ignored) {
                }
            }
        };
        watcher.setDaemon(true);
        watcher.start();
    }

    private static String read(Path node) throws IOException {
        return Files.exists(node) ? new String(Files.readAllBytes(node)).trim() : "";
    }

    public void present(String label) {
        this.label = label;
    }

    @Override
    public void close() {
        watcher.interrupt();
    }
}
