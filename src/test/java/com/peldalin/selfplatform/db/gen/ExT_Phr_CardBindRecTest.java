/*
 * Checks how the card bind record turns a stored card number into its display form: digits and
 * letters grouped by four after spaces are dropped, null shown as empty, other text left as is. It
 * also checks that text stored through the no-format setter is shown verbatim, and that Gson fills
 * the inherited fields.
 */
package com.peldalin.selfplatform.db.gen;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

public class ExT_Phr_CardBindRecTest {

    /**
     * Builds a fresh record for each value so that no earlier card number affects the display
     * form.
     */
    private static String format(String cardNo) {
        ExT_Phr_CardBindRec rec = new ExT_Phr_CardBindRec();
        rec.setCardNo(cardNo);
        return rec.getCardNoFormat();
    }

    @Test
    public void cardNumberIsGroupedByFour() {
        assertEquals("6222 0212 3456 7890", format("6222021234567890"));
        assertEquals("1000 01", format("100001"));
        assertEquals("1234", format("1234"));
        // Spaces anywhere are removed before grouping, and letters count like digits: " A12 345 "
        // becomes "A12345", which is grouped as "A123 45".
        assertEquals("A123 45", format(" A12 345 "));
        assertEquals("", format(null));
        // text that is not a card number stays as it is
        assertEquals("卡号123", format("卡号123"));
    }

    @Test
    public void textSetWithNoFormatIsKeptVerbatim() {
        ExT_Phr_CardBindRec rec = new ExT_Phr_CardBindRec();
        // The no-format setter stores the text so that both getters return it unchanged.
        rec.setCardNoWithNoFormat("未绑定卡号，现在去绑定>>>");
        assertEquals("未绑定卡号，现在去绑定>>>", rec.getCardNo());
        assertEquals("未绑定卡号，现在去绑定>>>", rec.getCardNoFormat());

        ExT_Phr_CardBindRec digits = new ExT_Phr_CardBindRec();
        digits.setCardNoWithNoFormat("100001");
        // Even a digit string set this way is not grouped, unlike "1000 01" from the plain setter.
        assertEquals("100001", digits.getCardNoFormat());
    }

    @Test
    public void gsonReadsParentFieldsIntoExT() {
        // The JSON keys match the parent's field names, and the display form is still derived from
        // the CardNo that Gson set.
        ExT_Phr_CardBindRec rec = new Gson().fromJson(
                "{\"RecNo\":3,\"EhrId\":\"EHR-1\",\"CardNo\":\"100001\",\"CardType\":1,\"CardStatus\":1,"
                        + "\"BindMan\":\"张三\",\"PatientID\":\"P1\"}", ExT_Phr_CardBindRec.class);
        assertEquals("100001", rec.getCardNo());
        assertEquals("1000 01", rec.getCardNoFormat());
        assertEquals(Integer.valueOf(1), rec.getCardType());
        assertEquals("张三", rec.getBindMan());
        assertEquals("P1", rec.getPatientID());
    }
}
