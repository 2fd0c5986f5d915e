package com.cmcm.freevpn.events;

/**
 * The user chose to continue in the connection-drop dialog.
 */
public class ConnDropContinueEvent {
}
