/*
 * Holds the ad content as final fields, plus two settable ones. mediaView, once set, makes
 * BaseNativeView.showAd skip the image download; bigBitmap is the other. registerView wires one
 * click listener onto every listed click view and onto the call-to-action view found under the
 * binder's root.
 */
package com.brilavan.ad.nat;

import android.graphics.Bitmap;
import android.view.View;

import com.brilavan.ad.common.ADParam;

import java.util.List;

/**
 * 广告平台返回的一条原生广告：文字、图标与图片地址、可选的媒体视图，以及平台对点击视图的绑定
 */
public class NativeAdData {
    private final ADParam adParam;
    private final String title;
    private final String desc;
    private final String buttonText;
    private final String iconUrl;
    private final List<String> imageList;
    private View mediaView;
    private Bitmap bigBitmap;

    public NativeAdData(ADParam adParam, String title, String desc, String buttonText, String iconUrl,
                        List<String> imageList) {
        this.adParam = adParam;
        this.title = title;
        this.desc = desc;
        this.buttonText = buttonText;
        this.iconUrl = iconUrl;
        // The list is kept as given, not copied.
        this.imageList = imageList;
    }

    public ADParam getADParam() {
        return adParam;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public View getMediaView() {
        return mediaView;
    }

    public void setMediaView(View mediaView) {
        this.mediaView = mediaView;
    }

    public Bitmap getBigBitmap() {
        return bigBitmap;
    }

    public void setBigBitmap(Bitmap bigBitmap) {
        this.bigBitmap = bigBitmap;
    }

    /**
     * 平台绑定：点击视图与行动按钮被点击即为广告点击
     */
    public void registerView(ViewBinder binder, List<View> clickViews, View.OnClickListener clickListener) {
        // clickViews must not be null; an empty list simply wires nothing.
        for (View view : clickViews) {
            view.setOnClickListener(clickListener);
        }
        // binder.root must not be null. If no view under it has the call-to-action id, only the
        // click views get the listener.
        View callToAction = binder.root.findViewById(binder.callToActionId);
        if (callToAction != null) {
            callToAction.setOnClickListener(clickListener);
        }
    }
}
