package com.lormelio.videolist;

public final class R {
    public static final class attr {
        public static final int layoutManager = 2130903231;
        public static final int reverseLayout = 2130903333;
        public static final int scaleType = 2130903335;
        public static final int spanCount = 2130903349;
        public static final int stackFromEnd = 2130903355;
    }

    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131099782;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131099783;
        public static final int item_touch_helper_swipe_escape_velocity = 2131099784;
    }

    public static final class id {
        public static final int center = 2131230759;
        public static final int centerBottom = 2131230760;
        public static final int centerBottomCrop = 2131230761;
        public static final int centerCrop = 2131230762;
        public static final int centerInside = 2131230763;
        public static final int centerTop = 2131230764;
        public static final int centerTopCrop = 2131230765;
        public static final int endInside = 2131230793;
        public static final int fitCenter = 2131230805;
        public static final int fitEnd = 2131230806;
        public static final int fitStart = 2131230807;
        public static final int fitXY = 2131230808;
        public static final int item_touch_helper_previous_elevation = 2131230821;
        public static final int leftBottom = 2131230824;
        public static final int leftBottomCrop = 2131230825;
        public static final int leftCenter = 2131230826;
        public static final int leftCenterCrop = 2131230827;
        public static final int leftTop = 2131230828;
        public static final int leftTopCrop = 2131230829;
        public static final int none = 2131230846;
        public static final int rightBottom = 2131230863;
        public static final int rightBottomCrop = 2131230864;
        public static final int rightCenter = 2131230865;
        public static final int rightCenterCrop = 2131230866;
        public static final int rightTop = 2131230867;
        public static final int rightTopCrop = 2131230868;
        public static final int startInside = 2131230911;
    }

    public static final class string {
        public static final int app_name = 2131558432;
    }

    public static final class styleable {
        public static final int[] RecyclerView = {16842948, 16842993, 2130903189, 2130903190, 2130903191, 2130903192, 2130903193, 2130903231, 2130903333, 2130903349, 2130903355};
        public static final int RecyclerView_android_descendantFocusability = 1;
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
        public static final int[] scaleStyle = {2130903335};
        public static final int scaleStyle_scaleType = 0;
    }
}
