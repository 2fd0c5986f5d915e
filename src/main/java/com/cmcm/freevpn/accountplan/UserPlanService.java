package com.cmcm.freevpn.accountplan;

import com.cmcm.freevpn.vpnservice.listener.ConnectionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The account plan in the VPN service process: the plan type, the points (score), the points
 * gained today (connect time), subscription days and tickets. ConnectionService serves it to the
 * other processes over its binder; PlanAwareVpnProxy reads it directly in this process. A change
 * of the plan or its points is told to the listeners as onConnectStart, a change of its status
 * (days, tickets) as onConnectStop.
 */
public final class UserPlanService {

    private static UserPlanService instance;

    private final Vector<ConnectionListener> listeners = new Vector<ConnectionListener>();
    private int currentPlan;
    private int score;
    private int connectTime;
    private int subscriptionDays;
    private int ticketCount;

    private UserPlanService() {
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
        }
        notifyPlanUpdated();
    }

    public void setSubscriptionDays(int subscriptionDays) {
        synchronized (this) {
            if (this.subscriptionDays == subscriptionDays) {
                return;
            }
            this.subscriptionDays = subscriptionDays;
        }
        notifyPlanStatusUpdated();
    }

    public void setTicketCount(int ticketCount) {
        synchronized (this) {
            if (this.ticketCount == ticketCount) {
                return;
            }
            this.ticketCount = ticketCount;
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
