package com.cmcm.freevpn.events;

/**
 * A notice named by a string such as "event_close_myself"; receivers compare the name.
 */
public class EventMessage {
    public final String name;

    public EventMessage(String name) {
        this.name = name;
    }
}
