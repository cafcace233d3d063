package com.ralvivan.support.openapi;

/**
 * Callbacks of the Bluetooth link to the external test module (see BTChannel).
 */
public class BlueToothOperApi {

    public interface BTStateCallback {
        void onBlueToothConnecting();

        void onBlueToothConnected();

        void onBlueToothDisconnected();
    }

    /** Told when the socket handed to BTChannel.createBtSocketChannel fails or closes. */
    public interface SocketStateSpy {
        void onSoketException();
    }
}
