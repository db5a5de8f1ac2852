/*
 * Has a single method with no arguments, so callers implement it as a plain click handler.
 */
package com.peldalin.selfplatform.common.interfaces;

/**
 * 下划线文字（超链接）被点击时的回调，见 TextUtil.addUnderlineText
 */
public interface IHyperlinkText {
    void hyperlinkClick();
}
