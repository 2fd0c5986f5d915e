/*
 * Sorts four PackageInfo objects with PackageOrderComparator and a three-name order list, then
 * checks the resulting package names. The one package not in the list moves to the front, and the
 * rest follow the list's order, whatever their input order.
 */
package com.cmcm.freevpn.util;

import static org.junit.Assert.assertEquals;

import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackageOrderComparatorTest {

    /**
     * Builds a PackageInfo with only its package name set.
     */
    private static PackageInfo pkg(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        return info;
    }

    /** The invite screen lists messengers in the order of its name list; unlisted apps come first. */
    @Test
    @SuppressWarnings("unchecked")
    public void sortsByTheGivenListWithUnlistedFirst() {
        ArrayList<String> order = new ArrayList<>(Arrays.asList("com.whatsapp", "com.facebook.orca", "jp.naver.line.android"));
        // The input order differs from the list's order, so the test passes only if the comparator
        // reorders the listed packages.
        List<PackageInfo> apps = new ArrayList<>(Arrays.asList(
                pkg("jp.naver.line.android"), pkg("com.whatsapp"), pkg("org.other"), pkg("com.facebook.orca")));
        Collections.sort(apps, new PackageOrderComparator(order));
        List<String> names = new ArrayList<>();
        for (PackageInfo app : apps) {
            names.add(app.packageName);
        }
        assertEquals(Arrays.asList("org.other", "com.whatsapp", "com.facebook.orca", "jp.naver.line.android"), names);
    }
}
