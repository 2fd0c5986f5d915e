package com.cmcm.freevpn.events;

/**
 * Length class of a rating (see PingRating); each has its own reward boost.
 */
public enum Duration {
    SHORT,
    MEDIUM,
    LONG
}
