/*
 * Edit text that plays a short sideways shake when shakeText is called.
 */
package com.peldalin.selfplatform.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

/**
 * 输入有误时左右抖动以提示用户。
 */
public class ShakableEditText extends EditText {

    public ShakableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void shakeText() {
        // The offset is 10 dp converted to pixels. CycleInterpolator(5) swings the translation
        // back and forth five times within the 500 ms, and the view ends where it started.
        float offset = 10 * getResources().getDisplayMetrics().density;
        Animation shake = new TranslateAnimation(0, offset, 0, 0);
        shake.setInterpolator(new CycleInterpolator(5));
        shake.setDuration(500);
        startAnimation(shake);
    }
}
