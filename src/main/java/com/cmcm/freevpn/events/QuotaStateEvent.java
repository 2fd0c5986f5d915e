package com.cmcm.freevpn.events;

/**
 * The service's quota state: type 1 or 2 (2 carries the discounted quota).
 */
public class QuotaStateEvent {
    public int type;
    public int discountQuota;
}
