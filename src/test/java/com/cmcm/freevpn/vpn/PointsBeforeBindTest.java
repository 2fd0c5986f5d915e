package com.cmcm.freevpn.vpn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cmcm.freevpn.region.state.PlanAwareVpnProxy;
import com.cmcm.freevpn.vpnservice.VpnServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointsBeforeBindTest {
    /**
     * A fresh install's login can hand the point total on before the bind to ConnectionService that the
     * application asked for has completed; the service still gets it, so a paid region is not refused.
     */
    @Test
    public void totalSetBeforeTheBindReachesTheService() throws Exception {
        assertEquals(-2, VpnServiceManager.getInstance().getConnectionState()); // the bind is still on its way
        PlanAwareVpnProxy.getInstance().setTotalQuota(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, PlanAwareVpnProxy.getInstance().getTotalQuota());
    }
}
