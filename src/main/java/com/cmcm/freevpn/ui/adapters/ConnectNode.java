/*
 * Tree node for the auto-connect list. One constructor makes a group titled by a string-resource
 * type; the other makes a child app entry with its package, checked state and description
 * resource. addChild appends a node and points that node's parent back at this one, and children
 * keep insertion order.
 */
package com.cmcm.freevpn.ui.adapters;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ConnectNode {
    public int type;

    public ConnectNode parent;
    public final long nodeId;
    public boolean expanded = true;
    private List<ConnectNode> children = new ArrayList<>();

    public String packageName;
    public boolean checked;
    public int descriptionRes;

    public ConnectNode(int type) {
        this.type = type;
        // The id is the current time plus a random int; it is fixed at construction and read by
        // the adapter as a stable row id.
        nodeId = System.currentTimeMillis() + new Random().nextInt();
    }

    public ConnectNode(String packageName, boolean checked, int descriptionRes) {
        this.packageName = packageName;
        this.checked = checked;
        this.descriptionRes = descriptionRes;
        nodeId = System.currentTimeMillis() + new Random().nextInt();
    }

    public final void addChild(ConnectNode item) {
        children.add(item);
        item.parent = this;
    }

    public final int childCount() {
        return children.size();
    }

    public final ConnectNode getChild(int position) {
        return children.get(position);
    }
}
