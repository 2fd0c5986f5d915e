package com.cmcm.freevpn.ui;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.cmcm.freevpn.events.ConnectionEvent;

import de.greenrobot.event.EventBus;

/**
 * Follows the connect scene of the main screen: a connection that ends connected (7) or
 * disconnected (8) closes it, and the listener hears so (the main screen then lets the dialogs
 * held back for a connect request show). baseView is the screen's layer for a scene's pull view,
 * pullView that view when one is placed there. The screen clears the fields when it is destroyed,
 * and the controller then stops listening at the next event.
 */
public final class ScenePullController {
    public interface ScenePullListener {
        void onScenePullClosed();
    }

    public Context context;
    public RelativeLayout baseView;
    public ScenePullListener listener;
    public View pullView;

    public ScenePullController(Context context, RelativeLayout baseView, ScenePullListener listener) {
        this.context = context;
        this.baseView = baseView;
        this.listener = listener;
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(ConnectionEvent event) {
        if (listener == null) {
            EventBus.getDefault().unregister(this);
            return;
        }
        if (event.state == 7 || event.state == 8) {
            listener.onScenePullClosed();
        }
    }
}
