/*
 * Listens for the VPN_SERVICE_TASK_usa broadcast and turns its COMMAND extra into EventBus events.
 * The single instance, created on the first getInstance call, registers its receiver with the
 * application context in the constructor. Commands 1 and 2 become a QuotaStateEvent. Command 3
 * saves a timestamp and posts a ConnectEvent. Command 5 posts a ConnectionEvent read from JSON.
 * Command 6 posts a ServerDiscountEvent with the discount and the server name; any other value is
 * ignored.
 */
package com.cmcm.freevpn.vpnservice;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.events.ConnectEvent;
import com.cmcm.freevpn.events.ConnectionEvent;
import com.cmcm.freevpn.events.EventSerializer;
import com.cmcm.freevpn.events.QuotaStateEvent;
import com.cmcm.freevpn.events.ServerDiscountEvent;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.receiver.CmsBaseReceiver;

import de.greenrobot.event.EventBus;

public final class VpnTaskReceiverRegistry
{
    private static VpnTaskReceiverRegistry instance;
    VpnTaskReceiver receiver;
    
    static {
        VpnTaskReceiverRegistry.instance = null;
    }
    
    public VpnTaskReceiverRegistry() {
        this.receiver = new VpnTaskReceiver();
        // A registration failure is swallowed, leaving the instance in place without a registered
        // receiver.
        try {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("VPN_SERVICE_TASK_usa");
            // On API 33 and later the receiver is registered as not exported, so only broadcasts
            // from the app itself reach it; earlier versions have no such flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                FreeVPNApplication.getInstance().registerReceiver(this.receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            }
            else {
                FreeVPNApplication.getInstance().registerReceiver(this.receiver, intentFilter);
            }
        }
        catch (Exception ex) {}
    }
    
    public static synchronized VpnTaskReceiverRegistry getInstance() {
        if (VpnTaskReceiverRegistry.instance == null) {
            VpnTaskReceiverRegistry.instance = new VpnTaskReceiverRegistry();
        }
        return VpnTaskReceiverRegistry.instance;
    }
    
    private final class VpnTaskReceiver extends CmsBaseReceiver
    {
        @Override
        public final void onPreHandle(final Context context, final Intent intent) {
            // Intents with another or a missing action are ignored; a missing COMMAND reads as 0,
            // which matches no branch.
            if (intent != null && intent.getAction() != null && intent.getAction().equals("VPN_SERVICE_TASK_usa")) {
                final int intExtra = intent.getIntExtra("COMMAND", 0);
                if (intExtra == 1 || intExtra == 2) {
                    // Built only when something subscribes to QuotaStateEvent, so with no
                    // subscriber these commands are dropped.
                    if (EventBus.getDefault().hasSubscriberForEvent(QuotaStateEvent.class)) {
                        final QuotaStateEvent quotaStateEvent = new QuotaStateEvent();
                        if (intExtra == 1) {
                            quotaStateEvent.type = 1;
                        }
                        else if (intExtra == 2) {
                            quotaStateEvent.type = 2;
                            // Only type 2 carries a discount, which is 0 when the extra is absent.
                            quotaStateEvent.discountQuota = intent.getIntExtra("discountQuota", 0);
                        }
                        EventBus.getDefault().post(quotaStateEvent);
                    }
                }
                else if (intExtra == 3) {
                    PrefManager.getInstance();
                    // saveTimestamp is a static call that stores the current wall-clock time
                    // before ConnectEvent is posted.
                    PrefManager.saveTimestamp(System.currentTimeMillis());
                    final ConnectEvent connectEvent = new ConnectEvent();
                    EventBus.getDefault().post(connectEvent);
                }
                else if (intExtra == 5) {
                    // The event arrives as JSON in event_gson and is posted as whatever fromJson
                    // returns.
                    final String stringExtra = intent.getStringExtra("event_gson");
                    new EventSerializer();
                    final ConnectionEvent connectionEvent = EventSerializer.fromJson(stringExtra, ConnectionEvent.class);
                    EventBus.getDefault().post(connectionEvent);
                }
                else if (intExtra == 6) {
                    final ServerDiscountEvent serverDiscountEvent = new ServerDiscountEvent();
                    // The discount is 0 and the server is null when those extras are absent.
                    serverDiscountEvent.discountQuota = intent.getIntExtra("discountQuota", 0);
                    serverDiscountEvent.server = intent.getStringExtra("server");
                    EventBus.getDefault().post(serverDiscountEvent);
                }
            }
        }
    }
}
