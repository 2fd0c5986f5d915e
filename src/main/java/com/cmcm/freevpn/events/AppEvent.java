package com.cmcm.freevpn.events;

/**
 * An app-wide notice named by a string such as "event_show_loading_anim".
 */
public class AppEvent {
    public final String name;

    public AppEvent(String name) {
        this.name = name;
    }
}
