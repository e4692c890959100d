/*
 * Lazily creates one process-wide instance. init stores a new ADContainer for the given activity
 * and has ConfigVigame read that activity's orientation. Calling init again replaces the
 * container, so layouts from the earlier activity are no longer returned.
 */
package com.brilavan.ad.common;

import android.app.Activity;
import android.view.ViewGroup;

import com.brilavan.core.kinetic.config.ConfigVigame;

/**
 * SDK 入口：宿主把自己的 Activity 交给 SDK
 */
public class SDKManager {
    private static SDKManager instance;
    private ADContainer adContainer;

    public static SDKManager getInstance() {
        if (instance == null) {
            instance = new SDKManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        adContainer = new ADContainer(activity);
        ConfigVigame.getInstance().init(activity);
    }

    /**
     * This is null until init has run.
     */
    public ADContainer getADContainer() {
        return adContainer;
    }

    /**
     * 位置对应的广告布局，SDK 尚未拿到宿主 Activity 时为 null
     */
    public ViewGroup getLayout(String place) {
        return adContainer == null ? null : adContainer.getLayout(place);
    }
}
