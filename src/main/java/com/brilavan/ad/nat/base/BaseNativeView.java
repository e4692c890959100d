/*
 * A template for native ad views. The constructor calls createView, which must build the layout
 * and fill builder and mClickViewlist. showAd follows one of two paths: with a media view it
 * places that view and shows at once; otherwise it downloads the first image on a background
 * thread and carries on in the listener on the main thread. show lets the subclass lay itself out
 * and possibly refuse. On success it adds the view to the container, wires the clicks and counts
 * one display for adType(). closeAd stops the animator and detaches the view.
 */
package com.brilavan.ad.nat.base;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.track.AppoinEventManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 原生广告视图的基类：构造时 createView()；showAd 先放媒体视图或下载的图片，再
 * setShowLayoutParams()、addAdView()，绑定点击并上报展示；closeAd() 移出界面
 */
public abstract class BaseNativeView extends FrameLayout {
    private static final String TAG = "BaseNativeView";

    /**
     * Taken once from the ad data in the constructor; it is null when the data is null.
     */
    protected ADParam adParam;
    protected NativeAdData nativeAdData;
    /**
     * createView must assign this, because show calls builder.build() on every successful show.
     */
    protected ViewBinder.Builder builder;
    // 点击即为广告点击的视图
    protected List<View> mClickViewlist = new ArrayList<>();
    protected Bitmap iconBitmap;
    /**
     * closeAd cancels this, if set, before detaching.
     */
    protected Animator animator;
    /**
     * Stays true unless a subclass clears it. The null-bitmap path checks it so that a failure the
     * subclass already reported is not reported twice.
     */
    protected boolean adResourcesReady = true;

    /**
     * One listener is shared by the click views, the call-to-action and setDownloadListener, so
     * every ad click ends in onClick(), which subclasses may override.
     */
    private final OnClickListener adClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseNativeView.this.onClick();
        }
    };

    public BaseNativeView(Context context, NativeAdData nativeAdData) {
        super(context);
        this.nativeAdData = nativeAdData;
        this.adParam = nativeAdData == null ? null : nativeAdData.getADParam();
        // createView runs inside the super constructor, before the subclass's field initializers
        // and constructor body; a subclass field declared with an initializer overwrites whatever
        // createView stored in it. nativeAdData and adParam are already set at this point.
        createView();
    }

    public abstract void createView();

    public abstract void setImageViewParams(Bitmap bitmap);

    public abstract void setMediaViewParams(View mediaView);

    /**
     * @return false 时不展示
     */
    public abstract boolean setShowLayoutParams();

    public abstract String adType();

    /**
     * 展示广告：有媒体视图时用媒体视图，否则下载广告图片
     */
    public void showAd(final ADContainer adContainer, final String place) {
        // nativeAdData must not be null here.
        View mediaView = nativeAdData.getMediaView();
        if (mediaView != null) {
            setMediaViewParams(mediaView);
            show(adContainer, place);
            return;
        }
        // A null URL (from an empty list or a null entry) makes new URL throw inside the loader,
        // so it ends in onLoadFail with code "-13".
        loadImage(getImageUrl(), new NewPictureLoader.PictureBitmapListener() {
            @Override
            public void onLoadSuccess(String url, Bitmap bitmap) {
                // Both callbacks run on the main thread, so views may be changed directly here.
                if (bitmap != null) {
                    setImageViewParams(bitmap);
                    show(adContainer, place);
                    return;
                }
                // 解码不出图片：开屏在 setImageViewParams 里自行上报并置 adResourcesReady 为 false，
                // 其余样式在这里上报
                try {
                    // An exception from a subclass that cannot handle null is caught, so the
                    // fallback report below still runs.
                    setImageViewParams(null);
                } catch (RuntimeException e) {
                    LogUtil.e(TAG, "setImageViewParams(null) failed", e);
                }
                if (adResourcesReady) {
                    adParam.openFail("-13", "bitmap is null");
                }
            }

            @Override
            public void onLoadFail(String url, String reason) {
                // This is reached for a missing file, an unreachable host or a null or malformed
                // URL.
                adParam.openFail("-13", "load img failed: " + reason);
            }
        });
    }

    private void show(ADContainer adContainer, String place) {
        // When the subclass refuses (the tests show a msg view placed below the screen getting
        // "-19"), nothing is added, wired or counted.
        if (!setShowLayoutParams()) {
            return;
        }
        // The view is added before the display is counted, so only placed views count.
        addAdView(adContainer, place);
        nativeAdData.registerView(builder.build(), mClickViewlist, adClickListener);
        HashMap<String, String> map = new HashMap<>();
        map.put("ad_type", adType());
        // The event name is fixed; "ad_type" is what separates the per-type counts that the tests
        // and the example query.
        AppoinEventManager.getInstance().adTypeDisPlayCount("dnwx_ad", map);
    }

    public void addAdView(ADContainer adContainer, String place) {
        adContainer.addAdView(this, place);
    }

    public void closeAd() {
        // Cancelling first stops a running animation before the view leaves the hierarchy; the
        // tests expect the animator to be stopped after closing.
        if (animator != null) {
            animator.cancel();
        }
        // A second call, or a call before the view was shown, finds no parent and only cancels the
        // animator.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void onClick() {
        LogUtil.i(TAG, "onClick adType=" + adType());
    }

    /**
     * 广告标识
     */
    protected void setGGLogo(LinearLayout logoLayout) {
        TextView flag = new TextView(getContext());
        flag.setText("广告");
        flag.setTextSize(10);
        flag.setTextColor(Color.WHITE);
        flag.setBackgroundColor(Color.parseColor("#66000000"));
        // The padding is 2 dp on each side: 2 px at density 1, 6 px at density 3.
        int padding = DipUtils.dip2px(getContext(), 2);
        flag.setPadding(padding, 0, padding, 0);
        logoLayout.addView(flag);
    }

    protected ImageView createBGImageView(Context context, Bitmap bitmap) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(bitmap);
        return imageView;
    }

    protected String getImageUrl() {
        List<String> imageList = nativeAdData.getImageList();
        // Only the first image is used; a null or empty list gives null.
        return imageList == null || imageList.isEmpty() ? null : imageList.get(0);
    }

    protected void loadImage(String url, NewPictureLoader.PictureBitmapListener listener) {
        NewPictureLoader.getInstance().downPictureBitmap(getContext(), url, listener);
    }

    /**
     * 行动按钮：点击即为广告点击
     */
    protected void setDownloadListener(View callToActionView) {
        callToActionView.setOnClickListener(adClickListener);
    }

    /**
     * 关闭按钮延迟显示的毫秒数，取自 "xdelay"，缺失时为 0
     */
    protected int getXDelay(ADParam param) {
        // A non-numeric value also gives 0.
        return param.getInt("xdelay", 0);
    }
}
