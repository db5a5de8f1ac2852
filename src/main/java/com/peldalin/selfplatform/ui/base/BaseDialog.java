/*
 * A dialog built from one fixed layout whose parts are looked up once in the constructor. Title,
 * text and buttons are set through methods. showHeader and showFooter switch visibility
 * separately, and setDialogContentView replaces the content frame's children with a custom view.
 * Each button becomes visible when set. On click it calls its listener with this dialog and the
 * matching DialogInterface constant, or dismisses the dialog if there is no listener.
 */
package com.peldalin.selfplatform.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;

/**
 * 通用对话框：标题栏（showHeader）、文字内容或自定义内容、底部一个或两个按钮（showFooter）。
 * 标题栏与按钮栏默认隐藏；按钮只有设置后才显示。按钮的监听收到的是对话框本身。
 */
public class BaseDialog extends Dialog {

    private View mHeader;
    private TextView mTvTitle;
    private FrameLayout mContentFrame;
    private TextView mTvContent;
    private View mFooter;
    private Button mBtnLeft;
    private Button mBtnRight;
    private View mButtonDivider;

    public BaseDialog(Context context) {
        super(context);
        // Must come before setContentView, because a window feature can't be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_base);
        mHeader = findViewById(R.id.dialog_base_header);
        mTvTitle = (TextView) findViewById(R.id.dialog_base_title);
        mContentFrame = (FrameLayout) findViewById(R.id.dialog_base_content);
        mTvContent = (TextView) findViewById(R.id.dialog_base_message);
        mFooter = findViewById(R.id.dialog_base_footer);
        mBtnLeft = (Button) findViewById(R.id.dialog_base_left);
        mBtnRight = (Button) findViewById(R.id.dialog_base_right);
        mButtonDivider = findViewById(R.id.dialog_base_button_divider);
    }

    @Override
    public void setTitle(CharSequence title) {
        // super keeps the window title. The text view is what the header actually shows.
        super.setTitle(title);
        mTvTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        // The resolved text goes through the CharSequence overload, so both the window title and
        // the header view are updated.
        setTitle(getContext().getText(titleId));
    }

    public void setContent(CharSequence content) {
        mTvContent.setText(content);
    }

    public void showHeader(boolean show) {
        mHeader.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showFooter(boolean show) {
        mFooter.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setLeftButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // Left maps to BUTTON_NEGATIVE and right to BUTTON_POSITIVE, so one shared listener can
        // tell them apart by which.
        setButton(mBtnLeft, text, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    public void setRightButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(mBtnRight, text, listener, DialogInterface.BUTTON_POSITIVE);
    }

    public void setTwoButton(CharSequence leftText, DialogInterface.OnClickListener leftListener,
            CharSequence rightText, DialogInterface.OnClickListener rightListener) {
        setLeftButton(leftText, leftListener);
        setRightButton(rightText, rightListener);
    }

    /**
     * 用布局替换文字内容，返回填充出的View（其中的控件也可用对话框的findViewById找到）。
     */
    public View setDialogContentView(int layoutResId) {
        // Inflated against the frame without attaching it, so the frame's layout params apply
        // before addView.
        View view = LayoutInflater.from(getContext()).inflate(layoutResId, mContentFrame, false);
        setDialogContentView(view);
        return view;
    }

    protected void setDialogContentView(View view) {
        // Earlier content is removed, so the frame holds only one content view at a time.
        mContentFrame.removeAllViews();
        mContentFrame.addView(view);
    }

    private void setButton(Button button, CharSequence text, final DialogInterface.OnClickListener listener,
            final int which) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener the dialog stays open unless the listener dismisses it. Without
                // one, a click only dismisses.
                if (listener != null) {
                    listener.onClick(BaseDialog.this, which);
                } else {
                    dismiss();
                }
            }
        });
        // The divider shows only when both buttons are visible. This check runs after the current
        // button is made visible, so after setTwoButton the divider is visible.
        boolean both = mBtnLeft.getVisibility() == View.VISIBLE && mBtnRight.getVisibility() == View.VISIBLE;
        mButtonDivider.setVisibility(both ? View.VISIBLE : View.GONE);
    }
}
