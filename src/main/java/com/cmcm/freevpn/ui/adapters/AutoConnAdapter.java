/*
 * Adapts a two-level tree of ConnectNode objects to an ExpandableListView. Each group shows only a
 * title, taken from the node's type as a string resource. Each child shows an installed app's
 * label, icon, optional description and a toggle reflecting its checked flag. Group and child rows
 * share one layout and hide or show parts of it on every bind, because recycled views keep earlier
 * visibility. Group rendering also pushes each node's expanded flag into the list, child icons are
 * loaded through Glide with the ConnectNode itself as the model, and row ids come from nodeId.
 */
package com.cmcm.freevpn.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cmcm.freevpn.ui.ToggleSwitchButton;
import com.cmcm.freevpn.util.PackageUtils;

import free.vpn.usa.unlock.proxy.leopard.R;

import java.util.ArrayList;
import java.util.List;

public class AutoConnAdapter extends BaseExpandableListAdapter {

    @SuppressWarnings("unused")
    private static final String TAG = AutoConnAdapter.class.getSimpleName();

    /**
     * A private copy of the caller's list, but the nodes themselves are shared, so changes to
     * their fields made elsewhere show on the next redraw.
     */
    private List<ConnectNode> groups = new ArrayList<>();
    /**
     * Used only to start Glide loads; a null context or a finishing activity skips icon loading.
     */
    public Context context;

    public AutoConnAdapter(Context context, List<ConnectNode> data) {
        // addAll throws NullPointerException if data is null, so a list is required; later changes
        // to the caller's list are not seen here.
        this.groups.addAll(data);
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Positions at or past the end give 0 instead of throwing.
        return groups != null && groupPosition < groups.size() ? groups.get(groupPosition).childCount() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    /**
     * Returns null for a position at or past the end.
     */
    public final ConnectNode getGroupItem(int groupPosition) {
        return groups != null && groupPosition < groups.size() ? groups.get(groupPosition) : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    public final ConnectNode getChildItem(int groupPosition, int childPosition) {
        if (groups != null && groupPosition < groups.size()) {
            ConnectNode group = groups.get(groupPosition);
            // Both the group and the child index are checked, so out-of-range pairs give null.
            if (group != null && childPosition < group.childCount()) {
                return group.getChild(childPosition);
            }
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // nodeId is final, so a group keeps one id for its lifetime, which hasStableIds relies on;
        // -1 marks a position past the end.
        return groups != null && groupPosition < groups.size() ? groups.get(groupPosition).nodeId : -1;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        if (groups != null && groupPosition < groups.size()) {
            ConnectNode group = groups.get(groupPosition);
            if (group != null && childPosition < group.childCount()) {
                return group.getChild(childPosition).nodeId;
            }
        }
        return -1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        AutoConnViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching, so layout params come from the list
            // while the list itself adds the row.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.auto_conn_app_list_item, parent, false);
            holder = new AutoConnViewHolder();

            holder.divider = convertView.findViewById(R.id.top_divider);

            holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.name = (TextView) convertView.findViewById(R.id.app_name);
            holder.toggle = (ToggleSwitchButton) (convertView.findViewById(R.id.toggle_switch_btn));

            convertView.setTag(holder);
        } else {
            holder = (AutoConnViewHolder) convertView.getTag();
        }

        // Only the first group hides its top divider, so dividers appear between groups.
        holder.divider.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);

        // Group rows hide the icon and toggle; the description view is never looked up for groups.
        holder.icon.setVisibility(View.GONE);
        holder.toggle.setVisibility(View.GONE);

        int type = groups.get(groupPosition).type;
        // type is an int, so setText resolves it as a string resource id and it must be a valid
        // one.
        holder.name.setText(type);

        // The parent is cast to ExpandableListView, so this adapter works only inside one.
        ExpandableListView expandableListView = (ExpandableListView) parent;
        ConnectNode group = groups.get(groupPosition);
        // Expansion follows the node's flag on every draw, and the isGroupExpanded checks avoid
        // calling expand or collapse when the list already agrees. Since expanded starts true,
        // groups open on first display.
        if (group.expanded) {
            if (!expandableListView.isGroupExpanded(groupPosition)) {
                expandableListView.expandGroup(groupPosition);
            }
        } else {
            if (expandableListView.isGroupExpanded(groupPosition)) {
                expandableListView.collapseGroup(groupPosition);
            }
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        AutoConnViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.auto_conn_app_list_item, parent, false);
            viewHolder = new AutoConnViewHolder();

            viewHolder.divider = convertView.findViewById(R.id.top_divider);

            viewHolder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.app_name);
            viewHolder.description = (TextView) convertView.findViewById(R.id.description);
            viewHolder.toggle = (ToggleSwitchButton) (convertView.findViewById(R.id.toggle_switch_btn));

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AutoConnViewHolder) convertView.getTag();
        }

        // Child rows hide the divider and reset the description, which a recycled row may still
        // show from another child.
        viewHolder.divider.setVisibility(View.GONE);
        viewHolder.description.setVisibility(View.GONE);

        viewHolder.icon.setVisibility(View.VISIBLE);
        viewHolder.toggle.setVisibility(View.VISIBLE);

        ConnectNode group = groups.get(groupPosition);
            ConnectNode child = group.getChild(childPosition);

            String packageName = child.packageName;
            viewHolder.name.setText(PackageUtils.getAppLabel(packageName));

            // -1 means no description; any other value is used as a string resource id.
            if (child.descriptionRes != -1) {
                viewHolder.description.setText(child.descriptionRes);
                viewHolder.description.setVisibility(View.VISIBLE);
            }

            viewHolder.toggle.setChecked(child.checked);

        try {
            // Glide rejects loads for destroyed activities, so icon loading is skipped when the
            // context is missing or its activity is finishing. Any exception from the load is
            // swallowed below, leaving the row without a new icon.
            if (this.context == null ||
                    ((this.context instanceof Activity) && ((Activity)this.context).isFinishing())) {
            } else {
                // DiskCacheStrategy.NONE keeps these icons out of Glide's disk cache, so each is
                // decoded again when it is not in memory.
                com.bumptech.glide.request.RequestOptions options =
                        new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
                // The ConnectNode is the Glide model, so a loader and decoder for ConnectNode,
                // such as AppIconLoaders.AppIconLoaderFactory with AppIconDecoder, must be
                // registered with Glide for an icon to appear.
                Glide.with(this.context)
                        .asDrawable()
                        .load(child)
                        .apply(options)
                        .into(viewHolder.icon);
            }
        } catch (Exception e) { }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are selectable so taps on a row reach the list's child click handling.
        return true;
    }

    /**
     * description is looked up only for child rows and stays null in holders created for groups.
     */
    private static final class AutoConnViewHolder {

        View divider;

        ImageView icon;

        TextView name;

        ToggleSwitchButton toggle;

        TextView description;
    }

}
