/*
 * A FrameLayout that fills itself with one centred, white-text TextView and gives it a
 * RippleDrawable background, with buttonColor as content and ripplesColor for presses. Each colour
 * setter rebuilds the whole background, so the latest pair always takes effect. Text and size are
 * set on the view from getButtonView.
 */
package com.brilavan.ad.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 带按压波纹的按钮，文字在 getButtonView() 返回的 TextView 上
 */
public class DYButtonView extends FrameLayout {
    private final TextView buttonView;
    private int buttonColor = Color.parseColor("#0099FF");
    private int ripplesColor = Color.parseColor("#800099FF");

    /**
     * Only the XML-style constructor exists, so code creating this must pass a context and an
     * attribute set, which may be null.
     */
    public DYButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buttonView = new TextView(context);
        buttonView.setGravity(Gravity.CENTER);
        buttonView.setTextColor(Color.WHITE);
        addView(buttonView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updateBackground();
    }

    public TextView getButtonView() {
        return buttonView;
    }

    public void setButtonColor(int color) {
        buttonColor = color;
        updateBackground();
    }

    public void setRipplesColor(int color) {
        ripplesColor = color;
        updateBackground();
    }

    private void updateBackground() {
        // With a null mask the ripple is bounded by the content drawable. A new drawable is
        // created on each call rather than the old one being altered.
        buttonView.setBackground(new RippleDrawable(ColorStateList.valueOf(ripplesColor),
                new ColorDrawable(buttonColor), null));
    }
}
