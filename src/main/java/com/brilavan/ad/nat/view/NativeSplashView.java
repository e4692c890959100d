/*
 * Builds a full-screen native splash ad whose layout is picked from the configured screen
 * orientation and filled with the ad's title, description and button text, or with defaults where
 * these are empty. createView must run first: it inflates the layout, registers the click views
 * and the ViewBinder, and creates the 4-second countdown. addAdView then starts that countdown,
 * and either its finish or the skip button calls closeAd. The media area is filled later by one of
 * two setters: setImageViewParams places a bitmap or reports a load failure, and
 * setMediaViewParams places a media view over a background loaded from the ad's image URL. Both
 * setters add the shared logoView that createView made.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appcleaner.applock.msg_style.R;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.widget.DYButtonView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.config.ConfigVigame;

public class NativeSplashView extends BaseNativeView
{
    private static final String TAG = "NativeSplashView";
    private ViewGroup adLayout;
    private TextView skipView;
    private RatioFrameLayout mediaLayout;
    private LinearLayout logoView;

    private CountDownTimer countDownTimer;
    private boolean canShow, doShowed;

    public NativeSplashView(Context context, NativeAdData data)
    {
        super(context, data);
    }

    @Override
    public void addAdView(ADContainer adContainer, String place)
    {
        super.addAdView(adContainer, place);
        // The timer exists only after createView has run, so calling this first leaves the ad
        // without an automatic close.
        if (countDownTimer != null)
        {
            countDownTimer.start();
        }
    }

    @Override
    public void closeAd()
    {
        // Cancelling before the base close means a skip click stops the pending onFinish from
        // calling closeAd a second time.
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
        }
        super.closeAd();
    }

    @Override
    public void createView()
    {
        /**
         * 横竖屏布局区分
         */
        int orientation = ConfigVigame.getInstance().getScreenOrientation();
        // A landscape orientation selects the landscape layout. Any other value uses the
        // portrait layout and also sets mediaLayout to portrait further below.
        if(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE == orientation){
            adLayout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.native_splash_view_landscape, null);
        }else{
            adLayout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.native_splash_view, null);
        }
        TextView tvTitle = adLayout.findViewById(R.id.title_text);
        skipView = adLayout.findViewById(R.id.close_view);
        mediaLayout = adLayout.findViewById(R.id.fl_mediaViewContainer);
        TextView tvDesc = adLayout.findViewById(R.id.desc_text);
        DYButtonView dyButton = adLayout.findViewById(R.id.dialog_dy_btn);
        // The inner button gets the dialog_btn id so that the ViewBinder's callToActionId below
        // resolves to the real button and not to its wrapper.
        dyButton.getButtonView().setId(R.id.dialog_btn);
        // logoView is built in code rather than inflated. Its logo_view id lets adFlagViewId bind
        // to it once a media setter adds it to mediaLayout.
        logoView = new LinearLayout(getContext());
        logoView.setOrientation(LinearLayout.HORIZONTAL);
        logoView.setId(R.id.logo_view);

        // 绑定广告视图
        builder = new ViewBinder.Builder(adLayout)
            .callToActionId(R.id.dialog_btn)
            .titleId(R.id.title_text)
            .descId(R.id.desc_text)
            .mediaViewId(R.id.fl_mediaViewContainer)
            .adFlagViewId(R.id.logo_view);

        /**
         * 横竖屏适应
         */
        if(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE == orientation){
            mediaLayout.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            mediaLayout.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        /**
         * 跳过按钮倒计时
         */
        countDownTimer = new CountDownTimer(4000, 100)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                // Integer division floors the remaining time, and the label adds one to it. For
                // example, 3950 ms gives countTime 3 and shows "跳过4s", while 999 ms gives 0 and
                // shows "跳过1s". A value of 4000 or more gives 4 and leaves the label unchanged.
                long countTime = millisUntilFinished / 1000;
                if (skipView != null && countTime < 4)
                {
                    skipView.setVisibility(View.VISIBLE);
                    skipView.setText("跳过" + (countTime + 1) + "s");
                }
            }

            @Override
            public void onFinish()
            {
                closeAd();
            }
        };

        // 改变弹窗背景样式
        View dialogContainer = adLayout.findViewById(R.id.dialog_layout);
        dialogContainer.setBackgroundColor(Color.WHITE);
        dialogContainer.setPadding(0, 0, 0, 0);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) dialogContainer.getLayoutParams();
        lp.setMargins(0, 0, 0, 0);
        dialogContainer.setLayoutParams(lp);
        mClickViewlist.add(dialogContainer);

        // Without ad data the method returns before the texts and the button are filled and before
        // adLayout is attached to this view.
        if (nativeAdData == null)
        {
            return;
        }

        // 改变按钮样式
        if(dyButton != null){
            dyButton.setButtonColor(Color.parseColor("#0099FF"));
            dyButton.setRipplesColor(Color.parseColor("#800099FF"));
        }

        String desc = "";
        if (!TextUtils.isEmpty(nativeAdData.getDesc()))
        {
            desc = nativeAdData.getDesc();
        }
        // The Chinese defaults stand in for an empty title or button text. The description default
        // stays empty.
        String title = "猜你喜欢";
        if (!TextUtils.isEmpty(nativeAdData.getTitle()))
        {
            title = nativeAdData.getTitle();
        }
        String actionText = "点击查看";
        if (!TextUtils.isEmpty(nativeAdData.getButtonText()))
        {
            actionText = nativeAdData.getButtonText();
        }

        if (tvTitle != null && !TextUtils.isEmpty(title))
        {
            tvTitle.setText(title);
        }
        // Title is never empty at this point because of its default, so this branch always runs,
        // and an empty description shows the title text instead.
        if (!TextUtils.isEmpty(desc) || !TextUtils.isEmpty(title))
        {
            if (TextUtils.isEmpty(desc))
            {
                desc = title;
            }
            tvDesc.setVisibility(View.VISIBLE);
            tvDesc.setText(desc);
        }

        // 可点击的控件
        mClickViewlist.add(mediaLayout);
        mClickViewlist.add(dyButton);

        dyButton.getButtonView().setText(actionText);

        // 应用信息
        setIconAppNameVer();

        // 监听器
        setListener(dyButton);

        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // Only here does the inflated layout become a child of this view, filling it in both
        // directions.
        addView(adLayout, adParams);
    }

    /**
     * Shows the host app's own label, version name and icon, read from the PackageManager with the
     * app's package name. If the lookup throws NameNotFoundException, the trace is printed and the
     * views keep whatever the layout set.
     */
    private void setIconAppNameVer()
    {
        TextView appName = adLayout.findViewById(R.id.app_name);
        TextView appVer = adLayout.findViewById(R.id.app_version);
        ImageView appIcon = adLayout.findViewById(R.id.app_icon);
        try
        {
            PackageManager pm = getContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(getContext().getPackageName(), 0);
            // loadLabel reads a label given as literal text as well as one given as a resource.
            appName.setText(packageInfo.applicationInfo.loadLabel(pm));
            appVer.setText(packageInfo.versionName);
            appIcon.setImageDrawable(packageInfo.applicationInfo.loadIcon(pm));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    private void setListener(DYButtonView dyButton)
    {
        // The listener does nothing, but setting it makes this view clickable, so touches on the
        // splash are consumed instead of reaching the views beneath it.
        this.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });

        skipView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeAd();
            }
        });

        // 下载监听
        setDownloadListener(dyButton.getButtonView());
    }

    /**
     * With a bitmap, the image is centered in mediaLayout with the ad logo at the bottom right. A
     * null bitmap marks the ad as not showable and reports the load failure instead.
     */
    @Override
    public void setImageViewParams(Bitmap bitmap)
    {
        if(bitmap != null){
            ImageView imgBig = new ImageView(getContext());
            imgBig.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imgBig.setImageBitmap(bitmap);
            imgBig.setId(R.id.img_big);
            int bw = bitmap.getWidth();
            int bh = bitmap.getHeight();

            FrameLayout.LayoutParams bigParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
            bigParams.gravity = Gravity.CENTER;
            // An image under 150 px on either side keeps its natural size instead of being
            // stretched. For example, a 120x300 image is drawn at 120x300.
            if(bw < 150 || bh < 150){
                bigParams.width = bw;
                bigParams.height = bh;
            }
            // Only wide images reset the ratio, for example 1280x720 gives 1.78. Square or tall
            // images keep mediaLayout's current ratio.
            if(bw > bh){
                mediaLayout.setRatio(1.0f * bw / bh);
            }
            mediaLayout.addView(imgBig,bigParams);
            // logo
            FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
            logoParams.gravity = Gravity.BOTTOM|Gravity.RIGHT;
            mediaLayout.addView(logoView, logoParams);
            setGGLogo(logoView);
        }else{
            LogUtil.i(TAG,"load img failed: bitmap is null");
            canShow = false;
            // An ad whose id is set reports open failure code "-13". An id of -1 instead sends a
            // splash LOADFAIL event tagged with the adAgentName value and the ad code.
            if (this.adParam.getId() != -1)
            {
                this.adParam.openFail("-13", "");
            }
            else
            {
                String agentName = this.adParam.getValue("adAgentName");
                ADParam.splashTrack(agentName, ADParam.EVENTStatus.LOADFAIL, adParam.getCode());
            }
            // Clearing this flag marks the ad's resources as not ready.
            adResourcesReady = false;
        }
    }

    /**
     * Gives the media area a fixed 1.6 ratio. Children are added in this order: background, blur
     * overlay, media view, logo. A FrameLayout draws later children on top, so the logo sits above
     * the media.
     */
    @Override
    public void setMediaViewParams(View mediaView)
    {
        FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
        mediaParams.gravity = Gravity.CENTER;
        mediaLayout.setRatio(1.6f);
        LogUtil.i(TAG,"createView has mediaView, ratio=" + 1.6f);
        setMediaBG(mediaLayout,null);
        mediaLayout.addView(mediaView,mediaParams);
        // logo
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
        logoParams.gravity = Gravity.BOTTOM|Gravity.RIGHT;
        mediaLayout.addView(logoView, logoParams);
        setGGLogo(logoView);
    }

    @Override
    public boolean setShowLayoutParams()
    {
        // The splash fills its parent, and returning true reports that the layout params were
        // applied.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
        return true;
    }

    /**
     * Adds a background image under a blur overlay. A given bitmap is used directly. With a null
     * bitmap, an empty placeholder and the overlay are added first, and the image from getImageUrl
     * fills the placeholder once it loads. An empty URL adds nothing.
     */
    private void setMediaBG(RatioFrameLayout layout, Bitmap bitmap){
        if (bitmap != null)
        {
            // 背景底图
            layout.addView(createBGImageView(getContext(), bitmap), new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // 加遮罩层
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(R.drawable.blur);
            layout.addView(imageView,
                    new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        else
        {
            String imgUrl = getImageUrl();
            if (!TextUtils.isEmpty(imgUrl))
            {
                // 先设置一个啥也没有的背景图
                final ImageView imageView = createBGImageView(getContext(), null);
                layout.addView(imageView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                // 加遮罩层
                ImageView imageViewBlur = new ImageView(getContext());
                imageViewBlur.setScaleType(ImageView.ScaleType.FIT_XY);
                imageViewBlur.setImageResource(R.drawable.blur);
                layout.addView(imageViewBlur,
                        new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                // 请求资源
                loadImage(imgUrl, new NewPictureLoader.PictureBitmapListener()
                {
                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap)
                    {
                        // The load finishes asynchronously, so a missing adParam or a null bitmap
                        // ends the callback and the placeholder stays empty.
                        if (adParam == null){
                            LogUtil.e("ad-manager", "loadImage error adParam is null");
                            return;
                        }
                        if(bitmap == null){
                            LogUtil.i(TAG,"load bgimg failed: bitmap is null");
                            return;
                        }
                        LogUtil.i(TAG,"load bgimg Success");
                        // 设置背景图
                        imageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadFail(String url, String reason)
                    {
                        LogUtil.i(TAG,"load bgimg failed: " + reason);
                    }
                });
            }
        }
        LogUtil.i(TAG,"setMediaBG end");
    }

    @Override
    public String adType()
    {
        // The type key this view reports for natSplash ads.
        return "natSplash";
    }
}
