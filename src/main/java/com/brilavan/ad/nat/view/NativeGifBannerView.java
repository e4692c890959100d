/*
 * Shows a native banner inside an animated border whose height depends on the ad's substyle. It
 * widens the shared "banner" layout from SDKManager when the ad is wider than that layout.
 * createView inflates the layout and wires the media container, logo, border and close button.
 * setShowLayoutParams sizes everything and saves the parent's old width, and closeAd puts that
 * width back before the base close runs.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.appcleaner.applock.msg_style.R;
import com.bumptech.glide.Glide;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.ui.DipUtils;

public class NativeGifBannerView extends BaseNativeView {

    private static final String TAG = "NativeGifBannerView";
    private View bannerLayout;
    private ImageView gifBorderView;
    private ImageView closeView;
    private RatioFrameLayout mMediaViewContainer;
    /**
     * Holds the parent's width from before this ad widened it, and stays 0 when no widening
     * happened.
     */
    private int parentWidth;//父类宽度

    public NativeGifBannerView(@NonNull Context context, NativeAdData adParam) {
        super(context, adParam);
    }

    @Override
    public void closeAd() {
        ViewGroup vg = SDKManager.getInstance().getLayout("banner");
        if (vg != null) {
            // Only a positive saved width is restored, so a parent that was never widened is left
            // untouched.
            if (parentWidth > 0) {
                ViewGroup.LayoutParams params = vg.getLayoutParams();
                params.width = parentWidth;
                vg.setLayoutParams(params);
            }
        }
        super.closeAd();
    }

    @Override
    public void createView() {

        bannerLayout = LayoutInflater.from(getContext()).inflate(R.layout.native_gif_banner, null);
        addView(bannerLayout);

        mMediaViewContainer = bannerLayout.findViewById(R.id.fl_mediaViewContainer);
        closeView = bannerLayout.findViewById(R.id.close_view);
        LinearLayout logoView = bannerLayout.findViewById(R.id.logo_view);
        gifBorderView = bannerLayout.findViewById(R.id.banner_bg);

        builder = new ViewBinder.Builder(bannerLayout)
                .mediaViewId(R.id.fl_mediaViewContainer)
                .adFlagViewId(R.id.logo_view);

        mMediaViewContainer.setRatio(1.6f);
        mMediaViewContainer.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Glide loads the border resource into the frame view, and setShowLayoutParams later gives
        // that view the full banner size.
        Glide.with(getContext()).load(R.drawable.native_msg_gif_bg).into(gifBorderView);
        setGGLogo(logoView);
        // The whole inflated layout and the media container are both click targets, while the
        // close button gets its own listener below.
        mClickViewlist.add(bannerLayout);
        mClickViewlist.add(mMediaViewContainer);

        //关闭广告
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAd();
            }
        });
    }

    @Override
    public void setImageViewParams(Bitmap bitmap) {
        ImageView imgBig = new ImageView(getContext());
        imgBig.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imgBig.setImageBitmap(bitmap);
        FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Only the height is tied to the container, and the width follows the image content.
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

        int subStyle = adParam.getSubstyle();
        // Substyle 8 gives 100dp with a close button a fifth as tall (20dp), and 7 gives 80dp with
        // a quarter (20dp). Any other substyle keeps 50dp and the close button's inflated height.
        int viewHeight = DipUtils.dip2px(getContext(), 50);

        ViewGroup.LayoutParams closeViewParams = closeView.getLayoutParams();
        if (subStyle == 8) {
            viewHeight = DipUtils.dip2px(getContext(), 100);
            closeViewParams.height = viewHeight / 5;
            closeView.setLayoutParams(closeViewParams);
        } else if (subStyle == 7) {
            viewHeight = DipUtils.dip2px(getContext(), 80);
            closeViewParams.height = viewHeight / 4;
            closeView.setLayoutParams(closeViewParams);
        }

        // The banner is six times as wide as it is tall, e.g. 300dp for the 50dp default or 600dp
        // for substyle 8.
        int viewWidth = 6 * viewHeight;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(viewWidth,
                viewHeight);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(layoutParams);

        ViewGroup.LayoutParams borderParams = gifBorderView.getLayoutParams();
        borderParams.width = viewWidth;
        borderParams.height = viewHeight;
        gifBorderView.setLayoutParams(borderParams);

        ViewGroup vg = SDKManager.getInstance().getLayout("banner");
        if (vg != null) {

            ViewGroup.LayoutParams parentParams = vg.getLayoutParams();
            int mWidth = parentParams.width;
            //如果父类宽度小于当前广告宽度,需要调整父类宽度
            if (viewWidth > mWidth) {
                parentWidth = mWidth;
                parentParams.width = viewWidth;
                vg.setLayoutParams(parentParams);

            }
        }
        return true;
    }

    @Override
    public String adType() {
        return "banner";
    }
}
