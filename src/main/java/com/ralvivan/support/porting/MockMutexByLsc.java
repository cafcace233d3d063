package com.ralvivan.support.porting;

import com.ralvivan.support.util.BusyBox;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

/**
 * 跨进程的具名互斥：以/data2/sdk/下同名文件的文件锁实现，持有进程退出时由系统释放。
 * Within this process one name is held by at most one instance; another instance of the same name
 * sees it as held by another.
 */
final class MockMutexByLsc {
	private static final Map<String, MockMutexByLsc> HELD_HERE = new HashMap<String, MockMutexByLsc>();

	private final File file;
	private FileChannel channel;
	private FileLock fileLock;

	MockMutexByLsc(String name) {
		file = new File(BusyBox.boardPath("/data2/sdk/" + name));
	}

	boolean isLocked() {
		return isLockedHere() || isLockedByOther();
	}

	boolean isLockedHere() {
		synchronized (HELD_HERE) {
			return HELD_HERE.get(file.getPath()) == this;
		}
	}

	boolean isLockedByOther() {
		synchronized (HELD_HERE) {
			final MockMutexByLsc holder = HELD_HERE.get(file.getPath());
			if (holder != null) {
				return holder != this;
			}
			// Nobody here holds it: a probe lock tells whether another process does.
			try (FileChannel probe = open()) {
				final FileLock lock = probe.tryLock();
				if (lock == null) {
					return true;
				}
				lock.release();
				return false;
			} catch (IOException | OverlappingFileLockException e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * Takes the mutex without waiting.
	 *
	 * @return true when held here afterwards
	 */
	boolean relock() {
		synchronized (HELD_HERE) {
			if (HELD_HERE.containsKey(file.getPath())) {
				return isLockedHere();
			}
			try {
				channel = open();
				fileLock = channel.tryLock();
			} catch (IOException | OverlappingFileLockException e) {
				e.printStackTrace();
			}
			if (fileLock == null) {
				closeChannel();
				return false;
			}
			HELD_HERE.put(file.getPath(), this);
			return true;
		}
	}

	void unLock() {
		synchronized (HELD_HERE) {
			if (!isLockedHere()) {
				return;
			}
			try {
				fileLock.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
			fileLock = null;
			closeChannel();
			HELD_HERE.remove(file.getPath());
		}
	}

	private FileChannel open() throws IOException {
		return FileChannel.open(file.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
	}

	private void closeChannel() {
		try {
			if (channel != null) {
				channel.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		channel = null;
	}
}
