package com.cmcm.freevpn.ui.adapters;

/**
 * One row of the drawer menu: what it opens (id), its text and its icon-font string (-1 for none).
 */
public final class DrawerItem {
    public final int id;
    public final String itemName;
    public final int iconResId;

    public DrawerItem(int id, String itemName, int iconResId) {
        this.id = id;
        this.itemName = itemName;
        this.iconResId = iconResId;
    }
}
