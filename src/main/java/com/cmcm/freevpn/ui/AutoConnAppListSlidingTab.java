/*
 * Activity hosting a two-page ViewPager (app list and network) with a tab strip and a title bar.
 * TabPagerAdapter builds BasePage views when the pager instantiates them and caches them by
 * position. The activity forwards resume, pause, destroy, new-intent and activity-result calls to
 * each BasePage currently attached to the pager. PageChangeListener shows the selected page and
 * hides the others. As PagerHostControl, the activity lets pages lock paging or switch the current
 * page.
 */
package com.cmcm.freevpn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;
import com.cmcm.freevpn.ui.host.PagerHostControl;
import com.cmcm.freevpn.ui.view.BasePage;
import com.cmcm.freevpn.ui.view.MainViewPager;
import com.cmcm.freevpn.ui.view.TitleBar;
import com.cmcm.freevpn.ui.view.TitleBarBuilder;

import free.vpn.usa.unlock.proxy.leopard.R;

public class AutoConnAppListSlidingTab extends BaseAppCompatActivity implements PagerHostControl {
    private static final String TAG = AutoConnAppListSlidingTab.class.getSimpleName();

    private MainViewPager viewPager;
    private AutoConnAppListSlidingTab.TabPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_sliding_tab);
        ButterKnife.bind(this);

        viewPager = (MainViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new AutoConnAppListSlidingTab.TabPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // The tab strip installs itself as the pager's listener and forwards events to the
        // listener set here. That is why this call goes after setViewPager and to the strip, not
        // the pager.
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new AutoConnAppListSlidingTab.PageChangeListener());

        // The back arrow goes through onBackPressed, so it behaves like the system back key.
        TitleBarBuilder.create((TitleBar) findViewById(R.id.titleBar))
                .setBackgroundColor(getResources().getColor(R.color.gen_primary_color))
                .setBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                })
                .setTitle(R.string.vpn_ac_title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // The Up button finishes the activity unless it is already finishing and reports the
            // item as handled.
            case android.R.id.home:
                if (!isFinishing()) {
                    finish();
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        View view;
        // Only pages the pager currently holds as children receive the intent. Pages already
        // removed by destroyItem are skipped, and the same applies to the lifecycle loops below.
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            view = viewPager.getChildAt(i);
            if (view != null && view instanceof BasePage) {
                ((BasePage) view).dispatchNewIntent(intent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        View view;
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            view = viewPager.getChildAt(i);
            if (view != null && view instanceof BasePage) {
                ((BasePage) view).resume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        View view;
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            view = viewPager.getChildAt(i);
            if (view != null && view instanceof BasePage) {
                ((BasePage) view).pause();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        View view;
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            view = viewPager.getChildAt(i);
            if (view != null && view instanceof BasePage) {
                ((BasePage) view).destroy();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        View view;
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            view = viewPager.getChildAt(i);
            if (view != null && view instanceof BasePage) {
                ((BasePage) view).onPageActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public final void setPagingEnabled(boolean enabled, int pageIndex) {
        // Only the page currently shown may lock or unlock swiping. The tab strip is toggled along
        // with the pager, and requests from other pages are ignored.
        if (isCurrentPage(pageIndex)) {
            viewPager.setPagingEnabled(enabled);
            tabStrip.setEnabled(enabled);
        }
    }

    @Override
    public final void showPageLoading(boolean allow, int pageIndex) {
    }

    @Override
    public final boolean isCurrentPage(int pageIndex) {
        // Returns false before onCreate has assigned the pager.
        return viewPager != null && (pageIndex == viewPager.getCurrentItem());
    }

    @Override
    public final void setCurrentPage(int pageIndex) {
        if (viewPager != null) {
            // Calling getCount here can also trigger notifyDataSetChanged if the adapter has
            // pending changes. Any exception from setCurrentItem is swallowed.
            if (pageIndex <= pagerAdapter.getCount()) {
                try {
                    viewPager.setCurrentItem(pageIndex);
                } catch (Exception e) {}
            }
        }
    }

    @Override
    public final void showHomePage() { }

    @Override
    public final int[] getFitsSystemWindowIds() {
        // BaseAppCompatActivity sets fitsSystemWindows on root_layout when immersive mode is on.
        return new int[] { R.id.root_layout };
    }

    // Page change listener
    private final class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // A non-zero pixel offset means a drag or settle is under way. Positions the adapter
            // has never instantiated return null and are skipped, so position 2 is always skipped.
            if (positionOffsetPixels != 0) {
                View view;
                for (int i = 0; i < 3; i++) {
                    view = pagerAdapter.getPageView(i);
                    if (view != null) {
                        ((BasePage) view).ensureInflated();
                    }
                }
            }
        }

        @Override
        public final void onPageSelected(final int pageIndex) {
            // If the page is already cached, its state is updated at once. Otherwise the update is
            // posted so it runs after the pager has had a chance to instantiate the page.
            if (pagerAdapter.getPageView(pageIndex) != null) {
                updatePageStates(pageIndex);
                return;
            }
            // If the page is still uncached when the posted task runs, it gets no show call, but
            // the other pages are still hidden.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    updatePageStates(pageIndex);
                }
            });
        }

        final void updatePageStates(int pageIndex) {
            View view = pagerAdapter.getPageView(pageIndex);
            if (view != null && view instanceof BasePage) {
                ((BasePage) view).show();
            }

            // Every position except the selected one is hidden. Uncached positions return null and
            // are skipped.
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                if (i != pageIndex) {
                    view = pagerAdapter.getPageView(i);
                    if (view != null && view instanceof BasePage) {
                        ((BasePage) view).hide();
                    }
                }
            }
        }

        @Override
        public final void onPageScrollStateChanged(int state) {
        }
    }

    // Adapter serve as page provider
    private final class TabPagerAdapter extends PagerAdapter {
        private Context context;
        private boolean needsRefresh = false;
        /**
         * Keys are positions that instantiateItem has handled. destroyItem never removes them, so
         * getPageView keeps returning the cached view even after it is detached.
         */
        private android.support.v4.util.ArrayMap<Integer, View> pageViews;

        TabPagerAdapter(Context context) {
            this.context = context;
            pageViews = new android.support.v4.util.ArrayMap<Integer, View>();
        }

        final View getPageView(int position) {
            // Only positions already instantiated yield a view. For example, before
            // instantiateItem(1) runs, getPageView(1) is null even though getOrCreatePage could
            // build one.
            return pageViews.containsKey(position) ? getOrCreatePage(position) : null;
        }

        /**
         * Returns the cached view or builds a new one, without storing it; instantiateItem does
         * the storing. Any position other than 0 or 1 yields null.
         */
        private View getOrCreatePage(int position) {
            View view = pageViews.get(position);
            if (view == null) {
                if (position == 0) {
                    view = new AutoConnAppListView(context);
                } else if (position == 1) {
                    view = new AutoConnNetworkView(context);
                }
            }
            return view;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Flags a pending change so the next getCount call notifies observers.
            needsRefresh = true;
            View view = (View) object;
            container.removeView(view);
            // Pages that are not BasePage are removed without the hidden callback.
            if (view instanceof BasePage) {
                ((BasePage) view).onHidden();
            }
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            String title = "";
            if (position == 0) {
                title = "APP LIST";
            } else if (position == 1) {
                title = "NETWORK";
            }
            return title;
        }

        @Override
        public final int getCount() {
            // The flag is cleared before notifying. ViewPager's data-change handling calls
            // getCount again, and clearing first keeps that inner call from notifying a second
            // time.
            if (needsRefresh) {
                needsRefresh = false;
                notifyDataSetChanged();
            }
            // The page count is fixed at 2, matching the two positions getOrCreatePage can build
            // and getPageTitle names.
            return 2;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            needsRefresh = true;
            // Valid only for positions 0 and 1. Any other position yields null, and the next line
            // then throws NullPointerException.
            BasePage view = (BasePage) getOrCreatePage(position);
            // The context must be an Activity. The adapter is constructed with the hosting
            // activity, which meets this.
            view.setActivity((Activity) context);
            view.setTag(R.id.tag_for_page_index, position);
            view.setPagerHostControl(AutoConnAppListSlidingTab.this);
            view.show();
            container.addView(view, 0);
            // Caching the view here is what makes it visible to getPageView and to the page-change
            // listener.
            pageViews.put(position, view);
            return view;
        }
    }
}
