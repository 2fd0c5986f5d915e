package com.cmcm.freevpn.events;

/**
 * The user chose to connect again in the connection-drop dialog: a ReconnectEvent, which the main
 * page answers with a new connect.
 */
public class ConnDropContinueEvent extends ReconnectEvent {
}
