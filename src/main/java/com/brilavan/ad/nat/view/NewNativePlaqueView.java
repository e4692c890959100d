/*
 * Builds a full-screen interstitial native ad: a layout picked by the ad's substyle is inflated,
 * filled with title, description, button text and an optional icon, and placed over a
 * half-transparent dimming background sized for the current screen orientation. createView has to
 * run first, because it sets substyle, dialogView, mediaLayout, closeView and screenOrientation,
 * which every later method reads. The media area is then filled by setMediaViewParams with a media
 * view or by setImageViewParams with a bitmap. addAdView shows the close control, after an
 * optional delay, and starts an animation. In landscape, a pre-draw listener resizes the media
 * area and the dialog once the first layout pass has measured them.
 */
package com.brilavan.ad.nat.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.appcleaner.applock.msg_style.R;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.widget.DYButtonView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.NotchUtil;

public class NewNativePlaqueView extends BaseNativeView
{
    /**
     * Wrapper around the close button; may be null when the layout has no close_layout.
     * setCloseViewLayout makes it INVISIBLE, which keeps its space, so showing it in addAdView
     * does not shift the layout.
     */
    private View closeLayout;
    private TextView titleView;
    private TextView descView;
    /**
     * Tappable close control; its square size is overridden for substyles 19–21 and widened again
     * to 25dp in onClick.
     */
    private View closeView;    // 关闭按钮
    /**
     * Keeps a width/height ratio that setMediaViewParams, setImageViewParams, setMediaBG and the
     * landscape pre-draw listener each overwrite, so the last writer wins.
     */
    private RatioFrameLayout mediaLayout;
    private TextView buttonView;

    /**
     * Display size in pixels, filled by setScreanOrientation; screenH is also the start offset of
     * the substyle 15 slide-in.
     */
    private int screenW;
    private int screenH;

    private static final String TAG = "NewNativePlaqueView";
    private LinearLayout logoView;
    /**
     * Read from adParam in initViewBySubtype; any value the switch does not list is normalized to
     * 3.
     */
    private int substyle;
    /**
     * Top margin in pixels taken from the "y" parameter; stays 0 when the parameter is absent,
     * which leaves the dialog centered.
     */
    private int layoutY;
    private int viewId;// 根据样式选择的布局
    /**
     * Either SCREEN_ORIENTATION_PORTRAIT or SCREEN_ORIENTATION_LANDSCAPE, decided from display
     * metrics in setScreanOrientation.
     */
    private int screenOrientation;
    /**
     * Inner card of the dialog; always registered as clickable, and its width is set by the
     * landscape pre-draw listener.
     */
    private View dialogLayout;
    // 处理PreDraw回调次数
    private int globalLinstenerTimes;
    /**
     * Root of the inflated layout. It is inflated without a parent, so createView attaches it with
     * its own params.
     */
    private View dialogView;

    public NewNativePlaqueView(@NonNull Context context, @NonNull NativeAdData nativeAdData) {
        super(context, nativeAdData);
    }

    /**
     * Several substyles share one layout: 9/10, 11/12 and 13/14, and 19–21 reuse layout 3. Any
     * other value, for example 16 or 0, falls to the default branch. That branch writes "3" back
     * into adParam so later readers of "subStyle" see the same normalized value.
     */
    private void initViewBySubtype() {
        substyle = adParam.getSubstyle();
        switch (substyle) {
            case 1:
                viewId = R.layout.native_plaque_dialog1;
                break;
            case 2:
                viewId = R.layout.native_plaque_dialog2;
                break;
            case 3:
                viewId = R.layout.native_plaque_dialog3;
                break;
            case 4:
                viewId = R.layout.native_plaque_dialog4;
                break;
            case 5:
                viewId = R.layout.native_plaque_dialog5;
                break;
            case 6:
                viewId = R.layout.native_plaque_dialog6;
                break;
            case 7:
                viewId = R.layout.native_plaque_dialog7;
                break;
            case 8:
                viewId = R.layout.native_plaque_dialog8;
                break;
            case 9:
            case 10:
                viewId = R.layout.native_plaque_dialog910;
                break;
            case 11:
            case 12:
                viewId = R.layout.native_plaque_dialog1112;
                break;
            case 13:
            case 14:
                viewId = R.layout.native_plaque_dialog1314;
                break;
            case 15:
                viewId = R.layout.native_plaque_dialog15;
                break;
            case 19:
            case 20:
            case 21:
                viewId = R.layout.native_plaque_dialog3;
                break;
            default:
                adParam.setValue("subStyle", "3");
                substyle = 3;
                viewId = R.layout.native_plaque_dialog3;
                break;
        }
        // A null root means the XML root's layout params are discarded; createView later supplies
        // lp when adding the view.
        dialogView = LayoutInflater.from(getContext()).inflate(viewId, null);
        // ARGB 0x80 alpha over black gives a half-transparent dim over whatever lies behind the
        // ad.
        setBackgroundColor(Color.parseColor("#80000000"));
    }

    /**
     * Substyles 19, 20 and 21 shrink the close button to an 11, 15 or 20 dp square; every other
     * substyle keeps the size from the layout. In all cases the close wrapper is then hidden until
     * addAdView shows it.
     */
    private void setCloseViewLayout() {
        int w = 0;
        if (substyle == 19) {
            w = DipUtils.dip2px(getContext(), 11);
            LogUtil.i(TAG, "关闭按钮点击范围11dp");
        } else if (substyle == 20) {
            w = DipUtils.dip2px(getContext(), 15);
            LogUtil.i(TAG, "关闭按钮点击范围15dp");
        } else if (substyle == 21) {
            w = DipUtils.dip2px(getContext(), 20);
            LogUtil.i(TAG, "关闭按钮点击范围20dp");
        } else {
            LogUtil.i(TAG, "关闭按钮点击范围按样式布局大小");
        }
        if (w > 0) {
            // Any exception while resizing is swallowed, so the layout's size stays in effect.
            try {
                ViewGroup.LayoutParams clp = closeView.getLayoutParams();
                clp.width = w;
                clp.height = w;
                closeView.setLayoutParams(clp);
            } catch (Exception ignore) {
            }
        }
        if (closeLayout != null) {
            closeLayout.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void createView() {
        // Must come first: it sets substyle and dialogView, which every lookup below depends on.
        initViewBySubtype();
        // Registers view ids for the base class; the title, description, call-to-action and icon
        // ids are registered again further down once those views are known to exist.
        builder = new ViewBinder.Builder(dialogView)
                .mediaViewId(R.id.fl_mediaViewContainer)
                .adFlagViewId(R.id.logo_view)
                .callToActionId(R.id.dialog_btn)
                .titleId(R.id.title_text)
                .descId(R.id.desc_text);
        titleView = dialogView.findViewById(R.id.title_text);
        closeView = dialogView.findViewById(R.id.close_view);
        closeLayout = dialogView.findViewById(R.id.close_layout);
        mediaLayout = dialogView.findViewById(R.id.fl_mediaViewContainer);
        descView = dialogView.findViewById(R.id.desc_text);
        buttonView = dialogView.findViewById(R.id.dialog_btn);
        // Layouts without dialog_btn carry a DYButtonView instead. Its inner TextView is given the
        // dialog_btn id so the binder and the click setup find the button by the same id either
        // way.
        if (buttonView == null) {
            DYButtonView dyButtonView = dialogView.findViewById(R.id.dialog_dy_btn);
            buttonView = dyButtonView.getButtonView();
            buttonView.setId(R.id.dialog_btn);
            dyButtonView.setButtonColor(Color.parseColor("#0099FF"));
            dyButtonView.setRipplesColor(Color.parseColor("#800099FF"));
        }
        // Created here but attached only when the media area is filled, at its bottom-right corner
        // and above the other media children.
        logoView = new LinearLayout(getContext());
        logoView.setOrientation(LinearLayout.HORIZONTAL);
        logoView.setId(R.id.logo_view);

        View titleveiw = dialogView.findViewById(R.id.p_titleveiw);
        dialogLayout = dialogView.findViewById(R.id.dialog_layout);
        // dialogLayout and mediaLayout are always clickable; the title bar and the button are
        // added to the list only when present.
        mClickViewlist.add(dialogLayout);
        mClickViewlist.add(mediaLayout);
        if (titleveiw != null) {
            // Substyles 10, 12 and 14 are 9, 11 and 13 without the title bar. The bar is hidden
            // and the card's top margin cleared, so the card moves up into the freed space and the
            // hidden bar is not made clickable. dialogLayout must sit in a RelativeLayout for the
            // cast.
            if (substyle == 10 ||substyle == 12 || substyle == 14) {
                titleveiw.setVisibility(GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dialogLayout.getLayoutParams();
                layoutParams.topMargin = 0;
                dialogLayout.setLayoutParams(layoutParams);
            } else {
                mClickViewlist.add(titleveiw);
            }
        }

        // Only substyle 15 shows an icon. It is fetched asynchronously; on success the bitmap is
        // kept in iconBitmap and set on the view. On failure the icon stays visible but empty.
        if(substyle == 15){
            final String url = nativeAdData.getIconUrl();
            if( !TextUtils.isEmpty(url)){
                final ImageView iconView = dialogView.findViewById(R.id.img_icon);
                iconView.setVisibility(VISIBLE);
                builder.iconImageId(R.id.img_icon);
                NewPictureLoader.getInstance().downPictureBitmap(getContext(), url, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        if(iconView != null) {
                            iconBitmap = bitmap;
                            iconView.setImageBitmap(iconBitmap);
                        }
                    }

                    @Override
                    public void onLoadFail(String url, String failReason) {

                    }
                });
            }
        }

        // An empty description becomes "", while the title and the button text fall back to fixed
        // default strings when the ad data lacks them.
        String desc = "";
        if (!TextUtils.isEmpty(nativeAdData.getDesc())) {
            desc = nativeAdData.getDesc();
        }

        String title = "猜你喜欢";
        if (!TextUtils.isEmpty(nativeAdData.getTitle())) {
            title = nativeAdData.getTitle();
        }

        String buttonText = "点击查看";
        if (!TextUtils.isEmpty(nativeAdData.getButtonText())) {
            buttonText = nativeAdData.getButtonText();
        }

        if(titleView != null){
            if(!TextUtils.isEmpty(title)){
                titleView.setText(title);
            }
            builder.titleId(R.id.title_text);
        }
        // 设置描述文本
        if(!TextUtils.isEmpty(desc) || !TextUtils.isEmpty(title)) {
            if(substyle != 3 && substyle != 6) {
                if(TextUtils.isEmpty(desc)){
                    desc = title;
                }
            } else{
                desc = title + "  " + desc;
            }
            if(descView != null) {
                descView.setVisibility(View.VISIBLE);
                descView.setText(desc);
                builder.descId(R.id.desc_text);
            }
        }

        // 设置按钮文本
        if(buttonView != null) {
            // The call-to-action is bound by the button's actual id, which is dialog_btn for both
            // button kinds.
            mClickViewlist.add(buttonView);
            buttonView.setText(buttonText);
            builder.callToActionId(buttonView.getId());
        }
        setViewListener();

        setCloseViewLayout();

        // Full width and content height by default. setScreanOrientation must run before the
        // branch below, because it sets screenOrientation and, in landscape, turns lp into wrap
        // width and full height.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setScreanOrientation(mediaLayout, lp);

        // Substyle 15 fills the height and starts below the status bar. Every other substyle is
        // centered, and in portrait it gets 10dp side margins when the platform name matches one
        // of four listed names. A null platform name throws inside the try and is ignored, which
        // leaves the margins at zero.
        if(substyle == 15){
            lp.height = LayoutParams.MATCH_PARENT;
            lp.topMargin = NotchUtil.getStatusBarHeight(getContext());
        } else{
            lp.gravity = Gravity.CENTER;
            if(screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                try{
                    String platfrom = adParam.getPlatformName().toLowerCase();
                    if(TextUtils.equals(platfrom, "huawei") || TextUtils.equals(platfrom, "oppo") || TextUtils.equals(platfrom, "vivo") || TextUtils.equals(platfrom, "mi")) {
                        final int margin = DipUtils.dip2px(getContext(), 10);
                        lp.leftMargin = lp.rightMargin = margin;
                    }
                } catch(Exception igonre) {
                }
            }
        }

        addView(dialogView, lp);
    }

    @Override
    public void addAdView(ADContainer adContainer, String place) {
        super.addAdView(adContainer, place);
        // The delay is in milliseconds. new Handler() binds to the calling thread's Looper, so the
        // runnable later shows the close wrapper on that same thread. A delay of 0 or less shows
        // it at once.
        final int dialogXDelay = getXDelay(adParam);
        if (dialogXDelay > 0) {                     // 延时展示关闭按钮
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (closeLayout != null) {
                        closeLayout.setVisibility(VISIBLE);
                    }
                }
            }, dialogXDelay);
        } else {
            if (closeLayout != null) {
                closeLayout.setVisibility(VISIBLE);
            }
        }

        // Substyle 15 slides dialog_layout up from screenH pixels below its place over 500 ms.
        // Every other substyle pulses the button's scale 1 → 0.8 → 1 without end. Either animator
        // is stored in the inherited animator field.
        if (substyle == 15){
            animator = ObjectAnimator.ofFloat(dialogView.findViewById(R.id.dialog_layout), "translationY", screenH, 0F);
            animator.setDuration(500);
            animator.start();
        } else{
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator animator_x= ObjectAnimator.ofFloat(buttonView, "scaleX", 1,0.8f,1);
            ObjectAnimator animator_y=ObjectAnimator.ofFloat(buttonView, "scaleY", 1, 0.8f, 1);
            //开始缩放的次数，-1无限
            animator_x.setRepeatCount(ValueAnimator.INFINITE);
            animator_y.setRepeatCount(ValueAnimator.INFINITE);
            // AnimatorSet.setDuration applies to each child, so each pulse cycle lasts 1000 ms.
            animatorSet.setDuration(1000);
            animatorSet.play(animator_x).with(animator_y);
            animator = animatorSet;
            animatorSet.start();
        }
    }

    @Override
    public void setMediaViewParams(View mediaView) {
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        flp.gravity = Gravity.CENTER;
        float ratio = 16f/10f;
        mediaLayout.setRatio(ratio);
        LogUtil.i(TAG, "createView has mediaView, ratio=" + ratio );
        setMediaBG(mediaLayout, nativeAdData.getBigBitmap());
        mediaLayout.addView(mediaView, flp);
        FrameLayout.LayoutParams logo_lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        logo_lp.gravity = Gravity.BOTTOM|Gravity.RIGHT;
        mediaLayout.addView(logoView, logo_lp);
        setGGLogo(logoView);
        if(substyle == 15) {
            setDialog15TopLayoutParams(mediaLayout);
        }
    }

    @Override
    public void setImageViewParams(Bitmap bitmap) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        imageView.setId(R.id.img_big);

        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();

        LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        llp.gravity = Gravity.CENTER;
        if((w == h) && ( w< 150 || h< 150)) {
            llp.width = w;
            llp.height = h;
        }
        if (substyle >= 9 && substyle <= 17) {
            if (substyle == 15) {
                int d = DipUtils.dip2px(getContext(), 4);
                int p = DipUtils.dip2px(getContext(), 2);
                imageView.setPadding(p, d, p, d);
                imageView.setBackgroundResource(R.drawable.plaque_media_bg15);
            }
        } else {
            float ratio =  (float) w / h;
            mediaLayout.setRatio(ratio);
        }
        LogUtil.i(TAG, "substyle=" + substyle + " -- Ratio=" + mediaLayout.getRatio());

        // Outside substyle 15, a mutable RGB_565 copy is made, which drops alpha and uses 2 bytes
        // per pixel. It is stored as the ad's big bitmap and used for the blurred background. If
        // copy returns null, setMediaBG falls back to loading from the image URL. Substyle 15
        // instead uses the padded, framed image set above.
        if (substyle != 15) {
            Bitmap bigBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
            nativeAdData.setBigBitmap(bigBitmap);
            setMediaBG(mediaLayout, bigBitmap);
        }
        // Added after the background views and before the logo, so it is drawn between them.
        mediaLayout.addView(imageView, llp);
        FrameLayout.LayoutParams logo_lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        logo_lp.gravity = Gravity.BOTTOM|Gravity.RIGHT;
        mediaLayout.addView(logoView, logo_lp);
        setGGLogo(logoView);
    }

    @Override
    public String adType() {
        return "plaque";
    }

    @Override
    public boolean setShowLayoutParams() {
        if(!TextUtils.isEmpty(adParam.getValue("y"))){
            layoutY = Integer.parseInt(adParam.getValue("y"));
        }
        LayoutParams flp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        flp.gravity = Gravity.CENTER;
        if (getChildCount() == 1) {
            if(layoutY > 0) {
                FrameLayout.LayoutParams clp = (LayoutParams) getChildAt(0).getLayoutParams();
                clp.gravity = Gravity.CENTER_HORIZONTAL;
                clp.topMargin = layoutY;
            }
        }
        setLayoutParams(flp);
        return true;
    }

    /**
     * 样式15需要调整媒体视图上边距及内部上下布局大小
     */
    private void setDialog15TopLayoutParams(RatioFrameLayout mediaLayout){
        // 媒体视图上边距
        RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) mediaLayout.getLayoutParams();
        // Additive: the 44dp is added to whatever top margin the layout already had.
        mlp.topMargin = mlp.topMargin + DipUtils.dip2px(getContext(),  44);
        mediaLayout.setLayoutParams(mlp);

        // top layout
        RelativeLayout mTopLayout = dialogView.findViewById(R.id.top_layout);
        // The top part now wraps its content with weight 0, so it stops taking a proportional
        // share; the bottom part fills the rest. Both casts require a LinearLayout parent.
        LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) mTopLayout.getLayoutParams();
        topParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        topParams.weight = 0f;
        mTopLayout.setLayoutParams(topParams);

        // bottom layout
        RelativeLayout mBottomLayout = dialogView.findViewById(R.id.bottom_layout);
        LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) mBottomLayout.getLayoutParams();
        bottomParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        mBottomLayout.setLayoutParams(bottomParams);
    }

    /**
     * 为媒体区域添加背景图及模糊遮罩，没有位图时异步加载大图作为背景
     */
    private void setMediaBG(final RatioFrameLayout mediaLayout, Bitmap bm) {
        // With a bitmap, every landscape case and portrait substyles 9–17 get a background image
        // and a blur overlay. Other portrait substyles get them only when the ratio is below 1.25
        // or a side is under 150 px, and then the area is forced to 1.25 with a center crop. A
        // wide, large bitmap such as 800×400 (2.0) adds nothing in portrait.
        if (bm != null) {
            int w = bm.getWidth();
            int h = bm.getHeight();
            float ratio = (float) w/h;
            if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                if (substyle >=9 && substyle <= 17 ) {
                    ImageView bgView = createBGImageView(getContext(), bm);
                    mediaLayout.addView(bgView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    ImageView filterView = new ImageView(getContext());
                    filterView.setScaleType(ImageView.ScaleType.FIT_XY);
                    filterView.setImageResource(R.drawable.blur);
                    mediaLayout.addView(filterView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                } else if (ratio < 1.25f || w < 150 || h < 150) {
                    float defRatio = 1.25f;
                    LogUtil.i(TAG, "screenOrientation is SCREEN_ORIENTATION_PORTRAIT, ratio=" + defRatio);
                    mediaLayout.setRatio(defRatio);
                    ImageView bgView = createBGImageView(getContext(), bm);
                    bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mediaLayout.addView(bgView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    ImageView filterView = new ImageView(getContext());
                    filterView.setScaleType(ImageView.ScaleType.FIT_XY);
                    filterView.setImageResource(R.drawable.blur);
                    mediaLayout.addView(filterView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                }
            } else {
                ImageView bgView = createBGImageView(getContext(), bm);
                mediaLayout.addView(bgView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                ImageView filterView = new ImageView(getContext());
                filterView.setScaleType(ImageView.ScaleType.FIT_XY);
                filterView.setImageResource(R.drawable.blur);
                mediaLayout.addView(filterView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        } else {
            // Without a bitmap, the placeholder and blur views are added immediately, so they stay
            // below content added later even though the image arrives asynchronously. A failed
            // load, a null result or a missing URL leaves the half-transparent dark color instead.
            final String imgUrl = getImageUrl();
            if(!TextUtils.isEmpty(imgUrl)) {
                final ImageView bgView = createBGImageView(getContext(), null);
                mediaLayout.addView(bgView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                ImageView filterView = new ImageView(getContext());
                filterView.setScaleType(ImageView.ScaleType.FIT_XY);
                filterView.setImageResource(R.drawable.blur);
                mediaLayout.addView(filterView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                loadImage(imgUrl, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadFail(String url, String failReason) {
                        // If adParam has become null by the time the load finishes, the callback
                        // only logs and touches no views.
                        if (adParam == null) {
                            LogUtil.e("ad-manager","loadImage error adParam is null");
                            return;
                        }
                        LogUtil.i(TAG, "load bgimg failed: " + failReason);
                        mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
                    }

                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        if (adParam == null) {
                            LogUtil.e("ad-manager","loadImage error adParam is null");
                            return;
                        }
                        if(bitmap == null){
                            LogUtil.i(TAG, "load bgimg failed: bitmap is null");
                            mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
                        }else{
                            LogUtil.i(TAG, "load bgimg Success");
                            nativeAdData.setBigBitmap(bitmap);
                            bgView.setImageBitmap(bitmap);
                        }
                    }
                });
            } else {
                mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }
        LogUtil.i(TAG, "setMediaBG end");
    }

    @Override
    public void onClick() {
        super.onClick();
        try {
            // After a click, substyles 19–21 widen the close button from its reduced size to a
            // 25dp square; other substyles are left unchanged.
            if (substyle == 19 || substyle == 20 || substyle == 21) {
                int w = DipUtils.dip2px(getContext(), 25);
                ViewGroup.LayoutParams clp = closeView.getLayoutParams();
                clp.width = w;
                clp.height = w;
                closeView.setLayoutParams(clp);
                LogUtil.i(TAG, "关闭按钮点击范围还原25dp");
            }
        } catch (Exception ignore) {
        }
    }

    private void setViewListener(){
        // Tapping the close control calls closeAd; the button is handed to setDownloadListener.
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        setDownloadListener(buttonView);
        // 禁止点击其他区域关闭
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void setScreanOrientation(final RatioFrameLayout mediaLayout, final FrameLayout.LayoutParams lp){
        // Orientation comes from the default display's pixel size, not from the activity's
        // requested orientation; a square screen counts as portrait.
        WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenW = outMetrics.widthPixels;
        screenH = outMetrics.heightPixels;

        if(screenW > screenH){	// 横屏
            LogUtil.i(TAG, "横屏");
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            ViewGroup.LayoutParams mlp = mediaLayout.getLayoutParams();
            mlp.height = height;
            mediaLayout.setLayoutParams(mlp);
        } else{	// 竖屏
            LogUtil.i(TAG, "竖屏");
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        mediaLayout.setScreenOrientation(screenOrientation);

        // In landscape the dialog wraps its width at full height, and for substyles 2 and 5 the
        // inner dialog_layout_2 also wraps its width. Final widths depend on measured sizes, so
        // they are set in a pre-draw listener.
        if(screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){   // 如果横屏
            lp.width = LayoutParams.WRAP_CONTENT;
            lp.height = LayoutParams.MATCH_PARENT;
            LogUtil.i(TAG, "mediaLayout.getViewTreeObserver");
            globalLinstenerTimes = 0;
            // 处理样式2、5的dialog_layout_2宽度
            if(substyle == 2 || substyle == 5){
                View dialog2Layout = dialogView.findViewById(R.id.dialog_layout_2);
                if(dialog2Layout!=null) {
                    ViewGroup.LayoutParams dlp = dialog2Layout.getLayoutParams();
                    dlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    dialog2Layout.setLayoutParams(dlp);
                }
            }
            // Runs after measure and layout but before drawing, so the widths are known. Returning
            // false cancels the current frame, which is then redrawn with the new params.
            mediaLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
                @Override
                public boolean onPreDraw() {
                    // 处理PreDraw回调次数
                    if(globalLinstenerTimes > 1){
                        mediaLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    ViewGroup.LayoutParams dlp = dialogLayout.getLayoutParams();
                    if(dlp != null){
                        final int dpl = dialogLayout.getPaddingLeft();
                        final int dpr = dialogLayout.getPaddingRight();
                        int w = 0;
                        // Card width is the media width plus the card's side padding, plus 10dp on
                        // each side for substyles 9–17.
                        if(substyle >= 9 && substyle <= 17){
                            w = mediaLayout.getWidth() + dpl + dpr + (DipUtils.dip2px(getContext(), 10) * 2);
                        } else{
                            w = mediaLayout.getWidth() + dpl + dpr;
                        }
                        int h = dialogView.getHeight();
                        // The card must be at least 90% of the dialog's height. Example: h=1000
                        // gives 900. With media width 600 and 20 px padding on each side, w=640 <
                        // 900, so outside substyles 9–17 the media width becomes 900−40=860 and
                        // the ratio becomes 860/mediaHeight.
                        int layoutMinWidth = h * 9 / 10 ;
                        ViewGroup.LayoutParams llp =  mediaLayout.getLayoutParams();
                        LogUtil.i(TAG, "mediaLayout.getWidth=" + w + " -- getHeight="
                                + mediaLayout.getHeight() + " -- ratio=" + mediaLayout.getRatio());
                        LogUtil.i(TAG, "w=" + w + " -- layoutMinWidth=" + layoutMinWidth);
                        if(w < layoutMinWidth){	// 宽度不足最小宽度时按最小宽度处理
                            if(substyle >= 9 && substyle <= 17){
                                llp.width = layoutMinWidth - dpl - dpr  - (DipUtils.dip2px(getContext(), 10) * 2);
                            } else{
                                llp.width = layoutMinWidth - dpl - dpr;
                            }
                            LogUtil.i(TAG, "mediaLayout.width=" + llp.width);
                            mediaLayout.setRatio((float) llp.width / mediaLayout.getHeight());
                            mediaLayout.setLayoutParams(llp);
                            w = layoutMinWidth;
                        } else {
                            // When the measured ratio differs from the target by more than 1, the
                            // width is rebuilt from height × target. Example: target 1.6, height
                            // 400 and width 1200 give 3.0 > 2.6, so the width becomes 640. Setting
                            // the ratio to 0 skips this branch on later callbacks.
                            float ratio_s = (float) mediaLayout.getWidth() / mediaLayout.getHeight();
                            if (mediaLayout.getRatio() != 0) {
                                if (ratio_s > mediaLayout.getRatio() + 1 || ratio_s < mediaLayout.getRatio() - 1) {
                                    llp.width = (int) (mediaLayout.getHeight() * mediaLayout.getRatio());
                                    mediaLayout.setRatio(0);
                                    mediaLayout.setLayoutParams(llp);
                                    if (substyle >= 9 && substyle <= 17) {
                                        w = llp.width + dpl + dpr + (DipUtils.dip2px(getContext(), 10) * 2);
                                    } else {
                                        w = llp.width + dpl + dpr;
                                    }
                                }
                            }
                        }
                        // The card takes the computed width and the full available height.
                        dlp.width = w;
                        dlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        dialogLayout.setLayoutParams(dlp);
                    }
                    globalLinstenerTimes = globalLinstenerTimes + 1;
                    return false;
                }
            });
        }
    }
}
