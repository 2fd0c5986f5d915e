/*
 * Sorts strings by their position in the given list; unlisted strings get index -1 and sort ahead
 * of listed ones, and two unlisted strings compare equal.
 */
package com.cmcm.freevpn.util;

import java.util.ArrayList;
import java.util.Comparator;

public final class StringOrderComparator implements Comparator {
    private ArrayList<String> order = new ArrayList();

    public StringOrderComparator(ArrayList<String> order) {
        this.order = order;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        String p1 = (String) o1;
        String p2 = (String) o2;
        return order.indexOf(p1) - order.indexOf(p2);
    }
}
