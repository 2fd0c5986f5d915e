package com.cmcm.freevpn.events;

/**
 * Asks the main page to connect again with the current region.
 */
public class ReconnectEvent {
}
