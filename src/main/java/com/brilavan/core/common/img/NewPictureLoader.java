/*
 * Downloads images off the main thread. Each request runs on a pooled thread that opens the URL,
 * decodes the stream and posts one callback to the main looper. The listener therefore never runs
 * on the calling thread and may touch views. The single instance is created on first use and
 * shares one thread pool across all requests.
 */
package com.brilavan.core.common.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.brilavan.core.common.utils.LogUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片下载：在后台线程读取 URL（http(s) 或 file）并解码，结果回到主线程
 */
public class NewPictureLoader {
    private static final String TAG = "NewPictureLoader";
    private static NewPictureLoader instance;
    /**
     * A cached pool creates threads as needed and reuses idle ones.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static NewPictureLoader getInstance() {
        if (instance == null) {
            instance = new NewPictureLoader();
        }
        return instance;
    }

    /**
     * Returns at once. For each request the listener later gets exactly one call: onLoadSuccess if
     * the stream opened (with a possibly null bitmap), otherwise onLoadFail.
     */
    public void downPictureBitmap(Context context, final String url, final PictureBitmapListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // URL.openStream handles http, https and file; a relative path such as
                // "file:example/ad.png" resolves against the working directory. The stream is
                // closed when decoding ends.
                try (InputStream in = new URL(url).openStream()) {
                    // 无法解码时 bitmap 为 null
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoadSuccess(url, bitmap);
                        }
                    });
                } catch (final Exception e) {
                    LogUtil.e(TAG, "downPictureBitmap failed: " + url, e);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The reason is the exception's toString: its class name followed by
                            // its message.
                            listener.onLoadFail(url, String.valueOf(e));
                        }
                    });
                }
            }
        });
    }

    public interface PictureBitmapListener {
        void onLoadSuccess(String url, Bitmap bitmap);

        void onLoadFail(String url, String reason);
    }
}
