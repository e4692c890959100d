/*
 * Shows one native ad the way a host app would, inside a Robolectric activity. It reads an ad
 * properties file, hands the activity to SDKManager, builds an ADParam from the "param." keys and
 * a NativeAdData from the text and URL keys, then picks a view class by "kind" and shows it. Next
 * it drives the paused main looper for a set time. It then prints whether the view is on screen,
 * the final parameter map and the display count for the view's ad type, and can write a PNG of the
 * whole window. Inputs are the system properties "ad", "seconds" and "shot".
 */
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.nat.view.NativeEmbeddedAdView;
import com.brilavan.ad.nat.view.NativeGifBannerView;
import com.brilavan.ad.nat.view.NativeIconView;
import com.brilavan.ad.nat.view.NativeSplashView;
import com.brilavan.ad.nat.view.NewNativeMsgView;
import com.brilavan.ad.nat.view.NewNativePlaqueView;
import com.brilavan.track.AppoinEventManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Properties;

/**
 * 示例：像宿主应用一样使用 SDK，在 Robolectric 的 Activity 里展示广告文件（-Dad）描述的一条广告，
 * 让主线程运行 -Dseconds 秒，打印结果并把界面截图写到 -Dshot。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeAdExample {

    @Test
    public void run() throws Exception {
        Properties ad = new Properties();
        // Reading through a UTF-8 Reader matters because Properties.load(InputStream) assumes
        // ISO-8859-1 and would garble non-Latin titles and descriptions.
        try (Reader in = new InputStreamReader(new FileInputStream(System.getProperty("ad", "example/msg.properties")),
                StandardCharsets.UTF_8)) {
            ad.load(in);
        }
        // 宿主：打开 Activity 并交给 SDK
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // init must come before the view is shown, because it creates the ADContainer that
        // getADContainer returns below; without it that call returns null.
        SDKManager.getInstance().init(activity);

        // 广告平台：填好广告参数和广告数据
        ADParam param = new ADParam();
        // Only keys with the "param." prefix become ad parameters, and the prefix is stripped. For
        // example "param.subStyle=7" sets "subStyle" to "7"; all other keys feed the ad data
        // fields.
        for (String name : ad.stringPropertyNames()) {
            if (name.startsWith("param.")) {
                param.setValue(name.substring("param.".length()), ad.getProperty(name));
            }
        }
        // A missing key gives null for its field. The image list always has exactly one element,
        // which is null when "imageUrl" is absent.
        NativeAdData data = new NativeAdData(param, ad.getProperty("title"), ad.getProperty("desc"),
                ad.getProperty("buttonText"), ad.getProperty("iconUrl"),
                Collections.singletonList(ad.getProperty("imageUrl")));

        String kind = ad.getProperty("kind");
        BaseNativeView view = createView(kind, activity, data);
        // The same kind string is the container place, so each kind gets its own overlay layout
        // and "banner" gets the bottom-centred one.
        view.showAd(SDKManager.getInstance().getADContainer(), kind);
        // seconds may be fractional: "1.5" gives 1500 ms, and the default gives 1000 ms.
        long end = System.currentTimeMillis() + (long) (Double.parseDouble(System.getProperty("seconds", "1")) * 1000);
        // Each pass sleeps 50 ms of real time so the background image download can finish. It then
        // advances the paused looper clock by 50 ms so posted callbacks, delays and animations
        // run.
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        // isShown is false when the view was never added (rejected layout or failed image) or has
        // already removed itself.
        System.out.println("on screen: " + view.isShown());
        System.out.println("ad param: " + param.getValues());
        System.out.println("display count of " + view.adType() + ": "
                + AppoinEventManager.getInstance().queryAdTypeDisPlayCount(view.adType()));
        String shot = System.getProperty("shot");
        if (shot != null) {
            // The decor view covers the whole window, including every ad layout added with
            // addContentView. Its size comes from layout, and createBitmap throws if either size
            // is zero.
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // Drawing yields real pixels only because the class runs in Robolectric's native
            // graphics mode.
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(shot)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + shot);
        }
    }

    /**
     * A missing "kind" (null) makes the string switch throw NullPointerException; any other
     * unlisted value throws IllegalArgumentException.
     */
    private static BaseNativeView createView(String kind, Activity activity, NativeAdData data) {
        switch (kind) {
            case "icon":
                return new NativeIconView(activity, data);
            case "banner":
                return new NativeGifBannerView(activity, data);
            case "embedded":
                return new NativeEmbeddedAdView(activity, data);
            case "splash":
                return new NativeSplashView(activity, data);
            case "msg":
                return new NewNativeMsgView(activity, data);
            case "plaque":
                return new NewNativePlaqueView(activity, data);
            default:
                throw new IllegalArgumentException("unknown kind: " + kind);
        }
    }
}
