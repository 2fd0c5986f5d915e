/*
 * Process-wide synchronized cache of VPN sessions keyed by UUID string, with a most-recent-first
 * list that bounds its size; OpenVpnApi.getLastSession reads from it.
 */
package com.cmcm.freevpn.vpnservice;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public final class SessionCache {
    private static HashMap<String, VpnSessionInfo> sessionsByUuid = new HashMap<>();
    private static ArrayList<VpnSessionInfo> recentSessions = new ArrayList<>();

    // Keeps at most 10 sessions; the oldest one is dropped first
    public static synchronized void cacheSession(VpnSessionInfo session) {
        if(session != null) {
            // The timestamp is refreshed even when the UUID is already cached, but a repeat
            // neither replaces the stored object nor moves it to the front.
            session.timestamp = System.currentTimeMillis();
            if(!sessionsByUuid.containsKey(session.uuid.toString())) {
                sessionsByUuid.put(session.uuid.toString(), session);
                recentSessions.add(0, session);
            }

            // One eviction per call is enough, since each call adds at most one entry.
            if(recentSessions.size() > 10) {
                VpnSessionInfo lastSession = recentSessions.get(recentSessions.size() - 1);
                if(sessionsByUuid.containsKey(lastSession.uuid.toString())) {
                    sessionsByUuid.remove(lastSession.uuid.toString());
                }

                recentSessions.remove(recentSessions.size() - 1);
            }

        }
    }

    public static synchronized VpnSessionInfo getCachedSession(String uuid) {
        return !TextUtils.isEmpty(uuid) && sessionsByUuid.containsKey(uuid)?sessionsByUuid.get(uuid): null;
    }
}
