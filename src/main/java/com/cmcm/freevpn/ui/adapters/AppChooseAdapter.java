/*
 * Feeds a grid of app choices from a list of PackageInfo, in which three placeholder package names
 * stand for special cells rather than installed apps. getView reuses rows through a holder stored
 * as the view's tag. It then draws one of three things: a green-circled font icon with a text
 * label for the copy-link and more cells, a blank disabled cell for the empty placeholder, or the
 * real app's icon and label looked up by package name. A package that cannot be found gives a
 * blank cell instead of an error.
 */
package com.cmcm.freevpn.ui.adapters;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.util.IconFontUtils;
import com.cmcm.freevpn.util.PackageUtils;

import free.vpn.usa.unlock.proxy.leopard.R;

import java.util.List;

public final class AppChooseAdapter extends BaseAdapter {
    /**
     * May be null, in which case getCount reports 0 and no rows are requested.
     */
    private List<PackageInfo> packages;

    public AppChooseAdapter(List<PackageInfo> packages) {
        this.packages = packages;
    }

    @Override
    public final int getCount() {
        return packages != null ? packages.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return packages.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        PackageInfo packageInfo = packages.get(position);
        View convertView1 = convertView;
        AppChooseViewHolder holder;
        if (convertView1 == null) {
            // The row is inflated from the application instance's context without a parent. The
            // holder is kept as the view's tag so later binds skip the findViewById lookups.
            convertView1 = LayoutInflater.from(FreeVPNApplication.getInstance()).inflate(R.layout.app_choose_grid_item, null, false);
            holder = new AppChooseViewHolder();
            holder.icon = (ImageView) convertView1.findViewById(R.id.app_choose_icon);
            holder.name = (TextView) convertView1.findViewById(R.id.app_choose_name_txt);
            convertView1.setTag(holder);
        } else {
            holder = (AppChooseViewHolder) convertView1.getTag();
        }

        // Re-enabled on every bind because a recycled view may have been disabled by an earlier
        // fake.empty cell.
        convertView1.setEnabled(true);
        try {
            // The placeholder names are matched before any PackageManager lookup, so they never
            // reach the NameNotFoundException path.
            if (packageInfo.packageName.equals("fake.copy.link") || packageInfo.packageName.equals("fake.load.more") || packageInfo.packageName.equals("fake.empty")) {
                if (packageInfo.packageName.equals("fake.copy.link")) {
                    Drawable copyDrawable = IconFontUtils.createIconDrawable(R.string.iconfont_icon_copy_link, R.color.symbol_text_black);
                    holder.icon.setImageDrawable(copyDrawable);
                    holder.icon.setBackgroundResource(R.drawable.task_item_circle_bg_green);
                    holder.name.setText(R.string.vpn_invite_friends_copy_link);
                } else if (packageInfo.packageName.equals("fake.load.more")) {
                    Drawable shareDrawable = IconFontUtils.createIconDrawable(R.string.iconfont_icon_more_share, R.color.symbol_text_black);
                    holder.icon.setImageDrawable(shareDrawable);
                    holder.icon.setBackgroundResource(R.drawable.task_item_circle_bg_green);
                    holder.name.setText(R.string.vpn_more);
                } else if (packageInfo.packageName.equals("fake.empty")) {
                    // Image and background are both cleared because a recycled view may still
                    // carry another cell's icon and green circle.
                    holder.name.setText(" ");
                    holder.icon.setImageDrawable(null);
                    holder.icon.setBackgroundResource(0);
                    convertView1.setClickable(false);
                    convertView1.setEnabled(false);
                }
            } else {
                PackageManager packageManager = FreeVPNApplication.getInstance().getPackageManager();
                // getApplicationIcon is the call that throws NameNotFoundException here.
                Drawable icon = packageManager.getApplicationIcon(packageInfo.packageName);
                holder.icon.setImageDrawable(icon);
                holder.name.setText(PackageUtils.getAppLabel(packageInfo.packageName));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // When the package is not installed, the cell is shown blank.
            holder.icon.setImageDrawable(null);
            holder.name.setText(" ");
        }
        return convertView1;
    }

    /**
     * Holds the two child views of a row so recycling avoids repeated lookups.
     */
    static final class AppChooseViewHolder {
        ImageView icon;
        TextView name;
    }

}
