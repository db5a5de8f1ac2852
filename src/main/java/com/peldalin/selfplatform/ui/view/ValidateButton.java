/*
 * Countdown button. sendBlockMessage disables it, remembers its label and shows the seconds left.
 * A Runnable then ticks once a second on the main thread; when the count reaches zero it restores
 * the label and enables the button.
 */
package com.peldalin.selfplatform.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

import com.peldalin.phr.csszxyy.R;

/**
 * 获取验证码按钮：验证码发送成功后调用sendBlockMessage()，按钮禁用60秒并显示剩余秒数，之后恢复原文字并可再次点击。
 */
public class ValidateButton extends Button {

    private static final int BLOCK_SECONDS = 60;

    /**
     * The ticks run on the main looper, where view updates are allowed.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CharSequence mNormalText;
    private int mSecondsLeft;

    private final Runnable mCountDown = new Runnable() {
        @Override
        public void run() {
            // Example: sendBlockMessage shows 60, the ticks show 59 down to 1, and the 60th tick
            // reaches 0 and restores the button.
            mSecondsLeft--;
            if (mSecondsLeft > 0) {
                showSecondsLeft();
                mHandler.postDelayed(this, 1000);
            } else {
                setText(mNormalText);
                setEnabled(true);
            }
        }
    };

    public ValidateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void sendBlockMessage() {
        // Removing the pending tick first stops a second call from running two countdowns at once.
        mHandler.removeCallbacks(mCountDown);
        // 倒计时中再次调用时保留最初的文字
        if (mSecondsLeft <= 0) {
            mNormalText = getText();
        }
        mSecondsLeft = BLOCK_SECONDS;
        setEnabled(false);
        showSecondsLeft();
        mHandler.postDelayed(mCountDown, 1000);
    }

    private void showSecondsLeft() {
        setText(getContext().getString(R.string.validate_button_countdown, mSecondsLeft));
    }
}
