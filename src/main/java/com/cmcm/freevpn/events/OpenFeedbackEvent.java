package com.cmcm.freevpn.events;

/**
 * Asks the main activity to open the feedback screen.
 */
public class OpenFeedbackEvent {
}
