package com.hyphenate;

/**
 * Stand-in for the Hyphenate chat SDK: told when the client connects or is disconnected.
 */
public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
