/*
 * Shows a small icon-style native ad at an absolute position taken from the ad's x, y, width and
 * height values. The media is overlaid with a border, an ad logo and a close button. createView
 * only makes the root, media container and logo, and registers the root as the click target.
 * setShowLayoutParams then stacks the children into the root and places this view, so it must
 * follow createView. setImageViewParams and setMediaViewParams fill the media container.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.appcleaner.applock.msg_style.R;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.ui.DipUtils;

import pl.droidsonroids.gif.GifImageView;

public class NativeIconView extends BaseNativeView {

    private static final String TAG = "NativeIconView";

    //媒体显示层
    private RatioFrameLayout mMediaViewContainer;
    private LinearLayout logoView;
    /**
     * The only view added to mClickViewlist, and every other piece is placed inside it.
     */
    private FrameLayout rootLayout;

    public NativeIconView(@NonNull Context context, @NonNull NativeAdData adParam) {
        super(context, adParam);
    }

    @Override
    public void createView() {
        rootLayout = new FrameLayout(getContext());
        mMediaViewContainer = new RatioFrameLayout(getContext());
        logoView = new LinearLayout(getContext());
        logoView.setOrientation(LinearLayout.HORIZONTAL);

        rootLayout.setId(R.id.dialog_layout);
        mMediaViewContainer.setId(R.id.fl_mediaViewContainer);
        logoView.setId(R.id.logo_view);
        // The media container and logo are not attached here, since setShowLayoutParams adds them
        // with sizes from the ad values.
        addView(rootLayout);

        mClickViewlist.add(rootLayout);
        builder = new ViewBinder.Builder(rootLayout)
                .mediaViewId(R.id.fl_mediaViewContainer)
                .adFlagViewId(R.id.logo_view);
    }

    @Override
    public void setImageViewParams(Bitmap bitmap) {
        ImageView imgBig = new ImageView(getContext());
        imgBig.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imgBig.setImageBitmap(bitmap);
        FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mMediaViewContainer.addView(imgBig, imgParams);
    }

    @Override
    public void setMediaViewParams(View mediaView) {
        FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mMediaViewContainer.addView(mediaView, mediaParams);
    }

    @Override
    public boolean setShowLayoutParams() {
        // Each value goes through Integer.parseInt, so a null or non-numeric value throws
        // NumberFormatException before any view is added.
        int x = Integer.parseInt(adParam.getValue("x"));
        int y = Integer.parseInt(adParam.getValue("y"));
        int width = Integer.parseInt(adParam.getValue("width"));
        int height = Integer.parseInt(adParam.getValue("height"));

        // Pixel sizes for the 2dp inset around the media and close button, and for the 15dp square
        // close button.
        int pading = DipUtils.dip2px(getContext(), 2);
        int close = DipUtils.dip2px(getContext(), 15);

        // These params set a height of 6/5 of the width (a width of 100 gives 120) with 2dp
        // margins.
        FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(width, 6 * width / 5);
        mediaParams.gravity = Gravity.CENTER;
        mediaParams.setMargins(pading, pading, pading, pading);
        // Children are added back to front: media, then logo, then the border over both, then the
        // close button on top.
        rootLayout.addView(mMediaViewContainer, mediaParams);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        rootLayout.addView(logoView, layoutParams);

        setGGLogo(logoView);

        GifImageView gifImageView = new GifImageView(getContext());
        gifImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The border drawable is set as the background, so it stretches over the root's full size.
        gifImageView.setBackgroundResource(R.drawable.native_msg_gif_border);
        rootLayout.addView(gifImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // 创建关闭按钮 布局
        ImageView closeView = new ImageView(getContext());
        closeView.setImageResource(R.drawable.native_close);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(close, close);
        closeParams.gravity = Gravity.TOP | Gravity.RIGHT;
        closeParams.setMargins(pading, pading, pading, pading);
        rootLayout.addView(closeView, closeParams);

        // 关闭广告
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAd();
            }
        });

        // The whole view is width by height, positioned through its margins; e.g. x=20, y=40,
        // width=100, height=130 gives a 100x130 box whose left edge is 20px and top edge 40px from
        // the parent's corner.
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(width, height);
        layoutParam.topMargin = y;
        layoutParam.leftMargin = x;
        setLayoutParams(layoutParam);
        // White shows wherever the media, border and margins leave gaps.
        setBackgroundColor(Color.WHITE);
        return true;
    }

    @Override
    public String adType() {
        return "icon";
    }
}
