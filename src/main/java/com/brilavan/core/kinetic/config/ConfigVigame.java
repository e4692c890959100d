/*
 * Lazily creates one instance that holds the host's screen orientation as an ActivityInfo
 * constant. SDKManager.init fills it from the host activity; until then it reports portrait.
 */
package com.brilavan.core.kinetic.config;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * 宿主应用的配置
 */
public class ConfigVigame {
    private static ConfigVigame instance;
    // 未给出宿主 Activity 时按竖屏
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public static ConfigVigame getInstance() {
        if (instance == null) {
            instance = new ConfigVigame();
        }
        return instance;
    }

    /**
     * 从宿主 Activity 读取横竖屏
     */
    public void init(Activity activity) {
        // The configuration is read once, so later rotations are not seen unless init runs again.
        // Square or undefined orientations count as portrait.
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        screenOrientation = landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * SCREEN_ORIENTATION_LANDSCAPE (0) 或 SCREEN_ORIENTATION_PORTRAIT (1)
     */
    public int getScreenOrientation() {
        return screenOrientation;
    }
}
