/*
 * Shows VPN regions as rows with a country flag, a name, and either a free label or a blocked
 * quota, highlighting the region that was current when the adapter was built. It registers itself
 * as a VpnStatusListener at construction and keeps the latest status, which decides whether the
 * selected row shows its checked label. Flags load through Glide. Flag highlights stay cleared
 * until the first flag image in any adapter instance finishes loading, after which the whole list
 * is redrawn.
 */
package com.cmcm.freevpn.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.cmcm.freevpn.ConnectionStates;
import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.region.RegionManager;
import com.cmcm.freevpn.region.RegionProfile;
import com.cmcm.freevpn.region.state.VpnStatusNotifier;
import com.cmcm.freevpn.ui.IconFontTextView;
import com.cmcm.freevpn.ui.view.CmCircleImageView;
import com.cmcm.freevpn.util.FlagUrlUtil;
import com.cmcm.freevpn.vpnservice.listener.VpnStatusListener;

import free.vpn.usa.unlock.proxy.leopard.R;

import java.util.ArrayList;

public final class RegionListAdapter extends BaseAdapter implements VpnStatusListener {
    /**
     * Static, so it is shared by every instance and, once any flag has loaded, stays true because
     * nothing in this class sets it back.
     */
    private static boolean imageLoaded = false;
    ArrayList<RegionProfile> regions;
    /**
     * Last connection status from onStatusChanged; 0 until the first callback.
     */
    private int status = 0;
    private Context context;
    /**
     * Name of the current region at construction; it is compared with each row's name and is not
     * updated afterwards in this class.
     */
    private String selectedName = null;
    /**
     * Bound to the main looper explicitly, so creating the adapter does not depend on the
     * constructing thread having a looper.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public RegionListAdapter(Context context, ArrayList<RegionProfile> region_items) {
        regions = region_items;
        VpnStatusNotifier.getInstance().addListener(this);
        RegionProfile currentRegion = RegionManager.getInstance().getCurrentRegion();
        if (currentRegion != null) {
            selectedName = currentRegion.name;
        }
        this.context = context;
    }

    @Override
    public final int getCount() {
        // A null region list counts as zero rows, so getView is not asked for any row.
        return regions != null ? regions.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return regions != null ? regions.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        RegionProfile child1 = regions.get(position);

        RegionItemHolder holder = null;
        // The holder caches the row's views in its tag, so only a newly inflated row pays for the
        // lookups.
        if (view == null) {
            view = LayoutInflater.from(FreeVPNApplication.getInstance()).inflate(R.layout.profile_region_list_item, null, false);
            holder = new RegionItemHolder();
            holder.rowRoot = view;
            holder.flag = (CmCircleImageView) view.findViewById(R.id.country_flag);
            holder.flagLayout = view.findViewById(R.id.country_flag_layout);
            holder.flagHighlight = (ImageView) view.findViewById(R.id.country_flag_highlight);
            holder.title = (TextView) view.findViewById(de.blinkt.openvpn.R.id.title);
            holder.description = (TextView) view.findViewById(R.id.srv_description);
            holder.divider = view.findViewById(R.id.divider_line);
            holder.checkedLabel = view.findViewById(R.id.checked_label);
            holder.iconPoint = (IconFontTextView) view.findViewById(R.id.icon_point);
            view.setTag(holder);
        } else {
            holder = (RegionItemHolder) view.getTag();
        }

        // LOAD COUNTRY FLAG AVATAR
        String flagIconUrl = FlagUrlUtil.getFlagUrl(child1.phoneCountryCode, child1.isoCode);

        // With no flag URL the default icon is set directly; otherwise Glide shows the same icon
        // as placeholder while the flag loads, caches the downloaded data on disk, and cross-fades
        // the result in.
        if (TextUtils.isEmpty(flagIconUrl)) {
            holder.flag.setImageResource(R.drawable.a016_country_default_icon);
        } else {
            final com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                    .placeholder(R.drawable.a016_country_default_icon);

            Glide.with(context)
                    .load(flagIconUrl).apply(requestOptions)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                        // Returning false lets Glide handle the failure as usual.
                        @Override
                        public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        // The first load sets the shared loaded flag and redraws every row so
                        // highlights can appear. Returns false.
                        @Override
                        public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (!imageLoaded) {
                                imageLoaded = true;
                                notifyDataSetChanged();
                            }
                            return false;
                        }
                    })
                    .into(holder.flag);
        }

        // An available region shows the free label in the primary color with the point icon
        // hidden; otherwise the row shows the blocked quota number, e.g. a quota of 3 shows "3",
        // in the item text color with the point icon visible.
        holder.description.setVisibility(View.VISIBLE);
        if (child1.isAvailable()) {
            holder.description.setText(R.string.vpn_location_free);
            holder.description.setTextColor(ContextCompat.getColor(FreeVPNApplication.getInstance(), R.color.gen_primary_color));
            holder.iconPoint.setVisibility(View.GONE);
        } else {

            holder.description.setText(String.valueOf(child1.getBlockedQuota()));
            holder.description.setTextColor(ContextCompat.getColor(FreeVPNApplication.getInstance(), R.color.item_text_color));
            holder.iconPoint.setVisibility(View.VISIBLE);
        }
        holder.title.setText(child1.name);
        // Highlights wait for imageLoaded; before that the highlight image is cleared, and a null
        // isoCode clears it as well.
        if (position < 0 || child1.isoCode == null || !imageLoaded) {
            holder.flagHighlight.setImageResource(0);
            holder.flagHighlight.setImageBitmap(null);
        } else {
            // Flag background choice: "CA", "JP" and "SG" use flag_round_bg, any other code such
            // as "FR" uses the white round background.
            if (child1.isoCode.equals("CA") || child1.isoCode.equals("JP") || child1.isoCode.equals("SG")) {
                holder.flagLayout.setBackgroundResource(R.drawable.flag_round_bg);
            } else {
                holder.flagLayout.setBackgroundResource(R.drawable.flag_round_bg_white);
            }
            // Only the "US" row gets the balloon tag, and only while the preference enables it;
            // every other row clears the highlight so recycled rows drop an earlier tag.
            if (PrefManager.getInstance().isLocationBalloonEnabled() && child1.isoCode.equals("US")) {
                holder.flagHighlight.setImageResource(R.drawable.location_balloon_tag);
            } else {
                holder.flagHighlight.setImageResource(0);
                holder.flagHighlight.setImageBitmap(null);
            }
        }
        // The selected row is matched by name, so two regions with the same name are both
        // highlighted; unselected rows reset to white and hide the checked label.
        if (!TextUtils.isEmpty(selectedName) && selectedName.equals(child1.name) && holder.rowRoot != null) {
            holder.rowRoot.setBackgroundColor(ContextCompat.getColor(FreeVPNApplication.getInstance(), R.color.task_item_layout_bg_pressed));
            // status 7 shows the checked label on the selected region
            if (status == 7) {
                holder.checkedLabel.setVisibility(View.VISIBLE);
            } else {
                holder.checkedLabel.setVisibility(View.GONE);
            }
        } else {
            holder.rowRoot.setBackgroundColor(ContextCompat.getColor(FreeVPNApplication.getInstance(), R.color.white));
            holder.checkedLabel.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public final void onStatusChanged(int status, int level, String detailstatus) {
        this.status = status;
        // status is kept on every call, but the list redraws only for 7 or statuses that
        // isIdleState accepts. The redraw is posted so notifyDataSetChanged runs on the main
        // looper.
        if (this.status == 7 || ConnectionStates.isIdleState(this.status)) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Empty: server updates leave this list unchanged.
     */
    @Override
    public final void onServerUpdate() {
    }

    static final class RegionItemHolder {
        ImageView flag;
        ImageView flagHighlight;
        TextView title;
        TextView description;
        View divider;
        View rowRoot;
        View flagLayout;
        View checkedLabel;
        IconFontTextView iconPoint;
    }
}
