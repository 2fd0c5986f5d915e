package com.cmcm.freevpn.events;

/**
 * The region list was fetched again; updated is true when the regions were replaced.
 */
public class RegionUpdateEvent {
    public boolean updated;
}
