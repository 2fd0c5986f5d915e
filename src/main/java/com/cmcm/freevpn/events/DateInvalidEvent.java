package com.cmcm.freevpn.events;

/**
 * The device's date is wrong; receivers of ErrorPromptEvent show its prompt.
 */
public class DateInvalidEvent extends ErrorPromptEvent {
}
