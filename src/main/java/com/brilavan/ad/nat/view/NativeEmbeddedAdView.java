/*
 * Builds an embedded native ad from rectangles in the ad's "view_json" config: a media area, a
 * full-area click layer and a call-to-action layer. createView builds the root and stacks the
 * layers, and the other methods use those fields, so createView must run first. setImageViewParams
 * or setMediaViewParams fill the media container. setShowLayoutParams sizes this view to the
 * bounding box of all rectangles, offsets each layer inside it, attaches the logo and registers
 * the click targets.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.appcleaner.applock.msg_style.R;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.core.common.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeEmbeddedAdView extends BaseNativeView {

    private static final String TAG = "NativeEmbeddedAdView";

    //媒体显示层
    private FrameLayout mediaView;
    private LinearLayout logoView;
    /**
     * Covers the first clickRect area and is registered as a click target.
     */
    private View clickLayer;
    /**
     * Covers the second clickRect area, or the same bounds as the click layer when only one
     * rectangle is given.
     */
    private TextView callToActionView;
    private FrameLayout rootLayout;

    public NativeEmbeddedAdView(@NonNull Context context, NativeAdData adParam) {
        super(context, adParam);
        LogUtil.e(TAG, "NativeEmbeddedAdView -- NativeAdData:" + adParam);
    }

    @Override
    public void createView() {
        mediaView = new FrameLayout(getContext());
        clickLayer = new View(getContext());
        callToActionView = new TextView(getContext());
        rootLayout = new FrameLayout(getContext());
        logoView = new LinearLayout(getContext());
        logoView.setOrientation(LinearLayout.HORIZONTAL);

        // Children are added back to front, so the call-to-action view draws above the click
        // layer, which draws above the media.
        rootLayout.addView(mediaView);
        rootLayout.addView(clickLayer);
        rootLayout.addView(callToActionView);
        addView(rootLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        // The media, call-to-action and logo IDs set here are the ones handed to the
        // ViewBinder.Builder below, so changing one means changing both.
        mediaView.setId(R.id.fl_mediaViewContainer);
        clickLayer.setId(R.id.dialog_layout);
        callToActionView.setId(R.id.dialog_btn);
        // Both overlay layers start invisible, and setShowLayoutParams colors them only when the
        // JSON supplies a color.
        clickLayer.setBackgroundColor(Color.TRANSPARENT);
        callToActionView.setBackgroundColor(Color.TRANSPARENT);
        logoView.setId(R.id.logo_view);

        builder = new ViewBinder.Builder(rootLayout)
                .callToActionId(R.id.dialog_btn)
                .mediaViewId(R.id.fl_mediaViewContainer)
                .adFlagViewId(R.id.logo_view);
    }

    @Override
    public void setImageViewParams(Bitmap bitmap) {
        ImageView imgBig = new ImageView(getContext());
        imgBig.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imgBig.setId(R.id.img_big);
        imgBig.setImageBitmap(bitmap);
        FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        imgParams.gravity = Gravity.CENTER;
        this.mediaView.addView(imgBig, imgParams);
    }

    @Override
    public void setMediaViewParams(View mediaView) {
        FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mediaParams.gravity = Gravity.CENTER;
        this.mediaView.addView(mediaView, mediaParams);
    }

    @Override
    public boolean setShowLayoutParams() {
        try {
            // Expected shape: showRect is an object with x, y, w and h. clickRect is an array
            // whose first object is the click layer and whose optional second object is the
            // call-to-action area, each with x, y, w, h and an optional color.
            String adExtra = adParam.getValue("view_json");
            JSONObject jsonObject = new JSONObject(adExtra);
            LogUtil.e(TAG, "NativeEmbeddedAdView -- showAd json:" + adExtra);

            JSONObject showRect = jsonObject.optJSONObject("showRect");

            JSONArray clickRect = jsonObject.optJSONArray("clickRect");
            // Without showRect or a clickRect entry no geometry is applied, but the logo and click
            // targets below are still set up.
            if (clickRect != null && clickRect.length() > 0 && showRect != null) {
                JSONObject clickArea = clickRect.optJSONObject(0);
                JSONObject actionArea = null;
                if (clickRect.length() > 1) {
                    actionArea = clickRect.optJSONObject(1);
                    if (actionArea != null) {
                        String color = actionArea.optString("color");
                        // Only strings containing '#' reach Color.parseColor, which throws
                        // IllegalArgumentException for text it cannot parse; the catch below
                        // handles only JSONException.
                        if (!TextUtils.isEmpty(color) && color.contains("#")) {
                            callToActionView.setBackgroundColor(Color.parseColor(color));
                        }
                    }
                }
                String color = clickArea.optString("color");
                if (!TextUtils.isEmpty(color) && color.contains("#")) {
                    clickLayer.setBackgroundColor(Color.parseColor(color));
                }

                int ax = clickArea.optInt("x");
                int ay = clickArea.optInt("y");
                int aw = clickArea.optInt("w");
                int ah = clickArea.optInt("h");
                int ax1 = ax + aw;
                int ay1 = ay + ah;

                // The call-to-action area defaults to the click area, and optInt gives 0 for any
                // missing key.
                int bx = ax;
                int by = ay;
                int bw = aw;
                int bh = ah;
                int bx1 = ax1;
                int by1 = ay1;

                if (actionArea != null) {
                    bx = actionArea.optInt("x");
                    by = actionArea.optInt("y");
                    bw = actionArea.optInt("w");
                    bh = actionArea.optInt("h");
                    bx1 = bx + bw;
                    by1 = by + bh;
                }

                int showX = showRect.optInt("x");
                int showY = showRect.optInt("y");
                int showW = showRect.optInt("w");
                int showH = showRect.optInt("h");
                // Example: click x=10,y=20,w=100,h=50, no action area, and show
                // x=0,y=0,w=200,h=100 give near corner (0,0) and far corner (max(110,200),
                // max(70,100)) = (200,100), so this view is 200x100 at (0,0).
                int parentX = Math.min(ax, bx);
                parentX = Math.min(parentX, showX);
                int parentY = Math.min(ay, by);
                parentY = Math.min(parentY, showY);

                int parentX1 = Math.max(ax1, bx1);
                parentX1 = Math.max(parentX1, (showX + showW));
                int parentY1 = Math.max(ay1, by1);
                parentY1 = Math.max(parentY1, (showY + showH));

                int parentW = parentX1 - parentX;
                int parentH = parentY1 - parentY;
                FrameLayout.LayoutParams parentParams = new FrameLayout.LayoutParams(parentW, parentH);
                parentParams.topMargin = parentY;
                parentParams.leftMargin = parentX;
                setLayoutParams(parentParams);

                // Children get margins relative to the bounding box, so with the example above the
                // click layer is 100x50 at left 10, top 20.
                FrameLayout.LayoutParams clickParams = new FrameLayout.LayoutParams(aw, ah);
                clickParams.topMargin = ay - parentY;
                clickParams.leftMargin = ax - parentX;
                clickLayer.setLayoutParams(clickParams);

                FrameLayout.LayoutParams actionParams = new FrameLayout.LayoutParams(bw, bh);
                actionParams.topMargin = by - parentY;
                actionParams.leftMargin = bx - parentX;
                callToActionView.setLayoutParams(actionParams);

                FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(showW, showH);
                mediaParams.topMargin = showY - parentY;
                mediaParams.leftMargin = showX - parentX;
                mediaView.setLayoutParams(mediaParams);
            }

        } catch (JSONException e) {
            // A malformed view_json is only logged, and the method still adds the logo and click
            // targets and returns true.
            e.printStackTrace();
        }

        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        logoParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        this.mediaView.addView(logoView, logoParams);
        setGGLogo(logoView);

        // All three layers go into the base class's click list, so the media and both overlay
        // areas are registered.
        mClickViewlist.add(clickLayer);
        mClickViewlist.add(mediaView);
        mClickViewlist.add(callToActionView);
        return true;
    }

    @Override
    public String adType() {
        return "msg";
    }
}
