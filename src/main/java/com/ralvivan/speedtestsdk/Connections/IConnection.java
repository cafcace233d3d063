/*
 * A link to a remote device: connect it, send raw bytes, then disconnect.
 */
package com.ralvivan.speedtestsdk.Connections;

import java.io.IOException;

public interface IConnection {
    //连接远程设备
    void connectRemoteDevice(Object o);

    //与远程设备断开连接
    void disconnectRemoteDevice() throws IOException;

    boolean write(byte[] bytes);
}
