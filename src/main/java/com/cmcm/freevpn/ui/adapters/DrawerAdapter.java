/*
 * Binds a list of DrawerItem entries to drawer rows built from one layout, each row showing an
 * icon string and a name; rows are recycled through a holder stored in the view tag.
 */
package com.cmcm.freevpn.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import free.vpn.usa.unlock.proxy.leopard.R;

import java.util.List;

public final class DrawerAdapter extends ArrayAdapter<DrawerItem>
{
    private List<DrawerItem> items;
    private int layoutResId;

    public DrawerAdapter(Context context, List<DrawerItem> listItems) {
        super(context, R.layout.custom_drawer_item, listItems);
        items = listItems;
        layoutResId = R.layout.custom_drawer_item;
    }

    /**
     * Builds or reuses a row, then fills it from the item at position in items; the parent's
     * context must be an Activity because the inflater is taken from it, otherwise the cast
     * throws.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        DrawerItemHolder drawerHolder;

        if (rowView == null)
        {
            LayoutInflater inflater = ((Activity)parent.getContext()).getLayoutInflater();
            drawerHolder = new DrawerItemHolder();

            rowView = inflater.inflate(layoutResId, parent, false);

            drawerHolder.icon = (TextView)rowView.findViewById(R.id.drawer_icon);
            drawerHolder.itemName = (TextView)rowView.findViewById(R.id.drawer_itemName);

            // The holder is kept on the row so later reuse skips the findViewById lookups.
            rowView.setTag(drawerHolder);
        } else
        {
            drawerHolder = (DrawerItemHolder) rowView.getTag();
        }

        DrawerItem dItem = items.get(position);

        // -1 marks an item without an icon
        if (dItem.iconResId != -1) {
            drawerHolder.icon.setText(rowView.getResources().getString(dItem.iconResId));
        }
        else
        {
            // Clearing the text keeps a recycled row from showing the previous item's icon.
            drawerHolder.icon.setText(null);
        }
        drawerHolder.itemName.setText(dItem.itemName);

        return rowView;
    }

    private static final class DrawerItemHolder
    {
        TextView icon;
        TextView itemName;
    }
}
