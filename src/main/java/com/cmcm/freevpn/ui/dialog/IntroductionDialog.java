/*
 * Shows the onboarding pager: a ViewPager of intro pages with a circle indicator, a get-started
 * button and a policy line with terms and privacy links. The page list is built once in the
 * constructor and handed to the adapter. The pager listener records the selected position and asks
 * the adapter to load that page. Leaving by the button or by cancel sends a page-view report
 * tagged with the adapter's code for the current page, then dismisses.
 */
package com.cmcm.freevpn.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.analytics.PageViewReporter;
import com.cmcm.freevpn.pref.PrefManager;
import com.cmcm.freevpn.ui.AboutActivity;
import com.cmcm.freevpn.ui.AdStateHolder;
import com.cmcm.freevpn.ui.SafeBrowsingDialog;
import com.cmcm.freevpn.ui.adapters.IntroPagerAdapter;
import com.cmcm.freevpn.ui.view.ScreenSizeUtil;
import com.cmcm.freevpn.util.DensityUtils;

import free.vpn.usa.unlock.proxy.leopard.R;

import java.util.LinkedList;

import me.relex.circleindicator.CircleIndicator;

public final class IntroductionDialog extends SafeBrowsingDialog {
    private Context context;
    private View dialogView = null;
    private IntroPagerAdapter adapter;
    private LinkedList<Integer> pages;
    /**
     * Updated by the pager listener; it stays 0, the first page, until the user swipes.
     */
    private int currentPage;

    /**
     * Must be set before the page list is built, because updateButtonVisibility reads it.
     */
    private boolean useExtendedPages = false;

    public IntroductionDialog(Context context) {
        super(context);
        this.context = context;

        // Compares the stored channel id with one fixed value; only a match adds the extra page.
        useExtendedPages = "37213795".equals(PrefManager.getInstance().getChannelId());

        // Small screens get a separate layout, and both must define the view ids looked up below.
        if (ScreenSizeUtil.isSmallScreen()) {
            dialogView = LayoutInflater.from(this.context).inflate(R.layout.dialog_introduction_small, null);
        } else {
            dialogView = LayoutInflater.from(this.context).inflate(R.layout.dialog_introduction, null);
        }

        if (dialogView == null) {
            dismiss();
        }

        // Builds the page list from useExtendedPages, so it has to run after that flag is set.
        pages = updateButtonVisibility();

        final ViewPager pager = (ViewPager) dialogView.findViewById(R.id.viewpager);
        final CircleIndicator indicator = (CircleIndicator) dialogView.findViewById(R.id.indicator);

        adapter = new IntroPagerAdapter(this.context, pages);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageSelected(int position) {
                currentPage = position;
                if (adapter != null) {
                    // Asks the adapter to load each page as it becomes selected.
                    adapter.loadPage(position);
                }
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // do nothing.
            }

            @Override
            public final void onPageScrollStateChanged(int state) {
                // do nothing.
            }
        });


        TextView get_start_btn = (TextView) dialogView.findViewById(R.id.get_start_btn);
        get_start_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Falls back to code 1 if there is no adapter; otherwise the adapter maps the
                // current position to its page code.
                byte from = 1;
                if (adapter != null) {
                    from = adapter.getPageCode(currentPage);
                }
                // Second code 2 marks leaving by the button; the cancel path below sends 4.
                PageViewReporter report = new PageViewReporter(from, (byte) 2);
                report.send();

                dismiss();
            }
        });

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                byte from = 1;
                if (adapter != null) {
                    from = adapter.getPageCode(currentPage);
                }
                PageViewReporter report = new PageViewReporter(from, (byte) 4);
                report.send();

                dismiss();
            }
        });

        TextView aboutPolicy = (TextView) dialogView.findViewById(R.id.about_policy);
        Resources res = FreeVPNApplication.getInstance().getResources();
        // The policy string takes the terms and privacy URLs as format arguments and is parsed as
        // HTML, so its anchors become links.
        aboutPolicy.setText((Spannable) Html.fromHtml(res.getString(R.string.vpn_policy_agree,
                AboutActivity.getTermsUrl(), AboutActivity.getPrivacyUrl())));
        // LinkMovementMethod makes taps on the links open them; the highlight is made transparent
        // and the links are drawn white.
        aboutPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        aboutPolicy.setHighlightColor(Color.TRANSPARENT);
        aboutPolicy.setLinkTextColor(Color.WHITE);
        DensityUtils.removeUnderline(aboutPolicy);

        addContentViewNoMargin(dialogView);
        setBackground();
        hideTitleSpace();
        applyMessageStyle();
        hideGoBackButton();
        hideContinueButton();
        hideTitle();

        // Runs after the parent's setup calls so the margins and background they apply are
        // removed.
        clearMargins();
        clearBackground();

        setWindowType(1342177280);
    }

    /**
     * Returns page ids in display order: "1,2,3" gives [1, 2, 3], and with useExtendedPages
     * "4,1,2,3" gives [4, 1, 2, 3]. Entries that are not integers are skipped, so the list can be
     * shorter than the string.
     */
    private LinkedList<Integer> updateButtonVisibility() {
        LinkedList<Integer> itemList = new LinkedList<Integer>();
        itemList.clear();

        String sPages = "1,2,3";
        if (useExtendedPages) {
            sPages = "4,1,2,3";
        }
        if (!TextUtils.isEmpty(sPages)) {
            String[] pages = sPages.split(",");
            for (String page : pages) {
                try {
                    itemList.add(Integer.valueOf(Integer.valueOf(page)));
                } catch (NumberFormatException e) {
                }
            }
        }

        return itemList;
    }

    @Override
    public final int getPriority() {
        return 0;
    }

    @Override
    public final String getDialogTag() {
        return Tags.INTRODUCTION;
    }
}
