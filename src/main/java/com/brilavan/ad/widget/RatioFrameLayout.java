/*
 * Forces an exact size on itself and its children from one incoming dimension and ratio (width
 * over height). screenOrientation decides which dimension is kept. The ratio comes from the XML
 * attribute or setRatio, and both setters request a new layout so the change takes effect.
 */
package com.brilavan.ad.widget;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.appcleaner.applock.msg_style.R;

/**
 * 按宽高比测量的 FrameLayout：竖屏（1）保留给定宽度推出高度，横屏（0）保留高度推出宽度；
 * 比例为 0 时不按比例测量
 */
public class RatioFrameLayout extends FrameLayout {
    /**
     * This defaults to 0, also when the XML attribute is absent, which turns ratio measuring off.
     */
    private float ratio;
    /**
     * This uses the same ActivityInfo constants that ConfigVigame.getScreenOrientation returns.
     */
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public RatioFrameLayout(Context context) {
        super(context);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioFrameLayout);
        ratio = a.getFloat(R.styleable.RatioFrameLayout_ratio, 0f);
        // The TypedArray must be recycled after reading; the value is already copied into ratio.
        a.recycle();
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    public float getRatio() {
        return ratio;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A negative ratio is also ignored, and the incoming specs pass through unchanged.
        if (ratio > 0) {
            // Any value other than portrait, not just landscape, takes the keep-the-height branch.
            if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                // The incoming size is used whatever its mode. For example width 300 with ratio 2
                // gives height 150; the cast truncates, so 100 / 1.5 = 66.67 becomes 66.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / ratio), MeasureSpec.EXACTLY);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            } else {
                int height = MeasureSpec.getSize(heightMeasureSpec);
                // For example height 50 with ratio 2 gives width 100, and height 50 with ratio
                // 1.777 gives 88.85, truncated to 88.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (height * ratio), MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }
        // Both specs are EXACTLY by now, so children are measured against the forced size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
