package com.baidu.platform.comapi.walknavi.g.b;

import com.baidu.mapapi.walknavi.model.RouteGuideKind;
import com.wawaxccoach.Android.R;

/** Stand-in for Baidu's walking navigation engine: the up and the down icon of each guide kind. */
public class c {
    private static final int[][] icons = {
            {R.drawable.guide_front_straight_up, R.drawable.guide_front_straight_down},
            {R.drawable.guide_left_turn_up, R.drawable.guide_left_turn_down},
            {R.drawable.guide_right_turn_up, R.drawable.guide_right_turn_down},
            {R.drawable.guide_back_turn_up, R.drawable.guide_back_turn_down}};

    public static int[] a(RouteGuideKind kind) {
        return icons[kind.ordinal()];
    }
}
