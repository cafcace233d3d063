/*
 * Takes an exclusive FileChannel lock on a named temp-directory file, counting holds per instance
 * so the holder can lock again. IN_USE tracks the paths held within this process, since a second
 * channel lock on one file from the same process fails instead of waiting. isLockedByOthers checks
 * it first, and lock and unlock keep it balanced.
 */
package com.ralvivan.platform.ipc;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.HashMap;
import java.util.Map;

/**
 * A named lock shared between processes: an exclusive lock on the file of that name in the
 * temporary directory. The holder may lock again; it is freed when unlocked as often.
 */
public final class ProcessSharedLock {

    private static final Map<String, Integer> IN_USE = new HashMap<>();

    private final File file;
    private FileChannel channel;
    private int holds;

    private static void track(String path, int delta) {
        synchronized (IN_USE) {
            // Sums the count and drops the entry when it reaches zero: two instances locking give
            // 1 then 2, and their unlocks give 1 then removal.
            IN_USE.merge(path, delta, (a, b) -> a + b == 0 ? null : a + b);
        }
    }

    private ProcessSharedLock(File file) {
        this.file = file;
    }

    public static ProcessSharedLock newReentrantProcessLock(String name) {
        return new ProcessSharedLock(new File(System.getProperty("java.io.tmpdir"), name));
    }

    /**
     * True while another process, or another lock of the same name, holds the lock.
     */
    public synchronized boolean isLockedByOthers() {
        // This instance holds the lock itself.
        if (holds > 0) {
            return false;
        }
        synchronized (IN_USE) {
            if (IN_USE.containsKey(file.getPath())) {
                return true;
            }
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                // Null means another process holds the file lock; a lock that was free is released
                // at once.
                FileLock probe = raf.getChannel().tryLock();
                if (probe == null) {
                    return true;
                }
                probe.release();
                return false;
            } catch (OverlappingFileLockException e) {
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    /**
     * Blocks until the lock is held.
     */
    public synchronized void lock() throws IOException {
        if (holds == 0) {
            // Counted before the lock is taken, and uncounted again if opening or locking fails.
            track(file.getPath(), 1);
            try {
                channel = new RandomAccessFile(file, "rw").getChannel();
            } catch (IOException | RuntimeException e) {
                track(file.getPath(), -1);
                throw e;
            }
            try {
                // Waits while another process holds the lock.
                channel.lock();
            } catch (IOException | RuntimeException e) {
                channel.close();
                track(file.getPath(), -1);
                throw e;
            }
        }
        holds++;
    }

    public synchronized void unlock() {
        if (holds == 0) {
            throw new IllegalMonitorStateException();
        }
        if (--holds == 0) {
            try {
                // Closing the channel releases the file lock.
                channel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            track(file.getPath(), -1);
        }
    }
}
