package com.cmcm.freevpn.events;

/**
 * Asks the points page to fetch the scores again if they are stale.
 */
public class ScoreRefreshEvent {
}
