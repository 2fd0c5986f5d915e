/*
 * Sends a typed invite code to the cloud for redemption through an RxJava chain. The click handler
 * trims the text, and redeem() checks that it is non-empty and that the network is up. It then
 * runs the call on the io scheduler and hands the answer to the gain callbacks on the main thread.
 * The single Disposable in request is the state the screen keeps: onDestroy disposes it so neither
 * callback runs for a screen that is gone. The submit button is disabled from the moment of
 * subscription until doFinally turns it back on.
 */
package com.cmcm.freevpn.ui;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cmcm.freevpn.cloud.VpnCloudApi;
import com.cmcm.freevpn.toast.ToastCompat;
import com.cmcm.freevpn.ui.view.TitleBar;
import com.cmcm.freevpn.ui.view.TitleBarBuilder;
import com.cmcm.freevpn.util.GainDialogHelper;
import com.cmcm.freevpn.util.GainErrorCallback;
import com.cmcm.freevpn.util.GainSuccessCallback;
import com.cmcm.freevpn.util.NetworkUtil;

import free.vpn.usa.unlock.proxy.leopard.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

/**
 * Drawer item 5 for users who did not install through an invite: a friend's invite code is
 * redeemed with the cloud. The gain callbacks show the result: the invite result dialog and
 * INSTALL_FROM_UTM_CONTENT set on success (the drawer then shows that dialog instead of this
 * screen), the invite error dialog otherwise.
 */
public class PromotionCodeActivity extends BaseAppCompatActivity {
    private EditText codeInput;
    private View submitButton;
    private GainDialogHelper dialogHelper;
    /**
     * The redeem call in flight, if any. It is overwritten by each redeem() and cleared in
     * onDestroy.
     */
    private Disposable request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_code);
        TitleBarBuilder.create((TitleBar) findViewById(R.id.title_bar))
                .setBackgroundColor(ContextCompat.getColor(this, R.color.gen_primary_color))
                .setBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setTitle(R.string.activities_promotion_title);

        // One helper shared by the success and error callbacks, so both dialogs come from the same
        // place.
        dialogHelper = new GainDialogHelper(this);
        codeInput = (EditText) findViewById(R.id.promotion_code_input);
        submitButton = findViewById(R.id.promotion_code_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a code pasted with spaces still matches, and an input of only
                // spaces, e.g. "   ", becomes "" and gets the empty toast.
                redeem(codeInput.getText().toString().trim());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels a redeem still running so its callbacks do not fire after the screen is
        // destroyed. Setting it to null makes a second pass do nothing.
        if (request != null) {
            request.dispose();
            request = null;
        }
        super.onDestroy();
    }

    @Override
    public final int[] getFitsSystemWindowIds() {
        // Only the title bar takes the system window insets.
        return new int[]{
                R.id.title_bar,
        };
    }

    private void redeem(String code) {
        // Nothing is sent for an empty code, and the button is never disabled on this path.
        if (TextUtils.isEmpty(code)) {
            ToastCompat.makeText(this, getString(R.string.activities_promotion_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        // Checked before the button is disabled, so the user can retry at once when the network
        // returns.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastCompat.makeText(this, getString(R.string.vpn_toast_no_internet), Toast.LENGTH_LONG).show();
            return;
        }
        // One request at a time: the button is off until the answer is in.
        submitButton.setEnabled(false);
        // subscribeOn(io) keeps the network call off the main thread, and observeOn(main) lets the
        // callbacks touch views. doFinally re-enables the button after success, error or disposal
        // alike.
        request = VpnCloudApi.getInstance().validateInviteCode(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() {
                        submitButton.setEnabled(true);
                    }
                })
                .subscribe(new GainSuccessCallback(dialogHelper), new GainErrorCallback(dialogHelper));
    }
}
