/*
 * Shows a native ad as a message-style dialog. The ad's substyle picks one of seven inflated
 * layouts, and the ad data fills in the title, description, icon and call-to-action text. Those
 * views are registered with a ViewBinder builder and a click list. createView sets dialogView, the
 * child view fields and the screen size, and the other methods read them. setShowLayoutParams
 * places and sizes the dialog from the ad's width, x and y values, scales text and buttons per
 * substyle, and writes the final geometry back to the ad parameters. The close button stays hidden
 * until the delay in addAdView passes, and closeAd recycles the background bitmap.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.appcleaner.applock.msg_style.R;
import com.bumptech.glide.Glide;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.LogUtil;

public class NewNativeMsgView extends BaseNativeView {

    private final static String TAG = "NewNativeMsgView";
    /**
     * Root of the inflated layout; child views are looked up inside it, and it is added to this
     * view at the end of createView.
     */
    private ViewGroup dialogView;
    private ImageView closeView;
    private TextView titleView;
    private RatioFrameLayout mediaLayout;
    private ADContainer adContainer;
    private TextView buttonView;
    private ImageView iconView;
    private TextView textView;
    private LinearLayout logoView;
    /**
     * Dialog geometry in pixels, parsed from the ad parameters in setShowLayoutParams, adjusted
     * there, then written back as strings.
     */
    private int showW;
    private int showX;
    private int showY;
    private int showH;
    /**
     * Always in 0..6 after initViewBySubstyle, because unknown values are reset to 0.
     */
    private int substyle;
    private int viewId;
    /**
     * Screen size in pixels from the default display, captured in createView and used to clamp the
     * y position and width.
     */
    private int screenH;
    private int screenW;
    private int globalLinstenerTimes;
    /**
     * Background bitmap for the media area; closeAd recycles it and clears the reference.
     */
    private Bitmap bgBitmap;
    private boolean doShowed;
    private boolean canShow;
    private int screenOrientation;

    public NewNativeMsgView(@NonNull Context context, @NonNull NativeAdData nativeAdData) {
        super(context, nativeAdData);
    }

    /**
     * Maps substyle to a layout resource. Any value outside 0..6 falls back to layout 0 and also
     * rewrites substyle, so the later per-substyle branches never see an unmatched value.
     */
    private void initViewBySubstyle() {
        substyle = adParam.getSubstyle();
        switch (substyle) {
            case 0:
                viewId = R.layout.native_msg_dialog0;
                break;
            case 1:
                viewId = R.layout.native_msg_dialog1;
                break;
            case 2:
                viewId = R.layout.native_msg_dialog2;
                break;
            case 3:
                viewId = R.layout.native_msg_dialog3;
                break;
            case 4:
                viewId = R.layout.native_msg_dialog4;
                break;
            case 5:
                viewId = R.layout.native_msg_dialog5;
                break;
            case 6:
                viewId = R.layout.native_msg_dialog6;
                break;
            default:
                substyle = 0;
                viewId = R.layout.native_msg_dialog0;
                break;
        }
    }

    private void setListener() {
        // An empty listener makes the root view clickable, so taps that miss the dialog's own
        // views are consumed here and do nothing.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        // Some layouts have no dialog_btn, so findViewById returns null and the download listener
        // is skipped.
        if (buttonView != null) {
            setDownloadListener(buttonView);
        }
    }

    /**
     * Builds the media background, ordered so the blur overlay sits above the image and the
     * caller's media is added on top of both. A given bitmap is shown center-cropped; otherwise
     * the ad image URL is loaded asynchronously into a placeholder. With no URL, or when the load
     * fails, a translucent black color is used instead.
     */
    private void setMediaBG(final RatioFrameLayout mediaLayout, Bitmap bitmap) {
        //若bgBitmap不为null， 则使用该图片进行bg绘制
        if (bitmap != null) {
            ImageView bgview = createBGImageView(getContext(), bitmap);
            bgview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mediaLayout.addView(bgview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            ImageView blurView = new ImageView(getContext());
            blurView.setScaleType(ImageView.ScaleType.FIT_XY);
            blurView.setImageResource(R.drawable.blur);
            mediaLayout.addView(blurView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            String url = getImageUrl();
            if (!TextUtils.isEmpty(url)) {
                ImageView bgView = createBGImageView(getContext(), null);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.CENTER;
                mediaLayout.addView(bgView, lp);
                ImageView blurView = new ImageView(getContext());
                blurView.setScaleType(ImageView.ScaleType.FIT_XY);
                blurView.setImageResource(R.drawable.blur);
                mediaLayout.addView(blurView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                loadImage(url, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        // The result is dropped if adParam is null when the load returns.
                        if (adParam == null) {
                            LogUtil.e("ad-manager", "loadImage error adParam is null");
                            return;
                        }
                        if (bitmap == null) {
                            LogUtil.i(TAG, "load bgimg failed: bitmap is null");
                            mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
                            return;
                        }
                        LogUtil.i(TAG, "load bgimg Success");
                        // Keeping the loaded bitmap in bgBitmap lets closeAd recycle it later.
                        bgBitmap = bitmap;
                        bgView.setImageBitmap(bgBitmap);
                    }

                    @Override
                    public void onLoadFail(String url, String reason) {
                        if (adParam == null) {
                            LogUtil.e("ad-manager", "loadImage error adParam is null");
                            return;
                        }
                        LogUtil.i(TAG, "load bgimg failed: " + reason);
                        mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
                    }
                });
            } else {
                mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }
        LogUtil.i(TAG, "setMediaBG end");
    }


    @Override
    public void addAdView(ADContainer container, String place) {
        super.addAdView(container, place);
        // The delay is passed to postDelayed, so it is in milliseconds; for example 3000 shows the
        // close button three seconds after the view is added. Zero or a negative value shows it at
        // once.
        int time = getXDelay(adParam);
        if (time > 0) {
            // new Handler() binds to the calling thread's looper, so this must run on a thread
            // that has one, such as the UI thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeView.setVisibility(VISIBLE);
                }
            }, time);
        } else {
            closeView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void closeAd() {
        LogUtil.e(TAG, "closeAd id=" + adParam.getId());
        super.closeAd();
        // Recycling is guarded because the bitmap may never have been set, or may already have
        // been recycled.
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
    }

    @Override
    public void createView() {
        // Must run before inflating, because it sets viewId and substyle.
        initViewBySubstyle();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;
        // Inflated with a null parent, so the layout's root params are not applied; this view
        // supplies MATCH_PARENT params when adding it below.
        dialogView = (ViewGroup) LayoutInflater.from(getContext()).inflate(viewId, null);
        closeView = dialogView.findViewById(R.id.close_view);
        mediaLayout = dialogView.findViewById(R.id.fl_mediaViewContainer);
        textView = dialogView.findViewById(R.id.desc_text);
        buttonView = dialogView.findViewById(R.id.dialog_btn);
        iconView = dialogView.findViewById(R.id.img_icon);
        titleView = dialogView.findViewById(R.id.title_text);
        logoView = dialogView.findViewById(R.id.logo_view);
        View dialog = dialogView.findViewById(R.id.dialog_layout);
        // The builder collects the ids of the media, ad flag, icon, title, description and
        // call-to-action views; optional views are added only when the layout has them.
        builder = new ViewBinder.Builder(dialogView).mediaViewId(R.id.fl_mediaViewContainer).adFlagViewId(R.id.logo_view);
        if (iconView != null) {
            builder.iconImageId(iconView.getId());
        }
        mediaLayout.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The whole dialog and the media area are clickable ad areas; the button joins them
        // further down when present.
        mClickViewlist.add(dialog);
        mClickViewlist.add(mediaLayout);
        //设置icon信息
        if (iconView != null) {
            if (!TextUtils.isEmpty(nativeAdData.getIconUrl())) {
                // The icon loads asynchronously and is kept in iconBitmap; a failed load leaves
                // the icon view as inflated.
                loadImage(nativeAdData.getIconUrl(), new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        if (adParam == null) {
                            LogUtil.e("ad-manager", "loadImage error adParam is null");
                            return;
                        }
                        iconBitmap = bitmap;
                        iconView.setImageBitmap(iconBitmap);
                    }

                    @Override
                    public void onLoadFail(String url, String reason) {
                    }
                });
            }
        }
        //设置标题和描述信息
        String title = "猜你喜欢";
        String desc = "";
        String callToAction = "点击查看";
        if (!TextUtils.isEmpty(nativeAdData.getTitle())) {
            title = nativeAdData.getTitle();
        }
        if (!TextUtils.isEmpty(nativeAdData.getDesc())) {
            desc = nativeAdData.getDesc();
        }
        if (!TextUtils.isEmpty(nativeAdData.getButtonText())) {
            callToAction = nativeAdData.getButtonText();
        }
        if (titleView != null) {
            titleView.setText(title);
            builder.titleId(titleView.getId());
        }
        // title can never be empty here because of its default, so the description view is always
        // shown, and it shows the title when desc is empty.
        if (!TextUtils.isEmpty(desc) || !TextUtils.isEmpty(title)) {
            desc = !TextUtils.isEmpty(desc) ? desc : title;
            if (textView != null) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(desc);
                builder.descId(textView.getId());
            }
        }
        //设置下载或跳转信息
        if (buttonView != null) {
            mClickViewlist.add(buttonView);
            buttonView.setText(callToAction);
            builder.callToActionId(buttonView.getId());
        }
        //超过xdelay时间才会显示close按钮
        closeView.setVisibility(View.INVISIBLE);
        setListener();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(dialogView, layoutParams);
    }

    /**
     * Tag that identifies this view's ad type as a message dialog.
     */
    @Override
    public String adType() {
        return "msg";
    }

    /**
     * Adds the ad's big image over a background. An image smaller than 150 px on either side keeps
     * its own pixel size, centered; for example 120x300 stays 120x300. Larger images fill the
     * media area with FIT_CENTER.
     */
    @Override
    public void setImageViewParams(Bitmap bitmap) {
        ImageView big = new ImageView(getContext());
        big.setScaleType(ImageView.ScaleType.FIT_CENTER);
        big.setImageBitmap(bitmap);
        big.setId(R.id.img_big);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        if (w < 150 || h < 150) {
            params.width = w;
            params.height = h;
        }
        LogUtil.i(TAG, "substyle=" + substyle + " -- Ratio=" + mediaLayout.getRatio());
        // A separate RGB_565 copy is used as the background, so recycling it in closeAd leaves the
        // displayed bitmap intact.
        bgBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
        setMediaBG(mediaLayout, bgBitmap);
        // Added after setMediaBG so the image is drawn above the background and blur layers.
        mediaLayout.addView(big, params);
        setGGLogo(logoView);
    }

    @Override
    public void setMediaViewParams(View view) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // The background uses the ad's big bitmap when it exists; otherwise setMediaBG falls back
        // to loading the image URL.
        setMediaBG(mediaLayout, nativeAdData.getBigBitmap());
        mediaLayout.addView(view, params);
        setGGLogo(logoView);
    }

    /**
     * Returns false, after reporting an open failure, when y is below the screen or when any step
     * throws. The dialog starts square with side showW. If width plus y exceeds the screen height,
     * the width shrinks to fit and x re-centers; for example screen 1080x1920, y 1400 and width
     * 800 give 2200 > 1920, so showW = 520 and showX = (1080-520)/2 = 280.
     */
    @Override
    public boolean setShowLayoutParams() {
        try {
            LogUtil.i(TAG, "showAd id=" + adParam.getId());
            // A missing or non-numeric value throws here and lands in the catch below.
            showW = Integer.parseInt(adParam.getValue("width"));
            showX = Integer.parseInt(adParam.getValue("x"));
            showY = Integer.parseInt(adParam.getValue("y"));
            if (showY > screenH) {
                adParam.openFail("-19", "y值大于屏幕高", "", "");
                adResourcesReady = false;
                return false;
            } else if (showW + showY > screenH) {
                showW = screenH - showY;
                showX = (screenW - showW) / 2;
            }
            showH = showW;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(showW, showH);
            layoutParams.topMargin = showY;
            layoutParams.leftMargin = showX;
            // Substyles 4..6 start from the button's inflated size. For 4 and 6 the width becomes
            // 3/7 of the dialog width and the height 4/9 of that; for example showW 700 gives a
            // 300x133 button. Substyle 5 keeps the width and targets a height of showH/6.
            if (substyle > 3 && substyle < 7) {
                ViewGroup.LayoutParams LP = buttonView.getLayoutParams();
                int buttonW = LP.width;
                int buttonH = LP.height;
                if (substyle == 4) {
                    buttonW = showW * 3 / 7;
                    buttonH = buttonW * 4 / 9;
                } else if (substyle == 5) {
                    buttonH = showH / 6;
                } else if (substyle == 6) {
                    try {
                        // This assumes the media container's parent is a RelativeLayout; any other
                        // parent throws, the exception is swallowed, and the top margin is
                        // skipped.
                        RelativeLayout.LayoutParams mdLP = (RelativeLayout.LayoutParams) mediaLayout.getLayoutParams();
                        mdLP.topMargin = showH / 20;
                        mediaLayout.setLayoutParams(mdLP);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    buttonW = showW * 3 / 7;
                    buttonH = buttonW * 4 / 9;
                }
                // The button height is only ever reduced, never enlarged beyond the layout's
                // value.
                if (LP.height > buttonH) {
                    LP.height = buttonH;
                }
                LP.width = buttonW;
                // Text size is two fifths of the button height, converted to dp. The button caps
                // it at 18, the description uses it uncapped, and the title uses it plus 5.
                float spbuttonH = DipUtils.px2dip(getContext(), LP.height * 2 / 5);
                buttonView.setTextSize(spbuttonH > 18 ? 18 : spbuttonH);
                buttonView.setLayoutParams(LP);
                textView.setTextSize(spbuttonH);
                TextView titleText = dialogView.findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setTextSize(spbuttonH + 5);
                }
            } else if (substyle == 3) {
                // Width and height are both showW here, so the height becomes three quarters of
                // the width; 720 gives 540.
                layoutParams.height = showH = (layoutParams.width > layoutParams.height ? layoutParams.width : layoutParams.height) * 3 / 4;
                if (titleView != null) {
                    // Text sizes are scaled against a 720 px reference width, so a 720 px dialog
                    // gets a 40 px title and 33 px description, and a 360 px one gets half that.
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, showW * 40 / 720);
                }
                if (textView != null) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, showW * 33 / 720);
                }
                if (buttonView != null) {
                    ViewGroup.LayoutParams LP = buttonView.getLayoutParams();
                    LP.width = showW / 2;
                    // The button is half the dialog width, with height 110/598 of the width; its
                    // text is 40% of that height, in dp.
                    LP.height = showW * 110 / 598;
                    buttonView.setTextSize(DipUtils.px2dip(getContext(), showW * 110f / 598f) * 4 / 10);
                    buttonView.setLayoutParams(LP);
                }
                ImageView gifView = dialogView.findViewById(R.id.gif_image);
                // Glide loads the border animation into the layout's gif_image view.
                Glide.with(getContext()).load(R.drawable.native_msg_gif_border).into(gifView);
            } else if (substyle == 2) {

            } else if (substyle == 1) {
                // Substyle 1 covers the whole screen, and the recorded geometry becomes the full
                // screen at origin 0,0 with a 16:9 media ratio.
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.topMargin = 0;
                layoutParams.leftMargin = 0;
                showW = screenW;
                showH = screenH;
                showX = 0;
                showY = 0;
                mediaLayout.setRatio(16f / 9f);
            } else {
                // Substyle 0 scales the title to 30/720 of the width. The icon becomes a square of
                // 54/720 of the width, so a 720 px dialog gets a 54 px icon.
                if (titleView != null) {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, showW * 30 / 720);
                }
                if (textView != null) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, showW * 33 / 720);
                }
                if (iconView != null) {
                    ViewGroup.LayoutParams LP = iconView.getLayoutParams();
                    LP.height = LP.width = showW * 18 * 3 / 720;
                    iconView.setLayoutParams(LP);
                }
                if (buttonView != null) {
                    ViewGroup.LayoutParams LP = buttonView.getLayoutParams();
                    LP.width = showW / 2;
                    LP.height = showW * 110 / 598;
                    buttonView.setTextSize(DipUtils.px2dip(getContext(), showW * 110f / 598f) * 4 / 10);
                    buttonView.setLayoutParams(LP);
                }
                ImageView gifView = dialogView.findViewById(R.id.gif_image);
                Glide.with(getContext()).load(R.drawable.native_msg_gif_border).into(gifView);
            }
            // Applies the final size and margins to this view within its parent.
            setLayoutParams(layoutParams);
            // The geometry actually used, after clamping or the full-screen override, is written
            // back into the ad parameters.
            adParam.setValue("width", showW + "");
            adParam.setValue("height", showH + "");
            adParam.setValue("x", showX + "");
            adParam.setValue("y", showY + "");

            return true;
        } catch (Exception e) {
            adParam.openFail("-19", "add view failed", "", "");
            LogUtil.e(TAG, "showAd id=" + adParam.getId() + " error", e);
            return false;
        }
    }
}
