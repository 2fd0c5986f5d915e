/*
 * Checks the main-process side of the VPN_SERVICE_TASK_usa relay. A subscriber registered on
 * EventBus's default bus collects whatever arrives after five broadcasts are sent, each tagged
 * with a COMMAND extra. Delivery runs on the main looper, so every assertion comes after the
 * looper is idled. The collected list must keep the order in which the broadcasts were sent.
 */
package com.cmcm.freevpn.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cmcm.freevpn.events.ConnectEvent;
import com.cmcm.freevpn.events.ConnectionEvent;
import com.cmcm.freevpn.events.EventSerializer;
import com.cmcm.freevpn.events.QuotaStateEvent;
import com.cmcm.freevpn.events.ServerDiscountEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class VpnTaskRelayTest {

    /** What the main process's subscribers get. */
    public static final class Subscriber {
        /**
         * Kept in arrival order, so index n holds the n-th event EventBus delivered to any of the
         * four onEvent methods.
         */
        final List<Object> events = new ArrayList<>();

        /**
         * EventBus picks the onEvent overload by the posted event's class, so an event of none of
         * the four listed types is never added to the list.
         */
        public void onEvent(QuotaStateEvent event) {
            events.add(event);
        }

        public void onEvent(ConnectEvent event) {
            events.add(event);
        }

        public void onEvent(ConnectionEvent event) {
            events.add(event);
        }

        public void onEvent(ServerDiscountEvent event) {
            events.add(event);
        }
    }

    /** Each command of the VPN process's VPN_SERVICE_TASK_usa broadcast becomes its event in the main process. */
    @Test
    public void serviceTaskBroadcastsBecomeEvents() {
        Application app = RuntimeEnvironment.getApplication();
        Subscriber subscriber = new Subscriber();
        EventBus.getDefault().register(subscriber);

        // This event is serialized with EventSerializer and sent under command 5 as event_gson.
        // The later checks on state 7 and on the IP show that both fields survive the trip.
        ConnectionEvent connected = new ConnectionEvent();
        connected.state = 7;
        connected.virtualIp = "127.0.0.1";
        app.sendBroadcast(task(1));
        // Command 2 carries discountQuota 10, which must come back on the second QuotaStateEvent;
        // command 1 carries no quota at all.
        app.sendBroadcast(task(2).putExtra("discountQuota", 10));
        app.sendBroadcast(task(3));
        app.sendBroadcast(task(5).putExtra("event_gson", EventSerializer.toJson(connected)));
        app.sendBroadcast(task(6).putExtra("discountQuota", 10).putExtra("server", "jp"));
        shadowOf(Looper.getMainLooper()).idle();

        // Five broadcasts give five events. Commands 1 and 2 become QuotaStateEvents of types 1
        // and 2, 3 a ConnectEvent, 5 a ConnectionEvent and 6 a ServerDiscountEvent.
        assertEquals(5, subscriber.events.size());
        assertEquals(1, ((QuotaStateEvent) subscriber.events.get(0)).type);
        QuotaStateEvent discounted = (QuotaStateEvent) subscriber.events.get(1);
        assertEquals(2, discounted.type);
        assertEquals(10, discounted.discountQuota);
        assertTrue(subscriber.events.get(2) instanceof ConnectEvent);
        ConnectionEvent relayed = (ConnectionEvent) subscriber.events.get(3);
        assertEquals(7, relayed.state);
        assertEquals("127.0.0.1", relayed.virtualIp);
        ServerDiscountEvent discount = (ServerDiscountEvent) subscriber.events.get(4);
        assertEquals(10, discount.discountQuota);
        assertEquals("jp", discount.server);
    }

    /**
     * Tasks differ only in their COMMAND value. Because putExtra returns the same Intent, callers
     * can chain their own extras onto the result.
     */
    private static Intent task(int command) {
        return new Intent("VPN_SERVICE_TASK_usa").putExtra("COMMAND", command);
    }
}
