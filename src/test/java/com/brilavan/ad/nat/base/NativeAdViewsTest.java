/*
 * Robolectric tests that build an activity before each test, hand it to SDKManager and show each
 * native ad view through BaseNativeView.showAd into the resulting ADContainer. They check
 * placement, sizes, texts, timers, click wiring and failure codes. Picture-backed cases go through
 * the show helper, which alternates real sleeps with idling the main looper until the view is
 * attached or a failure code appears. Media-backed cases finish synchronously. Timer checks
 * advance the paused looper clock with idleFor.
 */
package com.brilavan.ad.nat.base;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appcleaner.applock.msg_style.R;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.view.NativeEmbeddedAdView;
import com.brilavan.ad.nat.view.NativeGifBannerView;
import com.brilavan.ad.nat.view.NativeIconView;
import com.brilavan.ad.nat.view.NativeSplashView;
import com.brilavan.ad.nat.view.NewNativeMsgView;
import com.brilavan.ad.nat.view.NewNativePlaqueView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.track.AppoinEventManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * 各原生广告视图经 BaseNativeView.showAd 放进 Robolectric Activity 的 ADContainer（默认屏幕 320x470 px，density 1）
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdViewsTest {
    // 300x200 的示例图片
    private static final String PICTURE = "file:example/ad.png";

    private Activity activity;
    private ADContainer container;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // init replaces the container for each test, so layouts tied to a previous test's activity
        // are not reused.
        SDKManager.getInstance().init(activity);
        container = SDKManager.getInstance().getADContainer();
    }

    /**
     * Every param gets id "1" so getId() is not -1. The arguments alternate key and value, so an
     * odd count throws ArrayIndexOutOfBoundsException.
     */
    private static ADParam param(String... keyValues) {
        ADParam param = new ADParam();
        param.setValue("id", "1");
        for (int i = 0; i < keyValues.length; i += 2) {
            param.setValue(keyValues[i], keyValues[i + 1]);
        }
        return param;
    }

    private static NativeAdData data(ADParam param, String picture) {
        // The texts are fixed and the icon URL is null; the single image entry is whatever picture
        // is passed, null included.
        return new NativeAdData(param, "标题", "描述", "下载", null, Collections.singletonList(picture));
    }

    /**
     * With a media view, showAd never downloads, so the view is placed before showAd returns and
     * the null image entry is never read.
     */
    private NativeAdData withMedia(ADParam param) {
        NativeAdData data = data(param, null);
        data.setMediaView(new View(activity));
        return data;
    }

    /** 展示，并等到广告上屏或上报失败（图片在后台线程下载） */
    private <T extends BaseNativeView> T show(T view, ADParam param, String place) throws InterruptedException {
        view.showAd(container, place);
        // Up to 500 rounds of 10 ms, about 5 s in total. The loop stops early once the view is
        // attached or a failure code is stored, and returns either way so the assertions report
        // what happened.
        for (int i = 0; i < 500 && view.getParent() == null && param.getValue("openFailCode") == null; i++) {
            TimeUnit.MILLISECONDS.sleep(10);
            // idle runs the tasks already due without moving the clock, which delivers the
            // loader's posted callback.
            shadowOf(getMainLooper()).idle();
        }
        return view;
    }

    private static void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void iconIsPlacedAtXYWithMediaFlagAndCloseControl() throws Exception {
        // At density 1 these values are pixels, which is why the layout params below can be
        // compared with them directly.
        ADParam p = param("x", "30", "y", "40", "width", "100", "height", "130");
        NativeIconView view = show(new NativeIconView(activity, data(p, PICTURE)), p, "icon");

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(30, lp.leftMargin);
        assertEquals(40, lp.topMargin);
        assertEquals(100, lp.width);
        assertEquals(130, lp.height);
        ViewGroup media = view.findViewById(R.id.fl_mediaViewContainer);
        // The media container is expected to be 120 px of the 130 px total height.
        assertEquals(120, media.getLayoutParams().height);
        assertTrue(media.getChildAt(0) instanceof ImageView);
        // The one child is the ad flag that setGGLogo adds.
        assertEquals(1, ((ViewGroup) view.findViewById(R.id.logo_view)).getChildCount());

        ViewGroup root = view.findViewById(R.id.dialog_layout);
        // The test treats the last child of the dialog layout as the close control; clicking it
        // must detach the view.
        root.getChildAt(root.getChildCount() - 1).performClick();
        assertNull(view.getParent());
    }

    @Test
    public void gifBannerIsSixToOneAndWidensTheBannerLayoutUntilClosed() throws Exception {
        // Fetching the banner layout first creates it, with the screen width of 320.
        ViewGroup banner = SDKManager.getInstance().getLayout("banner");
        ADParam p = param();
        NativeGifBannerView narrow = show(new NativeGifBannerView(activity, data(p, PICTURE)), p, "banner");
        assertSame(banner, narrow.getParent());
        // The default banner is expected at 300x50 (6:1), which fits inside the unchanged 320-px
        // layout.
        assertEquals(300, narrow.getLayoutParams().width);
        assertEquals(50, narrow.getLayoutParams().height);
        assertEquals(320, banner.getLayoutParams().width);
        narrow.closeAd();

        // subStyle 7 is expected at 480x80, still 6:1 but wider than the screen. The layout is
        // widened to 480 while it is shown and back to 320 after closing.
        p = param("subStyle", "7");
        NativeGifBannerView wide = show(new NativeGifBannerView(activity, data(p, PICTURE)), p, "banner");
        assertEquals(480, wide.getLayoutParams().width);
        assertEquals(80, wide.getLayoutParams().height);
        assertEquals(480, banner.getLayoutParams().width);
        wide.closeAd();
        assertNull(wide.getParent());
        assertEquals(320, banner.getLayoutParams().width);
    }

    @Test
    public void embeddedBoxEnclosesItsRectanglesAndMalformedJsonStillShows() throws Exception {
        // Worked box: showRect spans x 10 to 210 and y 20 to 120; the click rects span x 0 to 100
        // and y 130 to 170, and x 150 to 230 and y 140 to 170. The enclosing box is x 0 to 230 and
        // y 20 to 170, that is width 230 and height 150. Children sit relative to it: media at
        // (10-0, 20-20) = (10, 0) and button at (150-0, 140-20) = (150, 120).
        String json = "{\"showRect\":{\"x\":10,\"y\":20,\"w\":200,\"h\":100},\"clickRect\":["
                + "{\"x\":0,\"y\":130,\"w\":100,\"h\":40},{\"x\":150,\"y\":140,\"w\":80,\"h\":30,\"color\":\"#0099FF\"}]}";
        ADParam p = param("view_json", json);
        NativeEmbeddedAdView view = show(new NativeEmbeddedAdView(activity, data(p, PICTURE)), p, "msg");

        FrameLayout.LayoutParams box = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(0, box.leftMargin);
        assertEquals(20, box.topMargin);
        assertEquals(230, box.width);
        assertEquals(150, box.height);
        FrameLayout.LayoutParams media = (FrameLayout.LayoutParams) view.findViewById(R.id.fl_mediaViewContainer).getLayoutParams();
        assertEquals(10, media.leftMargin);
        assertEquals(0, media.topMargin);
        FrameLayout.LayoutParams button = (FrameLayout.LayoutParams) view.findViewById(R.id.dialog_btn).getLayoutParams();
        assertEquals(150, button.leftMargin);
        assertEquals(120, button.topMargin);

        // Unparseable JSON must not stop the ad: the view still attaches and contains img_big.
        p = param("view_json", "{not json");
        NativeEmbeddedAdView malformed = show(new NativeEmbeddedAdView(activity, data(p, PICTURE)), p, "msg");
        assertNotNull(malformed.getParent());
        assertNotNull(malformed.findViewById(R.id.img_big));
    }

    @Test
    public void splashShowsDefaultsAndAppInfoCountsDownAndClosesItself() throws Exception {
        ADParam p = param();
        // Empty title, desc and button text are expected to be replaced by the splash defaults
        // checked below.
        NativeAdData data = new NativeAdData(p, "", "", "", null, Collections.singletonList(PICTURE));
        NativeSplashView view = show(new NativeSplashView(activity, data), p, "splash");

        assertEquals("猜你喜欢", text(view, R.id.title_text));
        assertEquals("猜你喜欢", text(view, R.id.desc_text));
        assertEquals("点击查看", text(view, R.id.dialog_btn));
        assertEquals("原生广告样式", text(view, R.id.app_name));
        assertEquals("1.0", text(view, R.id.app_version));
        // After 1.5 s the skip label reads 3 s and the view is still attached. After 4.1 s in
        // total it has removed itself.
        idleFor(1500);
        assertEquals("跳过3s", text(view, R.id.close_view));
        assertNotNull(view.getParent());
        idleFor(2600);
        assertNull(view.getParent());
    }

    @Test
    public void splashShowsAnApplicationLabelGivenAsLiteralText() {
        ApplicationInfo app = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        // With labelRes cleared, the package label comes only from nonLocalizedLabel, which the
        // splash must show verbatim.
        app.labelRes = 0;
        app.nonLocalizedLabel = "宿主应用";
        // The texts are filled at construction, so no show is needed here.
        NativeSplashView view = new NativeSplashView(activity, withMedia(param()));
        assertEquals("宿主应用", text(view, R.id.app_name));
    }

    /**
     * The "land" qualifier makes the activity's configuration landscape, so the SDKManager.init
     * call in setUp records landscape.
     */
    @Test
    @Config(qualifiers = "land")
    public void splashInLandscapeUsesLandscapeLayoutAndSkipCloses() throws Exception {
        ADParam p = param();
        NativeSplashView view = show(new NativeSplashView(activity, withMedia(p)), p, "splash");
        LinearLayout dialog = view.findViewById(R.id.dialog_layout);
        assertEquals(LinearLayout.HORIZONTAL, dialog.getOrientation());
        view.findViewById(R.id.close_view).performClick();
        assertNull(view.getParent());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureThatCannotBeFetchedOrDecodedEndsInOpenFail() throws Exception {
        ADParam missing = param();
        // The missing file fails to open, so onLoadFail records "-13" and the view is never
        // attached.
        NewNativeMsgView msg = show(new NewNativeMsgView(activity, data(missing, "file:no-such.png")), missing, "msg");
        assertEquals("-13", missing.getValue("openFailCode"));
        assertNull(msg.getParent());

        ADParam notImage = param("width", "200", "x", "0", "y", "0");
        // The file opens but is not an image, so the bitmap is null and the base class reports
        // "-13".
        msg = show(new NewNativeMsgView(activity, data(notImage, "file:pom.xml")), notImage, "msg");
        assertEquals("-13", notImage.getValue("openFailCode"));
        assertNull(msg.getParent());

        ADParam splashParam = param();
        NativeSplashView splash = show(new NativeSplashView(activity, data(splashParam, "file:pom.xml")), splashParam, "splash");
        // The splash reports its own "-13" with an empty message, and the base class then skips
        // its "bitmap is null" report.
        assertEquals("-13", splashParam.getValue("openFailCode"));
        assertEquals("", splashParam.getValue("openFailMsg"));
        assertNull(splash.getParent());
    }

    @Test
    public void msgIsClampedToTheScreenWrittenBackAndClosableAfterXDelay() throws Exception {
        // 300 + 280 超出 470 高的屏幕：宽缩为 170，水平居中到 (320 - 170) / 2
        ADParam p = param("x", "10", "y", "300", "width", "280", "xdelay", "500");
        NewNativeMsgView view = show(new NewNativeMsgView(activity, data(p, PICTURE)), p, "msg");

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(170, lp.width);
        assertEquals(75, lp.leftMargin);
        // The clamped values are written back into the params: width and height 170, x 75, and y
        // left at 300.
        assertEquals("170", p.getValue("width"));
        assertEquals("170", p.getValue("height"));
        assertEquals("75", p.getValue("x"));
        assertEquals("300", p.getValue("y"));
        View close = view.findViewById(R.id.close_view);
        // The close control stays invisible until "xdelay" (500 ms) has passed on the looper
        // clock.
        assertEquals(View.INVISIBLE, close.getVisibility());
        idleFor(500);
        assertEquals(View.VISIBLE, close.getVisibility());

        // y = 500 lies below the 470-px-high screen, so the view refuses with "-19" and is not
        // attached.
        ADParam below = param("x", "0", "y", "500", "width", "100");
        NewNativeMsgView rejected = show(new NewNativeMsgView(activity, data(below, PICTURE)), below, "msg");
        assertEquals("-19", below.getValue("openFailCode"));
        assertNull(rejected.getParent());
    }

    @Test
    public void shownAdsAreCountedPerAdType() throws Exception {
        // Counts may already be non-zero from earlier shows, so the test compares against the
        // value read first.
        int before = AppoinEventManager.getInstance().queryAdTypeDisPlayCount("msg");
        for (int i = 0; i < 2; i++) {
            ADParam p = param("subStyle", "4", "x", "0", "y", "0", "width", "300");
            NewNativeMsgView view = show(new NewNativeMsgView(activity, withMedia(p)), p, "msg");
            // For subStyle 4 the button shows the ad's buttonText.
            assertEquals("下载", text(view, R.id.dialog_btn));
            view.closeAd();
        }
        assertEquals(before + 2, AppoinEventManager.getInstance().queryAdTypeDisPlayCount("msg"));
    }

    @Test
    public void plaqueUnknownSubstyleBecomesThreeWithPulsingButtonAndDelayedClose() {
        ADParam p = param("subStyle", "99", "xdelay", "5000");
        NewNativePlaqueView view = new NewNativePlaqueView(activity, withMedia(p));
        view.showAd(container, "plaque");

        // The unknown subStyle 99 is replaced by 3, and the replacement is written back into the
        // params.
        assertEquals("3", p.getValue("subStyle"));
        // The desc view is expected to join title and desc with two spaces.
        assertEquals("标题  描述", text(view, R.id.desc_text));
        assertTrue(view.animator instanceof AnimatorSet);
        assertTrue(view.animator.isRunning());
        View closeLayout = view.findViewById(R.id.close_layout);
        // Robolectric 把无限动画只放一遍，放完时钟已过约 2 s
        shadowOf(getMainLooper()).idle();
        // At about 2 s the close layout is still hidden. After 3 s more, about 5 s in total and
        // matching xdelay 5000, it is visible.
        assertEquals(View.INVISIBLE, closeLayout.getVisibility());
        idleFor(3000);
        assertEquals(View.VISIBLE, closeLayout.getVisibility());
        view.findViewById(R.id.close_view).performClick();
        assertNull(view.getParent());
    }

    @Test
    public void plaqueStyle15SlidesTheDialogIn() {
        ADParam p = param("subStyle", "15");
        NewNativePlaqueView view = new NewNativePlaqueView(activity, withMedia(p));
        view.showAd(container, "plaque");
        View dialog = view.findViewById(R.id.dialog_layout);
        // The dialog starts one screen height (470 px) down and has slid to 0 after 600 ms.
        assertEquals(470f, dialog.getTranslationY(), 0f);
        idleFor(600);
        assertEquals(0f, dialog.getTranslationY(), 0f);
    }

    @Test
    public void tappingAClickViewIsTheAdClick() {
        ADParam p = param("subStyle", "19");
        NewNativePlaqueView view = new NewNativePlaqueView(activity, withMedia(p));
        view.showAd(container, "plaque");
        View close = view.findViewById(R.id.close_view);
        // The close control's width changing from 11 to 25 after tapping the media container is
        // how the test sees that the ad click reached onClick.
        assertEquals(11, close.getLayoutParams().width);
        view.findViewById(R.id.fl_mediaViewContainer).performClick();
        assertEquals(25, close.getLayoutParams().width);
        view.closeAd();
        // closeAd must stop the running animator as well as detach the view.
        assertFalse(view.animator.isRunning());
        assertNull(view.getParent());
    }

    @Test
    public void ratioFrameLayoutMeasuresByOrientationAndRatioZeroTurnsItOff() {
        RatioFrameLayout layout = new RatioFrameLayout(activity);
        int width = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY);
        layout.setRatio(2f);
        // Worked: ratio 2 in portrait (1) keeps width 300 and gives height 300 / 2 = 150. In
        // landscape (0) it keeps height 50 and gives width 50 * 2 = 100. Ratio 0 passes the 300x50
        // specs through unchanged.
        layout.setScreenOrientation(1);
        layout.measure(width, height);
        assertEquals(300, layout.getMeasuredWidth());
        assertEquals(150, layout.getMeasuredHeight());
        layout.setScreenOrientation(0);
        layout.measure(width, height);
        assertEquals(100, layout.getMeasuredWidth());
        assertEquals(50, layout.getMeasuredHeight());
        layout.setRatio(0);
        layout.measure(width, height);
        assertEquals(300, layout.getMeasuredWidth());
        assertEquals(50, layout.getMeasuredHeight());
    }
}
