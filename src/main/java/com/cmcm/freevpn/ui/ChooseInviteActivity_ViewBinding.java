/*
 * Connects the views of ChooseInviteActivity to its fields. The constructor looks up each id in
 * the source view and assigns the view to the target, with Utils failing when a required id is
 * missing. It also wires the close view to the activity's onClick, and unbind clears these
 * references once.
 */
package com.cmcm.freevpn.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import free.vpn.usa.unlock.proxy.leopard.R;

public class ChooseInviteActivity_ViewBinding implements Unbinder {
    private ChooseInviteActivity target;

    private View closeView;

    public ChooseInviteActivity_ViewBinding(final ChooseInviteActivity target, View source) {
        this.target = target;

        View view;
        target.headerLayout = Utils.findRequiredView(source, R.id.choose_invite_header_layout, "field 'headerLayout'");
        view = Utils.findRequiredView(source, R.id.choose_invite_header_close, "field 'closeView' and method 'onClick'");
        target.closeView = view;
        closeView = view;
        // The debouncing listener forwards the tap to ChooseInviteActivity.onClick, which finishes
        // the activity when the ids match.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.inviteTitle = Utils.findRequiredViewAsType(source, R.id.choose_invite_title_main_txt, "field 'inviteTitle'", TextView.class);
        target.inviteCode = Utils.findRequiredViewAsType(source, R.id.choose_invite_code_txt, "field 'inviteCode'", TextView.class);
    }

    @Override
    public void unbind() {
        ChooseInviteActivity target = this.target;
        // A second unbind throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.headerLayout = null;
        target.closeView = null;
        target.inviteTitle = null;
        target.inviteCode = null;

        closeView.setOnClickListener(null);
        closeView = null;
    }
}
