package com.cmcm.freevpn.events;

/**
 * A server's quota discount, sent by the service.
 */
public class ServerDiscountEvent {
    public String server;
    public int discountQuota;
}
