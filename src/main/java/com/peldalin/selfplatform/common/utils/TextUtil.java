/*
 * Static text helpers for input and display. They check a string for null or empty and validate a
 * typed top-up amount. They convert full-width characters to half-width and turn a range of a
 * TextView's text into an underlined link that calls back through IHyperlinkText. The methods
 * share no mutable state; CASH is the only value kept between calls.
 */
package com.peldalin.selfplatform.common.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.peldalin.selfplatform.common.interfaces.IHyperlinkText;

import java.util.regex.Pattern;

/**
 * 文本工具
 */
public class TextUtil {

    /** 金额：正数，最多两位小数，如 "100"、"0.5"、"12.30" */
    private static final Pattern CASH = Pattern.compile("^(0|[1-9]\\d{0,8})(\\.\\d{1,2})?$");

    /**
     * null 或空串
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * 是否为有效的充值金额：大于 0，整数部分无前导零，最多两位小数
     */
    public static boolean matchCash(String text) {
        // The pattern allows at most nine integer digits (a lone 0, or 1-9 followed by up to eight
        // digits) and one or two decimals, so "012", "1." and "1.234" fail. Trimming first lets "
        // 5 " pass.
        if (text == null || !CASH.matcher(text.trim()).matches()) {
            return false;
        }
        // The pattern still admits "0", "0.0" and "0.00", which this test rejects; "0.01" passes.
        return Double.parseDouble(text.trim()) > 0;
    }

    /**
     * 全角字符转半角（全角空格转为半角空格）；null 原样返回
     */
    public static String toDBC(String input) {
        if (input == null) {
            return null;
        }
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                // Full-width forms U+FF01..U+FF5E sit 65248 above ASCII 0x21..0x7E. For example
                // U+FF21 (65313) minus 65248 gives 65, 'A'.
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    /**
     * 给 TextView 中 [start, end) 的文字加下划线并可点击，点击时回调 hyperlinkClick
     */
    public static void addUnderlineText(Context context, TextView textView, int start, int end,
                                        final IHyperlinkText hyperlinkText) {
        CharSequence text = textView.getText();
        if (text == null) {
            return;
        }
        // Indices are clamped to the text instead of throwing. With length 10, start -3 and end 20
        // give [0, 10). Start 8 with end 5 gives an empty span at 8.
        int s = Math.max(0, Math.min(start, text.length()));
        int e = Math.max(s, Math.min(end, text.length()));
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (hyperlinkText != null) {
                    hyperlinkText.hyperlinkClick();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        }, s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
        // Without LinkMovementMethod the TextView does not route touches to the ClickableSpan, so
        // onClick would not run.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
