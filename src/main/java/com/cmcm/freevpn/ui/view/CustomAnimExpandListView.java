package com.cmcm.freevpn.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * An expandable list that can open a group with its rows fading in.
 */
public class CustomAnimExpandListView extends ExpandableListView {
    private static final long FADE_DURATION = 300L;

    public CustomAnimExpandListView(Context context) {
        super(context);
    }

    public CustomAnimExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAnimExpandListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Expands the group, scrolls it into view, and fades in its rows once they are laid out.
     */
    public void expandGroupAnimated(final int groupPosition) {
        if (!expandGroup(groupPosition, true)) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                int first = getFirstVisiblePosition();
                for (int i = 0; i < getChildCount(); i++) {
                    long packed = getExpandableListPosition(first + i);
                    if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
                            && getPackedPositionGroup(packed) == groupPosition) {
                        View row = getChildAt(i);
                        row.setAlpha(0f);
                        row.animate().alpha(1f).setDuration(FADE_DURATION).start();
                    }
                }
            }
        });
    }
}
