/*
 * Callbacks a transmission channel makes on session events, on frames received and sent, and on
 * errors.
 */
package com.ralvivan.support.transmit;

/**
 * Session events of a transmission channel.
 */
public interface IoHandler {

    void sessionCreated();

    void sessionOpened();

    void sessionClosed();

    void sessionIdle();

    void messageReceived(Object message);

    void messageSent(Object message);

    void exceptionCaught(Exception cause);
}
