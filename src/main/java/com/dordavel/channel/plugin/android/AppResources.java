package com.dordavel.channel.plugin.android;

/** The app's resource ids under the names the code reads them by (the same as R's). */
public final class AppResources {
    public static final class color {
        public static final int ch_bg_black_lighter = R.color.ch_bg_black_lighter;
        public static final int ch_bgtxt_absolute_white_dark = R.color.ch_bgtxt_absolute_white_dark;
        public static final int ch_bgtxt_cobalt_lightest = R.color.ch_bgtxt_cobalt_lightest;
        public static final int ch_bgtxt_cobalt_normal = R.color.ch_bgtxt_cobalt_normal;
        public static final int ch_bgtxt_green_lightest = R.color.ch_bgtxt_green_lightest;
        public static final int ch_bgtxt_green_normal = R.color.ch_bgtxt_green_normal;
        public static final int ch_bgtxt_navy_lightest = R.color.ch_bgtxt_navy_lightest;
        public static final int ch_bgtxt_navy_normal = R.color.ch_bgtxt_navy_normal;
        public static final int ch_bgtxt_olive_lightest = R.color.ch_bgtxt_olive_lightest;
        public static final int ch_bgtxt_olive_normal = R.color.ch_bgtxt_olive_normal;
        public static final int ch_bgtxt_orange_lightest = R.color.ch_bgtxt_orange_lightest;
        public static final int ch_bgtxt_orange_normal = R.color.ch_bgtxt_orange_normal;
        public static final int ch_bgtxt_pink_lightest = R.color.ch_bgtxt_pink_lightest;
        public static final int ch_bgtxt_pink_normal = R.color.ch_bgtxt_pink_normal;
        public static final int ch_bgtxt_purple_lightest = R.color.ch_bgtxt_purple_lightest;
        public static final int ch_bgtxt_purple_normal = R.color.ch_bgtxt_purple_normal;
        public static final int ch_bgtxt_red_lightest = R.color.ch_bgtxt_red_lightest;
        public static final int ch_bgtxt_red_normal = R.color.ch_bgtxt_red_normal;
        public static final int ch_bgtxt_yellow_lightest = R.color.ch_bgtxt_yellow_lightest;
        public static final int ch_bgtxt_yellow_normal = R.color.ch_bgtxt_yellow_normal;
        public static final int ch_txt_black_darker = R.color.ch_txt_black_darker;
        public static final int ch_txt_black_darkest = R.color.ch_txt_black_darkest;
    }

    public static final class drawable {
        public static final int ch_divider_14dp = R.drawable.ch_divider_14dp;
        public static final int ch_divider_2dp = R.drawable.ch_divider_2dp;
        public static final int ch_icon_alf_filled = R.drawable.ch_icon_alf_filled;
        public static final int ch_icon_widget = R.drawable.ch_icon_widget;
    }
}
