/*
 * Declares per-region OpenVPN config access, keyed by region and connect reason, in three forms: a
 * prefetch with no result, a blocking fetch returning an OvpnConfig, and an asynchronous variant
 * that answers through a ConnectionCallback.
 */
package com.cmcm.freevpn.vpnservice;

import com.cmcm.freevpn.cloud.model.OvpnConfig;
import com.cmcm.freevpn.vpnservice.callback.ConnectionCallback;

public interface IRegionApi
{
    void prefetchConfig(String region, int connectReason);
    public OvpnConfig fetchConfig(String region, int connectReason);
    public void fetchConfigAsync(String region, int connectReason, ConnectionCallback connectionCallback);
}
