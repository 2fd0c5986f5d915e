/*
 * Supplies intro pager pages whose content is chosen by an integer page type, one page per entry
 * of the type list given at construction. Each page is inflated on demand, filled with an icon
 * string, title and subtitle picked by type, and removed again on destroy. A per-position flag
 * makes loadPage report a page view at most once per position. The first instantiation of position
 * 0 calls loadPage itself, so the opening page is counted without a swipe.
 */
package com.cmcm.freevpn.ui.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.analytics.PageViewReporter;
import com.cmcm.freevpn.ui.view.ScreenSizeUtil;
import com.cmcm.freevpn.util.ActivityUtils;
import com.cmcm.freevpn.util.DisplayUtils;

import free.vpn.usa.unlock.proxy.leopard.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class IntroPagerAdapter extends PagerAdapter {

    private Context context = null;
    /**
     * Held only to build pages; later changes to this list do not alter pages or loaded, which are
     * sized and filled once in the constructor.
     */
    private LinkedList<Integer> pageTypes = null;
    private List<PageItem> pages = null;
    /**
     * Indexed like pages; true once that position's page view has been reported.
     */
    private boolean[] loaded = null;
    /**
     * Cleared after the first instantiation of position 0, so recreating that page later does not
     * call loadPage again from here.
     */
    private boolean firstLoad = true;

    public IntroPagerAdapter(Context context, LinkedList<Integer> pageTypes) {
        this.context = context;
        this.pageTypes = pageTypes;
        final int size = this.pageTypes.size();
        pages = new ArrayList<>(size);
        loaded = new boolean[size];
        initPages();
    }

    /**
     * Wraps each type in a PageItem in list order, so position i maps to the i-th type; e.g. types
     * [1, 3] give a safe page then a data page.
     */
    private void initPages() {
        for (final Iterator<Integer> iterator = pageTypes.iterator(); iterator.hasNext(); ) {
            pages.add(new PageItem(iterator.next()));
        }
        for (int i = 0, size = pages.size(); i < size; i++) {
            loaded[i] = false;
        }
    }

    @Override
    public final int getCount() {
        return pages.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        final View itemView;
        // Small screens get a separate page layout; both layouts must provide intro_img,
        // intro_title and intro_subtitle.
        if (ScreenSizeUtil.isSmallScreen()) {
            itemView = LayoutInflater.from(context).inflate(R.layout.activity_introduction_viewpager_item_small, container, false);
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.activity_introduction_viewpager_item, container, false);
        }
        final IntroPageHolder holder = new IntroPageHolder();
        holder.image = (TextView) itemView.findViewById(R.id.intro_img);
        holder.title = (TextView) itemView.findViewById(R.id.intro_title);
        holder.subtitle = (TextView) itemView.findViewById(R.id.intro_subtitle);
        itemView.setTag(holder);
        holder.image.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // icon
        final int imageIconId;
        switch (getPageType(position)) {
            case PageItem.SAFE_PAGE:
                imageIconId = R.string.iconfont_vpn_walk_01;
                break;
            case PageItem.UNBLOCK_PAGE:
                imageIconId = R.string.iconfont_vpn_walk_02;
                break;
            case PageItem.DATA_PAGE:
                imageIconId = R.string.iconfont_vpn_walk_03;
                break;
            case PageItem.ANONYMOUS_PAGE:
                imageIconId = R.string.iconfont_vpn_walk_04;
                break;
            // An unknown type falls back to the safe page's icon, and the title and subtitle
            // switches below fall back the same way.
            default:
                imageIconId = R.string.iconfont_vpn_walk_01;
                break;
        }
        if (firstLoad && position == 0) {
            firstLoad = false;
            loadPage(position);
        }
        holder.image.setText(imageIconId);
        int titleResId;
        switch (getPageType(position)) {
            case PageItem.SAFE_PAGE:
                titleResId = R.string.vpn_intro_safe_title;
                break;
            case PageItem.UNBLOCK_PAGE:
                titleResId = R.string.vpn_intro_unblock_title;
                break;
            case PageItem.DATA_PAGE:
                titleResId = R.string.vpn_intro_data_title;
                break;
            case PageItem.ANONYMOUS_PAGE:
                titleResId = R.string.vpn_intro_anonymous_title;
                break;
            default:
                titleResId = R.string.vpn_intro_safe_title;
                break;
        }
        holder.title.setText(titleResId);
        int subtitleResId;
        switch (getPageType(position)) {
            case PageItem.SAFE_PAGE:
                subtitleResId = R.string.vpn_intro_safe_subtitle;
                break;
            case PageItem.UNBLOCK_PAGE:
                subtitleResId = R.string.vpn_intro_unblock_subtitle;
                break;
            case PageItem.DATA_PAGE:
                subtitleResId = R.string.vpn_intro_data_subtitle;
                break;
            case PageItem.ANONYMOUS_PAGE:
                subtitleResId = R.string.vpn_intro_anonymous_subtitle;
                break;
            default:
                subtitleResId = R.string.vpn_intro_safe_subtitle;
                break;
        }
        holder.subtitle.setText(subtitleResId);
        // The value is the screen width from ActivityUtils; at 480 or below the image box is fixed
        // to 240 by 227 dp, converted to pixels.
        final int orientation = ActivityUtils.getScreenWidth(FreeVPNApplication.getInstance());
        if (orientation <= 480) {
            final ViewGroup.LayoutParams layoutParams = holder.image.getLayoutParams();
            layoutParams.width = DisplayUtils.dpToPx(FreeVPNApplication.getInstance(), 240.0F);
            layoutParams.height = DisplayUtils.dpToPx(FreeVPNApplication.getInstance(), 227.0F);
            holder.image.setLayoutParams(layoutParams);
        }
        // The pager only shows pages that are added here; destroyItem removes the same view when
        // the page leaves.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * A page view matches its object only by identity, since instantiateItem returns the view
     * itself.
     */
    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private int getPageType(int position) {
        return pages.get(position).type;
    }

    /**
     * Reports a page view with the page code and the byte 1 on the first call for a position only;
     * a negative or too-large position, or a repeat, does nothing.
     */
    public final void loadPage(int position) {
        final int size = pages.size();
        if (position >= 0 && position < size && !loaded[position]) {
            loaded[position] = true;
            PageViewReporter reporter = new PageViewReporter(getPageCode(position), (byte) 1);
            reporter.report();
        }
    }

    /**
     * Maps the page type at position to a report code: safe 1, unblock 2, data 3, anonymous 4, and
     * 1 for unknown types or a null entry. position must be in range, since pages.get throws
     * otherwise.
     */
    public final byte getPageCode(int position) {
        final PageItem pageItem = pages.get(position);
        int pageCode = 1;
        if (null != pageItem) {
            switch (pageItem.type) {
                case PageItem.SAFE_PAGE:
                    pageCode = 1;
                    break;
                case PageItem.UNBLOCK_PAGE:
                    pageCode = 2;
                    break;
                case PageItem.DATA_PAGE:
                    pageCode = 3;
                    break;
                case PageItem.ANONYMOUS_PAGE:
                    pageCode = 4;
                    break;
                default:
                    pageCode = 1;
                    break;
            }
        }
        return (byte) pageCode;
    }

    private static final class IntroPageHolder {
        TextView image;
        TextView title;
        TextView subtitle;
    }

    /**
     * Page type constants run from 1 to 4; a type outside that range still gets a page, rendered
     * and reported as the safe page.
     */
    private static final class PageItem {
        private static final int SAFE_PAGE = 1;
        private static final int UNBLOCK_PAGE = 2;
        private static final int DATA_PAGE = 3;
        private static final int ANONYMOUS_PAGE = 4;

        int type;

        private PageItem(int type) {
            this.type = type;
        }
    }

}
