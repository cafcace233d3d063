package com.ralvivan.speedtestsdk.Protocols;

/**
 * A reply parser. onNotify takes what a channel delivers (command byte, frame length, extra,
 * whole frame) and reports the decoded values to the ProToManagerCallback; analysisAndReturn
 * decodes a frame read synchronously and returns the value.
 */
public interface IMyProtocol {

    Object analysisAndReturn(byte[] data);

    void onNotify(int what, int arg1, int arg2, Object obj);

    void setFromProtocolRevCallback(ProToManagerCallback protocolCallback);
}
