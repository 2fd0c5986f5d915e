package android.support.v7.e;

/**
 * Resource ids; each number must equal the id in the packaged resource table, or lookups resolve
 * to another resource or fail.
 */
public final class a_2
{
    public static final class a_3
    {
        public static final int compat_button_inset_horizontal_material = 2131165342;
        public static final int compat_button_inset_vertical_material = 2131165343;
        public static final int compat_button_padding_horizontal_material = 2131165344;
        public static final int compat_button_padding_vertical_material = 2131165345;
        public static final int compat_control_corner_material = 2131165346;
        public static final int fastscroll_default_thickness = 2131165414;
        public static final int fastscroll_margin = 2131165415;
        public static final int fastscroll_minimum_range = 2131165416;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165442;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165443;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165444;
        public static final int notification_action_icon_size = 2131165459;
        public static final int notification_action_text_size = 2131165460;
        public static final int notification_big_circle_margin = 2131165461;
        public static final int notification_content_margin_start = 2131165462;
        public static final int notification_large_icon_height = 2131165463;
        public static final int notification_large_icon_width = 2131165464;
        public static final int notification_main_column_padding_top = 2131165465;
        public static final int notification_media_narrow_margin = 2131165466;
        public static final int notification_right_icon_size = 2131165467;
        public static final int notification_right_side_padding_top = 2131165468;
        public static final int notification_small_icon_background_padding = 2131165469;
        public static final int notification_small_icon_size_as_large = 2131165470;
        public static final int notification_subtext_size = 2131165471;
        public static final int notification_top_pad = 2131165472;
        public static final int notification_top_pad_large_text = 2131165473;
    }

    /**
     * Each int[] lists attribute ids, and every constant named Prefix_attr is that attribute's
     * index within the Prefix array, as TypedArray lookups expect.
     */
    public static final class b
    {
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        /**
         * FontFamily has six entries, so these indices run 0 to 5; adding an attribute means
         * extending the array and the indices together.
         */
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = { 2130968813, 2130968814, 2130968815, 2130968816, 2130968817, 2130968818 };
        public static final int[] FontFamilyFont = { 2130968811, 2130968819, 2130968820 };
        /**
         * RecyclerView has eleven entries, indices 0 to 10; the array and index 1 are assigned in
         * the static block but follow the same rule.
         */
        public static final int[] RecyclerView;
        public static final int RecyclerView_android_descendantFocusability;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;

        static
        {
            // Index 1 sits between android_orientation (0) and fastScrollEnabled (2), matching the
            // array's second entry.
            RecyclerView_android_descendantFocusability = 1;
            RecyclerView = new int[] { 16842948, 16842993, 2130968802, 2130968803, 2130968804, 2130968805, 2130968806, 2130968849, 2130968980, 2130969001, 2130969008 };
        }
    }
}
