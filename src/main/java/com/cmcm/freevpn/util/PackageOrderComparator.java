/*
 * Sorts PackageInfo objects by where their package names sit in the given list; a name not in the
 * list gets index -1 and so sorts before every listed one.
 */
package com.cmcm.freevpn.util;

import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.Comparator;

public final class PackageOrderComparator implements Comparator {
    private ArrayList<String> order = new ArrayList();

    public PackageOrderComparator(ArrayList<String> order) {
        this.order = order;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        PackageInfo p1 = (PackageInfo) o1;
        PackageInfo p2 = (PackageInfo) o2;
        return order.indexOf(p1.packageName) - order.indexOf(p2.packageName);
    }
}
