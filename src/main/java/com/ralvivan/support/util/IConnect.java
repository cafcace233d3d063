package com.ralvivan.support.util;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Per the contract below, other callers block from connect() until disconnect(), so every
 * connect() must be paired with a disconnect().
 */
public interface IConnect {


    /**
     * read
     * <ul>
     * <li>1 block for enough data received util timeout expired or error occurred.</li>
     * <li>2 return data if timeout expired or error occurred.</li>
     * </ul>
     *
     * @param limitTimeOut  timeout
     * @param timeUnit      timeout unit
     * @param argv          exception patterns
     * @return data received or null
     * @throws IOException
     */
    public byte[] read(long limitTimeOut, TimeUnit timeUnit, String... argv)
            throws IOException;

    /**
     * write
     * <ul>
     * <li>1 block for data send completed,or  timeout expired or error occurred.</li>
     * <li>2 return data if timeout expired or error occurred.</li>
     * </ul>
     *
     * @param limitTimeOut timeout
     * @param timeUnit     timeout unit
     * @param data         data to send
     * @throws IOException
     */
    public boolean write(long limitTimeOut, TimeUnit timeUnit, byte[] data)
            throws IOException;

    /**
     * get connection state
     */
    public ConnectionState getConnectionState();

    /**
     * 调用connect()方法后 其他地方将阻塞 到调用disconnect()
     * <ul>
     * <li>设置当前请求状态为正在连接 状态</li>
     * <li>锁住资源</li>
     * </ul>
     *
     * @throws IOException
     */
    public void connect() throws IOException;

    /**
     * 断开连接
     *
     * @throws IOException
     */
    public void disconnect() throws IOException;

    /**
     * The constants follow one connect/disconnect cycle in declaration order; reordering them
     * changes ordinal() and compareTo() results.
     */
    public static enum ConnectionState {
       /**
        * Denotes that there is no connection in this connector.
        */
        noConnection,
        /**
         * Denotes that this connector is connecting.
         */
        connecting,
        /**
         * Denotes that this connector is connected.
         */
        connected,
        /**
         * Denotes that this connector is disconnecting.
         */
        disconnecting,
        /**
         * Denotes that already disconnected.
         */
        disconnected, ;
    }
}
