/*
 * Keeps one FrameLayout per place name, created on first request and laid over the activity's
 * content with addContentView, so ads for different places sit in separate layers. Layouts are
 * never removed, and the map ties each place to its layout for as long as the container lives.
 */
package com.brilavan.ad.common;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;

/**
 * 宿主界面上放广告的地方：每个位置一个盖在 Activity 内容之上的 FrameLayout，首次用到时创建
 */
public class ADContainer {
    private final Activity activity;
    private final HashMap<String, FrameLayout> layouts = new HashMap<>();

    public ADContainer(Activity activity) {
        this.activity = activity;
    }

    /**
     * 位置对应的布局；"banner" 位于底部居中，宽为屏幕宽度（像素）
     */
    public FrameLayout getLayout(String place) {
        // Repeated calls with the same place return the same layout; a null place is also a valid
        // key.
        FrameLayout layout = layouts.get(place);
        if (layout == null) {
            layout = new FrameLayout(activity);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            if ("banner".equals(place)) {
                // The width is fixed in pixels once, when the layout is created; for example it is
                // 320 on a 320-px-wide screen. The tests show ad views may change it later.
                lp.width = activity.getResources().getDisplayMetrics().widthPixels;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            }
            // Each layout added later is stacked above the earlier ones, so it draws on top of
            // them.
            activity.addContentView(layout, lp);
            layouts.put(place, layout);
        }
        return layout;
    }

    public void addAdView(View adView, String place) {
        getLayout(place).addView(adView);
    }
}
