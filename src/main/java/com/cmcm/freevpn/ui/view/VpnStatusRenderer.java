/*
 * Turns the auto-connect status code delivered by VpnStatusPresenter.checkStatus into updates on
 * the presenter's StatusView, reading icon resources from the VpnStatusSource. Codes 0, 2 and 3
 * set a fixed subtitle and icon and call show(); code 1 also builds a row of app icons with a
 * subtitle counting the rest and does not call show(); any other code changes nothing.
 */
package com.cmcm.freevpn.ui.view;

import android.graphics.drawable.Drawable;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.util.PackageUtils;
import com.cmcm.freevpn.util.autoconnect.AutoConnectHelper;

import free.vpn.usa.unlock.proxy.leopard.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class VpnStatusRenderer extends VpnStatusPresenter.StatusResultHandler {
    final VpnStatusPresenter presenter;
    final VpnStatusPresenter.VpnStatusSource source;

    public VpnStatusRenderer(VpnStatusPresenter presenter, VpnStatusPresenter.VpnStatusSource source) {
        this.presenter = presenter;
        this.source = source;
    }

    @Override
    final void dispatch(int result) {
        switch (result) {
            case 1:
                List<String> packageList = AutoConnectHelper.getPackageNames();
                int maxIconCnt = presenter.view.getMaxIconCount();
                // With more packages than icon slots, one slot is given up to leave room for a
                // count of the others; 4 slots and 6 packages allow at most 3 icons.
                if (packageList.size() > maxIconCnt) {
                    maxIconCnt = maxIconCnt - 1;
                }
                List<Drawable> icons = new ArrayList<>();
                int index = 0;
                Iterator<String> it = packageList.iterator();
                while (it.hasNext()) {
                    Drawable appIcon = PackageUtils.getAppIcon(it.next());
                    // Packages without an icon are skipped and not counted, so they end up in
                    // remainingSum.
                    if (appIcon != null) {
                        icons.add(appIcon);
                        index++;
                        if (index >= maxIconCnt) {
                            break;
                        }
                    }
                }
                int remainingSum = packageList.size() - index;
                // Two or more left over picks the count text, so 6 packages with 3 icons shown
                // gives 3; otherwise the plural text is chosen by the number of icons shown, as
                // with 3 packages and 4 slots, which leaves 0 over and uses quantity 3.
                String subText = remainingSum >= 2 ? FreeVPNApplication.getInstance().getString(R.string.vpn_ac_subtitle_protected, new Object[]{Integer.valueOf(remainingSum)}) : FreeVPNApplication.getInstance().getResources().getQuantityString(R.plurals.vpn_ac_subtitle_protected_plural, index);
                presenter.view.setSubtitle(subText);
                presenter.view.setIconRes(this.source.getIconRes());
                presenter.view.setIcons(icons);
                return;
            case 2:
                presenter.view.setSubtitle(FreeVPNApplication.getInstance().getString(R.string.vpn_ac_subtitle_disabled));
                presenter.view.setIconRes(this.source.getIconRes());
                presenter.view.show();
                return;
            case 3:
                presenter.view.setSubtitle(FreeVPNApplication.getInstance().getString(R.string.vpn_ac_subtitle_permission));
                presenter.view.setIconRes(this.source.getPermissionIconRes());
                presenter.view.show();
                return;
            case 0:
                presenter.view.setSubtitle(FreeVPNApplication.getInstance().getString(R.string.vpn_ac_subtitle_inactive));
                presenter.view.setIconRes(this.source.getIconRes());
                presenter.view.show();
                return;
            default:
                return;
        }
    }
}
