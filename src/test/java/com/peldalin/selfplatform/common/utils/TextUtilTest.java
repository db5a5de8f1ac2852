/*
 * Plain JUnit checks of TextUtil. matchCash accepts only positive amounts with no leading zero and
 * at most two decimals. isEmpty treats only null and "" as empty. toDBC turns full-width
 * characters into half-width ones.
 */
package com.peldalin.selfplatform.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextUtilTest {

    @Test
    public void cashMustBePositiveWithAtMostTwoDecimals() {
        assertTrue(TextUtil.matchCash("100"));
        assertTrue(TextUtil.matchCash("0.5"));
        assertTrue(TextUtil.matchCash("12.30"));
        assertFalse(TextUtil.matchCash("0"));
        assertFalse(TextUtil.matchCash("0.00"));
        // A single zero before the point is allowed, as "0.5" shows, but a leading zero on an
        // integer part fails even though the value is positive.
        assertFalse(TextUtil.matchCash("012"));
        assertFalse(TextUtil.matchCash("1.234"));
        assertFalse(TextUtil.matchCash("-5"));
        assertFalse(TextUtil.matchCash("abc"));
        assertFalse(TextUtil.matchCash(null));
    }

    @Test
    public void textHelpers() {
        assertTrue(TextUtil.isEmpty(null));
        assertTrue(TextUtil.isEmpty(""));
        // Whitespace is not trimmed, so a single space counts as text.
        assertFalse(TextUtil.isEmpty(" "));
        // Full-width letters, digits, comma and ideographic space all become their ASCII forms.
        assertEquals("Bus 12, A", TextUtil.toDBC("Ｂｕｓ　１２，　Ａ"));
    }
}
