package com.cmcm.freevpn.accountplan;

import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.vpnservice.listener.ConnectionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The account plan in the VPN service process: the plan type, the points (score), the points
 * gained today (connect time), subscription days and tickets. ConnectionService serves it to the
 * other processes over its binder; PlanAwareVpnProxy reads it directly in this process. The values
 * are kept in the settings, so a restarted service process still has them. A change of the plan
 * or its points is told to the listeners as onConnectStart, a change of its status (days,
 * tickets) as onConnectStop.
 */
public final class UserPlanService {

    private static final String KEY_PLAN = "plan_current";
    private static final String KEY_SCORE = "plan_score";
    private static final String KEY_CONNECT_TIME = "plan_connect_time";
    private static final String KEY_SUBSCRIPTION_DAYS = "plan_subscription_days";
    private static final String KEY_TICKET_COUNT = "plan_ticket_count";

    private static UserPlanService instance;

    private final Vector<ConnectionListener> listeners = new Vector<ConnectionListener>();
    private int currentPlan;
    private int score;
    private int connectTime;
    private int subscriptionDays;
    private int ticketCount;

    private UserPlanService() {
        PrefManager prefs = PrefManager.getInstance();
        currentPlan = prefs.getInt(KEY_PLAN, 0);
        score = prefs.getInt(KEY_SCORE, 0);
        connectTime = prefs.getInt(KEY_CONNECT_TIME, 0);
        subscriptionDays = prefs.getInt(KEY_SUBSCRIPTION_DAYS, 0);
        ticketCount = prefs.getInt(KEY_TICKET_COUNT, 0);
    }

    public static synchronized UserPlanService getInstance() {
        if (instance == null) {
            instance = new UserPlanService();
        }
        return instance;
    }

    public void addListener(ConnectionListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConnectionListener listener) {
        listeners.remove(listener);
    }

    public synchronized int getCurrentPlan() {
        return currentPlan;
    }

    public void setCurrentPlan(int planType) {
        synchronized (this) {
            if (currentPlan == planType) {
                return;
            }
            currentPlan = planType;
            PrefManager.getInstance().putInt(KEY_PLAN, planType);
        }
        notifyPlanUpdated();
    }

    /**
     * 1 while the given plan type is the current plan, else 0.
     */
    public synchronized int getPlanState(int planType) {
        return planType == currentPlan ? 1 : 0;
    }

    public synchronized int getScore() {
        return score;
    }

    public void updateScore(int score) {
        synchronized (this) {
            if (this.score == score) {
                return;
            }
            this.score = score;
            PrefManager.getInstance().putInt(KEY_SCORE, score);
        }
        notifyPlanUpdated();
    }

    public synchronized int getConnectTime() {
        return connectTime;
    }

    public void setConnectTime(int connectTime) {
        synchronized (this) {
            if (this.connectTime == connectTime) {
                return;
            }
            this.connectTime = connectTime;
            PrefManager.getInstance().putInt(KEY_CONNECT_TIME, connectTime);
        }
        notifyPlanUpdated();
    }

    public void setSubscriptionDays(int subscriptionDays) {
        synchronized (this) {
            if (this.subscriptionDays == subscriptionDays) {
                return;
            }
            this.subscriptionDays = subscriptionDays;
            PrefManager.getInstance().putInt(KEY_SUBSCRIPTION_DAYS, subscriptionDays);
        }
        notifyPlanStatusUpdated();
    }

    public void setTicketCount(int ticketCount) {
        synchronized (this) {
            if (this.ticketCount == ticketCount) {
                return;
            }
            this.ticketCount = ticketCount;
            PrefManager.getInstance().putInt(KEY_TICKET_COUNT, ticketCount);
        }
        notifyPlanStatusUpdated();
    }

    private void notifyPlanUpdated() {
        for (ConnectionListener listener : snapshot()) {
            listener.onConnectStart();
        }
    }

    private void notifyPlanStatusUpdated() {
        for (ConnectionListener listener : snapshot()) {
            listener.onConnectStop();
        }
    }

    private List<ConnectionListener> snapshot() {
        synchronized (listeners) {
            return new ArrayList<ConnectionListener>(listeners);
        }
    }
}
