/*
 * Checks that a reentrant process lock held twice stays visible to a second handle on the same
 * name until both holds are released.
 */
package com.ralvivan.platform.ipc;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ProcessSharedLockTest {

    @Test
    public void aHeldLockIsSeenByOthersUntilEveryHoldIsReleased() throws Exception {
        // The nanoTime suffix gives each run a fresh lock name, so a lock left from an earlier run
        // cannot interfere.
        String name = "ProcessSharedLockTest" + System.nanoTime() + "___.guard";
        ProcessSharedLock holder = ProcessSharedLock.newReentrantProcessLock(name);
        ProcessSharedLock other = ProcessSharedLock.newReentrantProcessLock(name);
        holder.lock();
        holder.lock();
        assertTrue(other.isLockedByOthers());
        assertFalse(holder.isLockedByOthers());
        holder.unlock();
        assertTrue(other.isLockedByOthers());
        holder.unlock();
        assertFalse(other.isLockedByOthers());
    }
}
