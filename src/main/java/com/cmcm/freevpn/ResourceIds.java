/*
 * Copies generated resource values into constants, grouped into two nested holder classes: ViewIds
 * for view ids, and Styleable for one attribute array with its indexes. Each constant is read
 * straight from R, so renaming or removing a resource makes this class fail to compile instead of
 * failing at run time.
 */
package com.cmcm.freevpn;

import free.vpn.usa.unlock.proxy.leopard.R;

/**
 * Resource ids under the names some screens read them by: the feedback form's views and the
 * TypefacedTextView attributes. Each value is the generated R value of the same name.
 */
public final class ResourceIds {
    /**
     * Never instantiated; the class only groups the two holders.
     */
    private ResourceIds() {
    }

    /**
     * Each field here is a view id from R.id under the same name.
     */
    public static final class ViewIds {
        public static final int titleBar = R.id.titleBar;
        public static final int btn_submit = R.id.btn_submit;
        public static final int edit_fb_desc = R.id.edit_fb_desc;
        public static final int edit_fb_desc_container = R.id.edit_fb_desc_container;
        public static final int edit_connect = R.id.edit_connect;
        public static final int edit_fb_add_image_button = R.id.edit_fb_add_image_button;
        public static final int feedback_image1 = R.id.feedback_image1;
        public static final int feedback_image2 = R.id.feedback_image2;
        public static final int feedback_image3 = R.id.feedback_image3;
        public static final int delete_image1 = R.id.delete_image1;
        public static final int delete_image2 = R.id.delete_image2;
        public static final int delete_image3 = R.id.delete_image3;
        public static final int add_img_hint = R.id.add_img_hint;
        public static final int contact_info_required_alert = R.id.contact_info_required_alert;
        public static final int contact_info_required_alerttext = R.id.contact_info_required_alerttext;
        public static final int feedback_common_question_layout = R.id.feedback_common_question_layout;
        public static final int feedback_im_type_layout = R.id.feedback_im_type_layout;
        public static final int feedback_require_container = R.id.feedback_require_container;
        public static final int form_divider = R.id.form_divider;
        public static final int loading_circle = R.id.loading_circle;
        public static final int loading_main = R.id.loading_main;

        /**
         * A constant holder only, so it has no instances.
         */
        private ViewIds() {
        }
    }

    /**
     * TypefacedTextView reads its attributes by these indexes (0 all caps, 1 language text size,
     * 2 languages, 3 text style, 4 bold, 5 font name).
     */
    public static final class Styleable {
        /**
         * This is the same array object as R.styleable.TypefacedTextView, not a copy, so writing
         * into it also changes R's array.
         */
        public static final int[] TypefacedTextView = R.styleable.TypefacedTextView;
        /**
         * The index constants below are positions within the array above, not attribute ids, so
         * they are only valid together with that array.
         */
        public static final int TypefacedTextView_typefaceAllCaps = R.styleable.TypefacedTextView_typefaceAllCaps;
        public static final int TypefacedTextView_typefaceLanguageTextSize = R.styleable.TypefacedTextView_typefaceLanguageTextSize;
        public static final int TypefacedTextView_typefaceLanguages = R.styleable.TypefacedTextView_typefaceLanguages;
        public static final int TypefacedTextView_typefaceTextStyle = R.styleable.TypefacedTextView_typefaceTextStyle;
        public static final int TypefacedTextView_typefaceBold = R.styleable.TypefacedTextView_typefaceBold;
        public static final int TypefacedTextView_typefaceFontName = R.styleable.TypefacedTextView_typefaceFontName;

        /**
         * A constant holder only, so it has no instances.
         */
        private Styleable() {
        }
    }
}
