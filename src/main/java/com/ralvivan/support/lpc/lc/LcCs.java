/*
 * Implements a local-socket server and client on Android's LocalServerSocket and LocalSocket, with
 * a cross-process lock named after the socket marking that a server is up. A server's init takes
 * that lock, binds the socket and starts two threads. One accepts connections and gives each a
 * numeric id; the other polls every client's file descriptor with a timed select and passes
 * incoming bytes, departures and accept errors to a StatesCallBack. LocalSocketsAssemble keeps the
 * connected clients indexed four ways and is the state those threads and send share. A client
 * connects only when the lock is held elsewhere and reads on its own daemon thread; each side
 * expects construct, init, sends, then uninit.
 */
package com.ralvivan.support.lpc.lc;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import com.ralvivan.platform.ipc.ProcessSharedLock;
import com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient;
import com.ralvivan.support.util.SenterLog;
import com.ralvivan.support.util.SerialPort;
import com.ralvivan.support.util.SimpleCommander;

import java.io.EOFException;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public final class LcCs {
    private static final String Note = null;

    /**
     * Waits at most intervalTimeByMs for any of fds to become readable and returns the ready ones.
     * The client loop ends on a null result, while the server loop sleeps and retries on null or
     * empty.
     */
    protected static final FileDescriptor[] waitingForReading(int intervalTimeByMs, FileDescriptor... fds) {
        return SerialPort.selectForReading(intervalTimeByMs, (FileDescriptor[]) fds);
    }

    /**
     * Derives the lock name both sides use, so a client can see a server of the same name; for
     * example "scan" gives "scan___.guard".
     */
    private static final String serverGuard(String serverName) {
        return serverName + "___.guard";
    }

    /**
     * Owns one named server socket, its two worker threads and the client table. Public methods
     * synchronize on the instance, while the client table has its own monitor, so the threads
     * don't need the server lock.
     */
    public static final class LcServerBase {

        private final static String TAG = "LcServerBase";

        /**
         * ********************************Intance Scope
         * Field************************
         */
        private final String localSocketName;
        /**
         * Milliseconds the reading thread sleeps when there are no clients or select reported
         * nothing ready; the constructor rejects negative values.
         */
        private final int intervalTimeForReadingByMs;
        // 保证同名的server在所有进程中只有一个在运行
        private final ProcessSharedLock serverGuard;
        /**
         * Shared by the accepting thread, the reading thread, send and getClients. Its methods and
         * the explicit synchronized(mClients) blocks use the same monitor, so the free-id search
         * and the insert happen as one step.
         */
        protected final LocalSocketsAssemble mClients = new LocalSocketsAssemble();
        /**
         * Assigned by init and closed, but not cleared, by uninit, so reinitializable is true only
         * before the first successful init.
         */
        private LocalServerSocket mLocalServerSocket;

        /**
         * ********************************Intance Scope
         * Constructor****************************
         * <p>
         * 创建一个服务端，如果同一个进程里有多个创建，不会与自已本身报错。 但不同进程，serverName相同时，只让前一个成功
         *
         * @param localSocketName
         */

        LcServerBase(String localSocketName, int intervalTimeForReadingByMs, StatesCallBack statesCallBack) {
            // A null name or a negative interval gives IllegalArgumentException, and a null
            // callback gives NullPointerException. The guard lock is only created here; init
            // acquires it.
            if (localSocketName == null) {
                throw new IllegalArgumentException();
            } else if (intervalTimeForReadingByMs < 0) {
                throw new IllegalArgumentException();
            } else if (statesCallBack == null) throw new NullPointerException();

            this.localSocketName = localSocketName;
            this.intervalTimeForReadingByMs = intervalTimeForReadingByMs;
            this.statesCallBack = statesCallBack;
            serverGuard = ProcessSharedLock.newReentrantProcessLock(serverGuard(this.localSocketName));
        }

        public synchronized boolean reinitializable() {
            return mLocalServerSocket == null;
        }

        /**
         * Can succeed only once per instance: a set socket makes a second call throw, and Java
         * lets each worker thread start only once. Checking for another holder first lets a second
         * process fail with IOException before binding. The socket is assigned before the threads
         * start because the accepting thread copies it when it begins.
         */
        public final synchronized void init() throws IOException {
            if (mLocalServerSocket != null) {
                throw new IllegalStateException();
            } else if (statesCallBack == null) {
                throw new IllegalStateException();
            }

            if (serverGuard.isLockedByOthers()) {
                throw new IOException();
            }
            serverGuard.lock();
            mLocalServerSocket = new LocalServerSocket(localSocketName);
            acceptingThread.start();
            readingThread.start();

        }

        /**
         * Copies the ids under the client-table monitor and unboxes them outside it. The order
         * follows HashMap iteration, not connection order, and with no clients the array is empty.
         */
        public int[] getClients() {
            Integer[] objs;
            synchronized (mClients) {
                Set<Integer> ids = mClients.id2ClientInfo.keySet();
                ids.remove(null);
                objs = ids.toArray(new Integer[0]);
            }
            int[] result = new int[objs.length];
            for (int i = 0; i < result.length; i++) {
                result[i] = objs[i].intValue();
            }
            return result;
        }

        /**
         * Besides reporting, this shuts the server down when exactly one worker is still running.
         * True needs both threads alive and not flagged, so it is false before init and right
         * after uninit.
         */
        public final synchronized boolean isRunning() {
            if (mLocalServerSocket != null) {
                if (this.isAccepting() != this.isReading()) {
                    uninit();
                }

                if (this.isAccepting() && this.isReading()) {
                    return true;
                }
            }

            return false;
        }

        /**
         * The accepting thread's interrupt flag is set before the socket is closed, so if the
         * close makes accept fail, the thread finds the flag set and skips onAcceptingError. The
         * reading thread stops at its next flag check or sleep and closes every client as it
         * exits. This method does not wait for either thread, and it releases the guard lock last.
         */
        public final synchronized void uninit() {
            // 恢复状态，突然关闭accepting只是用于触发终止acceptingThread，因为它有可能在等待，选择了这种粗暴的方式
            acceptingThread.interrupt();
            if (mLocalServerSocket != null) {
                try {
                    mLocalServerSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            readingThread.interrupt();
            serverGuard.unlock();

        }

        /**
         * Writes the whole array to the client with that id, holding the server lock so concurrent
         * sends don't interleave. An id not in the table, including one whose client has left,
         * gives IllegalStateException.
         */
        public final synchronized void send(int clientId, byte[] data) throws IOException {
            OutputStream os = mClients.getOutputStream(clientId);
            if (os != null) {
                os.write(data);
            } else {
                throw new IllegalStateException();
            }
        }

        /**
         * Because uninit sets the interrupt flag before the thread actually finishes, this turns
         * false as soon as uninit runs.
         */
        public final synchronized boolean isAccepting() {
            return (acceptingThread.isAlive() && !acceptingThread.isInterrupted());
        }// may not be accept

        public final synchronized boolean isReading() {
            return (readingThread.isAlive() && !(readingThread.isInterrupted()));
        }


        /**
         * Set by the constructor; every callback on it runs on one of the two worker threads, not
         * on the caller of init.
         */
        private StatesCallBack statesCallBack;
        /**
         * Loops until accept throws an IOException, then closes the server socket. Ids only move
         * upward: with clients 0 and 1 connected and 0 gone, the next client gets 2, since
         * reallyId is already 2 and the search skips only ids still in use.
         */
        private final Thread acceptingThread = new Thread() {
            public void run() {
                if (SenterLog.allow()) SenterLog.e(TAG, "acceptingThread in");
                LocalServerSocket serverSocket = mLocalServerSocket;
                LocalSocket accepted = null;
                int reallyId = 0;
                try {
                    while (true) {
                        // 没有读到，accept将是阻塞等待
                        accepted = serverSocket.accept();
                        // 找一个未被占用的id
                        synchronized (mClients) {
                            while (mClients.id2ClientInfo.containsKey(reallyId))
                                reallyId++;
                            mClients.put(accepted, reallyId);
                        }
                        if (SenterLog.allow()) SenterLog.e(TAG, "new client connected:" + reallyId);
                        // The callback runs on this thread, so a slow handler delays the next
                        // accept; the post-increment starts the next search past this id.
                        statesCallBack.onNewClientAccepted(reallyId++);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A set interrupt flag means uninit caused the failure, so no error is
                    // reported.
                    if (!this.isInterrupted()) {
                        statesCallBack.onAcceptingError(e);
                    }
                    try {
                        serverSocket.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        };
        /**
         * Polls all client descriptors with a one-second select. Clients are closed and cleared on
         * both exits: a break after the flag check, or an InterruptedException from sleep.
         */
        private final Thread readingThread = new Thread() {

            public void run() {
                try {
                    if (SenterLog.allow()) SenterLog.e(TAG, "readingThread in");
                    while (true) {
                        // 中断能捕获，放心break就是
                        if (this.isInterrupted()) break;

                        // 获取正在连接的clients的fd
                        FileDescriptor[] etFds = mClients.getFileDescriptors();

                        // 中断能捕获，放心continue
                        if (etFds == null || etFds.length == 0) {
                            // With no clients there is nothing to select on, so it sleeps; an
                            // interrupt here ends the thread through the catch below.
                            Thread.sleep(intervalTimeForReadingByMs);
                            continue;
                        }

                        // 阻塞
                        FileDescriptor[] availableFds = waitingForReading(1000, etFds);

                        // Null and empty results are handled alike: sleep, then rebuild the
                        // descriptor list, which picks up clients accepted meanwhile.
                        if (availableFds == null) {
                            Thread.sleep(intervalTimeForReadingByMs);
                            continue;
                        } else if (availableFds.length == 0) {
                            Thread.sleep(intervalTimeForReadingByMs);
                            continue;
                        }

                        // 处理通信内容
                        for (int i = 0; i < availableFds.length; i++) {
                            // Each descriptor is handled in its own try, so an exception from one
                            // client is printed and the loop goes on with the rest.
                            try {
                                // 只有在关闭Client时可能为null
                                InputStream is = mClients.getInputStream(availableFds[i]);
                                if (is != null) {
                                    // A readable descriptor with no bytes available is taken as
                                    // the client having closed. The callback runs before removal,
                                    // so the id is still listed while it runs.
                                    if (is.available() <= 0) {
                                        statesCallBack.onClientLeaving(mClients.getInfo(is));
                                        mClients.tryCloseAndRemove(is);
                                    } else {
                                        // Reads only what is available now, with no message
                                        // framing, so one client write may reach the callback
                                        // split across calls or merged with the next.
                                        final byte[] newData = new byte[is.available()];
                                        is.read(newData);
                                        if (SenterLog.allow())
                                            SenterLog.v(TAG, "读到一些数：" + SimpleCommander.BytesTools.hexStringOf(newData));
                                        statesCallBack.onNewDataReceivedFromClient(mClients.getInfo(is), newData);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    mClients.closeAndClearAll();
                } catch (InterruptedException e) {
                    if (SenterLog.allow()) e.printStackTrace();
                    mClients.closeAndClearAll();// 捕获中断后就即可退出了
                }

            }
        };

        /**
         * Server callbacks; ids are those the accepting thread assigned, and all four methods run
         * on worker threads.
         */
        public static interface StatesCallBack {
            public abstract void onNewClientAccepted(int id);

            public abstract void onClientLeaving(int id);

            public abstract void onAcceptingError(Exception e);

            public abstract void onNewDataReceivedFromClient(int clientId, byte[] data);
        }

        /*****Friend Scope***/
        final static class LocalSocketsAssemble {

            /**
             * Four maps hold the same ClientInfo per client, so each user looks it up by what it
             * has: the reading thread by descriptor and stream, send by id, closeAndClearAll by
             * socket. put and tryCloseAndRemove keep all four in step.
             */
            HashMap<LocalSocket, ClientInfo> ls2ClientInfo = new HashMap<LocalSocket, ClientInfo>();
            HashMap<Integer, ClientInfo> id2ClientInfo = new HashMap<Integer, ClientInfo>();
            HashMap<FileDescriptor, ClientInfo> fd2ClientInfo = new HashMap<FileDescriptor, ClientInfo>();
            HashMap<InputStream, ClientInfo> is2ClientInfo = new HashMap<InputStream, ClientInfo>();

            /**
             * Gets the descriptor and streams before touching any map, so a failure there inserts
             * nothing and the exception ends the accepting loop. Callers must pass an unused id,
             * since a reused one would replace only the id entry.
             */
            public synchronized void put(LocalSocket ls, int id) throws IOException {
                ClientInfo clientInfo = new ClientInfo(ls, id, ls.getFileDescriptor(), ls.getInputStream(),
                        ls.getOutputStream());
                ls2ClientInfo.put(ls, clientInfo);
                id2ClientInfo.put(clientInfo.id, clientInfo);
                fd2ClientInfo.put(clientInfo.fd, clientInfo);
                is2ClientInfo.put(clientInfo.is, clientInfo);
            }

            /**
             * Returns the id for a known stream, or null once the client has been removed.
             */
            public synchronized Integer getInfo(InputStream is) {
                if (is2ClientInfo.containsKey(is)) {
                    return is2ClientInfo.get(is).id;
                } else {
                    return null;
                }
            }

            /**
             * Returns a copy, so the reading thread can select on it without holding this monitor
             * while clients join or leave; empty when there are no clients.
             */
            public synchronized FileDescriptor[] getFileDescriptors() {
                Set<FileDescriptor> fds = fd2ClientInfo.keySet();
                FileDescriptor[] result = new FileDescriptor[fds.size()];
                Iterator<FileDescriptor> iterator = fds.iterator();
                int j = 0;
                while (iterator.hasNext()) {
                    result[j++] = iterator.next();
                }
                return result;
            }

            public synchronized InputStream getInputStream(FileDescriptor fd) {
                if (fd2ClientInfo.containsKey(fd)) {
                    return fd2ClientInfo.get(fd).is;
                } else {
                    return null;
                }
            }

            public synchronized OutputStream getOutputStream(int id) {
                if (id2ClientInfo.containsKey(id)) {
                    return id2ClientInfo.get(id).os;
                } else {
                    return null;
                }
            }

            /**
             * Unknown streams are ignored; a socket whose close fails is still removed from all
             * four maps.
             */
            public synchronized void tryCloseAndRemove(InputStream is) {
                ClientInfo clientInfo = is2ClientInfo.get(is);
                if (clientInfo == null) {
                    return;
                }
                if (clientInfo != null) if (clientInfo.ls != null) try {
                    clientInfo.ls.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ls2ClientInfo.remove(clientInfo.ls);
                id2ClientInfo.remove(clientInfo.id);
                fd2ClientInfo.remove(clientInfo.fd);
                is2ClientInfo.remove(clientInfo.is);
            }

            /**
             * Closes sockets from a copied key array, then empties all four maps even if some
             * closes failed.
             */
            public synchronized void closeAndClearAll() {
                LocalSocket[] localSockets = ls2ClientInfo.keySet().toArray(new LocalSocket[]{});
                for (int i = 0; i < localSockets.length; i++) {
                    try {
                        localSockets[i].close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                ls2ClientInfo.clear();
                id2ClientInfo.clear();
                fd2ClientInfo.clear();
                is2ClientInfo.clear();
            }

            /**
             * Per-client record bundling the socket, its id, descriptor and streams; the fields
             * are final, so a hash computed once stays valid.
             */
            private final static class ClientInfo {

                private final LocalSocket ls;
                private final int id;
                private final FileDescriptor fd;
                private final InputStream is;
                private final OutputStream os;

                private Integer hashCodeCache;

                public ClientInfo(LocalSocket ls, int id, FileDescriptor fd, InputStream is, OutputStream os) {
                    this.ls = ls;
                    this.id = id;
                    this.fd = fd;
                    this.is = is;
                    this.os = os;
                }

                @Override
                public int hashCode() {
                    // The hash is the sum of the four object hashes, computed on first use and
                    // cached.
                    if (this.hashCodeCache == null) {
                        this.hashCodeCache = fd.hashCode();
                        this.hashCodeCache += is.hashCode();
                        this.hashCodeCache += ls.hashCode();
                        this.hashCodeCache += os.hashCode();
                    }
                    return this.hashCodeCache;
                }

                @Override
                public boolean equals(Object o) {

                    if (o == null) return false;

                    // Comparing hashes first is only a quick reject; equality needs all five
                    // fields to match, with the objects compared by reference.
                    if (hashCode() != o.hashCode()) return false;

                    if (!(o instanceof ClientInfo)) return false;

                    ClientInfo oCast = ClientInfo.class.cast(o);
                    return fd == oCast.fd && id == oCast.id && is == oCast.is && ls == oCast.ls && os == oCast.os;

                }
            }
        }


    }

    /**
     * Connects to a server of a given name and reads from it on one daemon thread, passing data
     * and read errors to its StatesCallBack.
     */
    public static final class LcClientBase extends LcAbstract {

        // 通过检测该锁是否被其他进程持有来判断server是否存在
        private final ProcessSharedLock serverGuard;


        private static final String TAG = "LcClientBase";
        private final String mName;
        private LocalSocket mLocalSocket;
        private StatesCallBack statesCallBack;
        private Thread readingThread;

        /**
         * Both a null name and a null callback give IllegalArgumentException. The guard lock
         * object is derived from the name so detectServer can test it.
         */
        LcClientBase(String serverName, StatesCallBack statesCallBack) {
            if (serverName == null) {
                throw new IllegalArgumentException();
            }
            if (statesCallBack == null) {
                throw new IllegalArgumentException();
            }

            this.mName = serverName;
            this.statesCallBack = statesCallBack;
            serverGuard = ProcessSharedLock.newReentrantProcessLock(serverGuard(this.mName));
        }

        public static final LcClientBase newInstance(String serverName, StatesCallBack statesCallBack) {
            return new LcClientBase(serverName, statesCallBack);
        }

        /**
         * Refuses a second call once the reading thread exists, and throws IOException without
         * connecting when no server holds the guard lock. If connecting fails, the reading thread
         * is still null, so init may be called again.
         */
        public final synchronized void init() throws IOException {
            if (SenterLog.allow()) SenterLog.e(TAG, "local client to" + this.mName + " init invoking");
            if (readingThread != null) {
                throw new IllegalStateException();
            }
            if (!detectServer()) {
                throw new IOException();
            }
            mLocalSocket = LocalSocketClient.connect(mName);
            if (SenterLog.allow()) SenterLog.e(TAG, "local client to" + this.mName + " connected");

            // The thread keeps the socket it was started with.
            final LocalSocket ls = mLocalSocket;
            readingThread = new Thread() {
                public void run() {
                        /*
                         * 条件大致场景：
						 * 有一个服务端已经以server_Name打开，有一个由server_Name建立的client_b未关闭inputstream，
						 * 有一个client_a需要建立连接, 则client_a的服务端inputstream 返回-1
						 */
                    if (SenterLog.allow()) SenterLog.v(TAG, mName + "readingThread: launched");

                    Thread currentThread = Thread.currentThread();
                    InputStream is = null;
                    try {
                        is = ls.getInputStream();
                        FileDescriptor fd = ls.getFileDescriptor();
                        while (true) {
                            // Each wait lasts at most a second, so an interrupt is seen within
                            // about that long. A null result ends the loop after logging errno; an
                            // empty one starts the next wait.
                            FileDescriptor[] fds = waitingForReading(1000, fd);
                            if (fds == null) {
                                int errno = SerialPort.NativeFunctions.errno();
                                if (SenterLog.allow()) SenterLog.v(TAG, "select errno:" + errno);
                                if (SenterLog.allow()) SenterLog.w(TAG, mName + "readingThread:select 错误 " + errno);
                                break;
                            }
                            if (currentThread.isInterrupted()) {
                                if (SenterLog.allow()) SenterLog.e(TAG, mName + "readingThread:isInterrupted");
                                break;
                            }
                            if (fds.length == 0) continue;
                            int length = is.available();
                            // A negative count ends the loop, and the socket is then closed in
                            // finally. Readable with nothing to read is the server closing its
                            // end, reported as an EOFException.
                            if (length < 0) {
                                if (SenterLog.allow()) SenterLog.e(TAG, mName + "readingThread: over");
                                break;
                            } else if (length == 0) {
                                throw new EOFException();
                            }
                            // As on the server side, bytes are delivered as they become available,
                            // without framing.
                            byte[] data = new byte[length];
                            is.read(data);
                            if (SenterLog.allow()) SenterLog.v(TAG, "收到消息" + SimpleCommander.BytesTools.hexStringOf(data));
                            StatesCallBack sc = statesCallBack;
                            if (sc != null) sc.onNewDataReceived(data);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Read errors, including the EOFException for a closed server end, are
                        // reported only if this thread has not been interrupted.
                        if (!isInterrupted()) {
                            StatesCallBack sc = statesCallBack;
                            if (sc != null) sc.onExceptionOccured(e);
                        }
                    } finally {
                        try {
                            // The socket is closed on every exit from the loop.
                            ls.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            };
            // A daemon thread does not keep the JVM running.
            readingThread.setDaemon(true);
            readingThread.start();
        }

        /**
         * A running server is detected only by its guard lock being held elsewhere, not by trying
         * to connect.
         */
        public boolean detectServer() {
            return serverGuard.isLockedByOthers();// isServerExisting
        }

        /**
         * True only until init creates the reading thread; uninit does not clear it, so an
         * instance connects at most once.
         */
        public synchronized boolean reinitializable() {
            return readingThread == null;
        }

        public final synchronized boolean isConnecting() {
            return readingThread != null && readingThread.isAlive() && !readingThread.isInterrupted();
        }

        /**
         * Closes the socket under the lock, then interrupts the reader and waits for it to finish.
         */
        public final void uninit() {
            if (SenterLog.allow()) SenterLog.v(TAG, "uninit()");

            try {
                Thread reader;
                // The join below runs outside the lock, so a reader whose callback calls send can
                // still end.
                synchronized (this) {
                    if (mLocalSocket != null) mLocalSocket.close();
                    reader = readingThread;
                }
                // If this thread is interrupted while joining, the join is retried and the
                // interrupt is remembered in sign, to be restored once the reader has ended.
                boolean sign = false;
                while (true) {
                    try {
                        if (reader != null) {
                            //顺序不能颠倒
                            reader.interrupt();
                            reader.join();
                        }
                        break;
                    } catch (InterruptedException e) {
                        if (SenterLog.allow()) e.printStackTrace();
                        sign = true;
                    }
                }
                // 恢复等待期间被吞掉的中断状态
                if (sign) Thread.currentThread().interrupt();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Fails with IOException before a successful init. It shares the instance lock with the
         * close in uninit, so a send cannot run in the middle of that close.
         */
        public final synchronized void send(byte[] data) throws IOException {
            if (mLocalSocket == null) {
                throw new IOException("not inited");
            }
            if (SenterLog.allow()) SenterLog.v(TAG, "send()" + SimpleCommander.BytesTools.hexStringOf(data));
            mLocalSocket.getOutputStream().write(data);
        }

        /**
         * Both methods run on the reading thread.
         */
        public interface StatesCallBack {
            abstract void onNewDataReceived(byte[] newDataBytes);

            abstract void onExceptionOccured(Exception exception);
        }


    }

}
