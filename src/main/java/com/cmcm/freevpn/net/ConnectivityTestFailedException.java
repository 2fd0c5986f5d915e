package com.cmcm.freevpn.net;

/**
 * The connectivity probes before a connection failed; the message tells which checks.
 */
public class ConnectivityTestFailedException extends RuntimeException {
    public ConnectivityTestFailedException(String message) {
        super(message);
    }
}
