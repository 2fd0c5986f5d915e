package com.cmcm.freevpn.events;

/**
 * Points spent on a connection; the main page toasts the amount.
 */
public class PointsCostEvent {
    public int points;
}
