/*
 * Each variant fills an ErrorPromptView with a message, a button label and a click action through
 * chained setters, so a caller picks a prompt type and calls apply() on the view. NoInternetPrompt
 * shows its button only when it has a listener, ServerFailPrompt always shows it, and
 * SystemTimePrompt supplies its own action.
 */
package com.cmcm.freevpn.ui.view;

import android.content.Intent;
import android.view.View;

import free.vpn.usa.unlock.proxy.leopard.R;

public abstract class ErrorPrompt {
    public abstract void apply(ErrorPromptView errorPromptView);

    public static final class NoInternetPrompt extends ErrorPrompt {
        private View.OnClickListener clickListener;

        public NoInternetPrompt(View.OnClickListener onClickListener) {
            this.clickListener = onClickListener;
        }

        @Override
        public final void apply(ErrorPromptView view) {
            // 0 and 8 are the values of View.VISIBLE and View.GONE, so a null listener hides the
            // button.
            view.setMessage(R.string.vpn_no_internet_dialog_subtitle).setButtonVisibility(this.clickListener != null ? 0 : 8).setButtonText(R.string.vpn_check).setButtonClickListener(this.clickListener);
        }
    }

    public static final class ServerFailPrompt extends ErrorPrompt {
        private View.OnClickListener clickListener;

        public ServerFailPrompt(View.OnClickListener onClickListener) {
            this.clickListener = onClickListener;
        }

        @Override
        public final void apply(ErrorPromptView view) {
            view.setMessage(R.string.vpn_invite_friends_server_fail_dialog_subtitle).setButtonVisibility(0).setButtonText(R.string.vpn_mainpage_button_retry).setButtonClickListener(this.clickListener);
        }
    }

    public static final class SystemTimePrompt extends ErrorPrompt {
        @Override
        public final void apply(ErrorPromptView prompt) {
            prompt.setMessage(R.string.vpn_error_system_time_incorrect).setButtonVisibility(0).setButtonText(R.string.vpn_check).setButtonClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Opens the system date and time settings through the view's context, then
                    // hides the prompt in the same click.
                    prompt.getContext().startActivity(new Intent("android.settings.DATE_SETTINGS"));
                    prompt.setVisibility(View.GONE);
                }
            });
        }
    }
}
