/*
 * An immutable record of a root view and the ids of its ad parts, built through Builder. Each
 * Builder setter returns the builder for chaining, and any id never set stays 0. BaseNativeView
 * builds one per show and passes it to NativeAdData.registerView, which reads only root and
 * callToActionId.
 */
package com.brilavan.ad.nat;

import android.view.View;

/**
 * 广告视图与广告字段的对应关系（按 id），交给广告平台绑定
 */
public class ViewBinder {
    public final View root;
    public final int mediaViewId;
    public final int adFlagViewId;
    public final int callToActionId;
    public final int titleId;
    public final int descId;
    public final int iconImageId;

    /**
     * Values are copied when build() runs, so later changes to the builder leave an already built
     * binder unchanged.
     */
    private ViewBinder(Builder builder) {
        root = builder.root;
        mediaViewId = builder.mediaViewId;
        adFlagViewId = builder.adFlagViewId;
        callToActionId = builder.callToActionId;
        titleId = builder.titleId;
        descId = builder.descId;
        iconImageId = builder.iconImageId;
    }

    public static class Builder {
        private final View root;
        private int mediaViewId;
        private int adFlagViewId;
        private int callToActionId;
        private int titleId;
        private int descId;
        private int iconImageId;

        /**
         * The root is fixed here. build() may be called more than once, and each call yields a
         * separate binder with the ids set so far.
         */
        public Builder(View root) {
            this.root = root;
        }

        public Builder mediaViewId(int id) {
            mediaViewId = id;
            return this;
        }

        public Builder adFlagViewId(int id) {
            adFlagViewId = id;
            return this;
        }

        public Builder callToActionId(int id) {
            callToActionId = id;
            return this;
        }

        public Builder titleId(int id) {
            titleId = id;
            return this;
        }

        public Builder descId(int id) {
            descId = id;
            return this;
        }

        public Builder iconImageId(int id) {
            iconImageId = id;
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
