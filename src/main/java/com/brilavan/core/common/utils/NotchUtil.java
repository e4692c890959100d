/*
 * Returns the system status bar height in pixels.
 */
package com.brilavan.core.common.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * 刘海屏与状态栏相关
 */
public class NotchUtil {

    /**
     * 状态栏高度（像素），取自系统的 status_bar_height 尺寸，没有时为 0
     */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // The resource is looked up by name in the "android" package at runtime; an id of 0 means
        // it was not found.
        int resId = res.getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? res.getDimensionPixelSize(resId) : 0;
    }
}
