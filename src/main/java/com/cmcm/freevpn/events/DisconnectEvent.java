package com.cmcm.freevpn.events;

/**
 * Posted for the disconnect entry; only disconnect true ends the connection. fromResume is true when
 * the first resume handled the launch intent.
 */
public class DisconnectEvent {
    public boolean disconnect;
    public boolean fromResume;
}
