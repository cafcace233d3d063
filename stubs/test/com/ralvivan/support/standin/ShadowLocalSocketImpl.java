package com.ralvivan.support.standin;

import android.net.LocalSocketAddress;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channel;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the device's local (AF_UNIX) sockets under Robolectric, whose android.net.LocalSocketImpl
 * needs Android's native runtime. It is backed by the JDK's Unix-domain channels: a socket name
 * becomes a file in a directory private to this JVM, and the descriptors are the kernel's own, so
 * SerialPort's select works on them. Registered for every test in robolectric.properties.
 */
@Implements(className = "android.net.LocalSocketImpl", isInAndroidSdk = false)
public class ShadowLocalSocketImpl {
    private static Path dir;

    private ServerSocketChannel server;
    private SocketChannel channel;
    private InputStream inputStream;
    private OutputStream outputStream;

    private static synchronized Path pathOf(LocalSocketAddress address) throws IOException {
        if (dir == null) {
            dir = Files.createTempDirectory("localsocket");
            dir.toFile().deleteOnExit();
        }
        // Unlike Android, which puts a name in the abstract namespace by default, this stub
        // ignores the address namespace and makes every name a file.
        return dir.resolve(address.getName());
    }

    /**
     * The kernel descriptor of a JDK channel (needs --add-exports java.base/sun.nio.ch=ALL-UNNAMED).
     */
    private static FileDescriptor fdOf(Channel channel) {
        try {
            return (FileDescriptor) Class.forName("sun.nio.ch.SelChImpl").getMethod("getFD").invoke(channel);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Android opens the descriptor here; this stub ignores the type and opens nothing, so no
     * channel exists before bind, connect or accept.
     */
    @Implementation
    protected void create(int sockType) {
    }

    @Implementation
    protected void bind(LocalSocketAddress endpoint) throws IOException {
        Path path = pathOf(endpoint);
        Files.deleteIfExists(path);
        server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(UnixDomainSocketAddress.of(path));
    }

    /**
     * Ignores the backlog, which Android passes to listen; the JDK channel already listens once
     * bound.
     */
    @Implementation
    protected void listen(int backlog) {
    }

    @Implementation
    protected void accept(@ClassName("android.net.LocalSocketImpl") Object s) throws IOException {
        ShadowLocalSocketImpl accepted = Shadow.extract(s);
        accepted.channel = server.accept();
    }

    @Implementation
    protected void connect(LocalSocketAddress address, int timeout) throws IOException {
        channel = SocketChannel.open(UnixDomainSocketAddress.of(pathOf(address)));
    }

    @Implementation
    protected FileDescriptor getFileDescriptor() {
        return channel != null ? fdOf(channel) : server != null ? fdOf(server) : null;
    }

    @Implementation
    protected synchronized InputStream getInputStream() throws IOException {
        if (channel == null) throw new IOException("not connected");
        if (inputStream == null) inputStream = new FileInputStream(fdOf(channel));
        return inputStream;
    }

    @Implementation
    protected synchronized OutputStream getOutputStream() throws IOException {
        if (channel == null) throw new IOException("not connected");
        if (outputStream == null) outputStream = new FileOutputStream(fdOf(channel));
        return outputStream;
    }

    @Implementation
    protected void close() throws IOException {
        if (channel != null) channel.close();
        if (server != null) server.close();
    }
}
