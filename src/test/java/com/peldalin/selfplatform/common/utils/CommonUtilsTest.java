/*
 * Fixes the behaviour that screens rely on in several CommonUtils helpers: money text, date
 * formatting and parsing, birthday and sex from an ID card, error text for network failures,
 * filtering departments by a patient's sex and age, and the no-card dialog callback. Robolectric
 * runs it so that Android spans, dialogs and the main looper work on the JVM.
 */
package com.peldalin.selfplatform.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.DialogInterface;

import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.google.gson.Gson;
import com.peldalin.selfplatform.common.interfaces.INoCardCallback;
import com.peldalin.selfplatform.module.net.connector.GWIVolleyError;
import com.peldalin.selfplatform.module.net.response.G1011;
import com.peldalin.selfplatform.module.net.response.G1211;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void moneyIsTwoDecimalTextThatParsesBack() {
        // formatCash always gives two decimals: 12.5 becomes "12.50", and 0.125000001 lies just
        // above the midpoint, so it becomes "0.13".
        assertEquals("12.50", CommonUtils.formatCash(12.5));
        assertEquals("1234567.00", CommonUtils.formatCash(1234567));   // no grouping separator
        assertEquals("0.13", CommonUtils.formatCash(0.125000001));
        // Double.valueOf reads the text back to the same value, so it uses a plain dot as the
        // decimal point.
        assertEquals(1234567.0, Double.valueOf(CommonUtils.formatCash(1234567)), 0);

        // getDoubleData turns null and the literal text "null" into zero with two decimals.
        assertEquals("500.00", CommonUtils.getDoubleData("500"));
        assertEquals("0.00", CommonUtils.getDoubleData(null));
        assertEquals("0.00", CommonUtils.getDoubleData("null"));
        assertEquals("2", CommonUtils.formatNumber(2.0, "%.0f"));
        // the amount keeps its text when styled
        assertEquals("12.00元", CommonUtils.cashText("12.00元").toString());
        assertEquals("12.00元（已减免3.00元）",
                CommonUtils.cashGreenText("12.00元（已减免3.00元）", "免").toString());
    }

    @Test
    public void datesFormatAndParseWithThePatternsCallersUse() throws ParseException {
        // GregorianCalendar months are zero-based, hence Calendar.JUNE rather than 6; the default
        // time zone applies.
        Date date = new GregorianCalendar(2015, Calendar.JUNE, 1, 8, 30, 5).getTime();
        assertEquals("2015-06-01", CommonUtils.phareDateFormat("yyyy-MM-dd", date));
        assertEquals("2015-06-01 08:30:05", CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", date));
        assertEquals("2015年06月01日", CommonUtils.phareDateFormat("yyyy年MM月dd日", date));
        // A null date gives an empty string rather than an exception.
        assertEquals("", CommonUtils.phareDateFormat("yyyy-MM-dd", null));

        assertEquals(date, CommonUtils.stringPhaseDate("2015-06-01 08:30:05", "yyyy-MM-dd HH:mm:ss"));
        // A pattern without time fields parses to midnight of that day.
        assertEquals(new GregorianCalendar(2015, Calendar.JUNE, 1).getTime(),
                CommonUtils.stringPhaseDate("2015年06月01日", "yyyy年MM月dd日"));
        // Parsing must be strict: 30 February has to throw rather than roll over into March.
        try {
            CommonUtils.stringPhaseDate("2015-02-30", "yyyy-MM-dd");
            fail("an impossible date must not parse");
        } catch (ParseException expected) {
        }

        assertEquals("星期一", CommonUtils.parseWeek(Calendar.MONDAY));
        // Each end is cut to HH:mm, so "08:30:00" becomes "08:30".
        assertEquals("08:00-08:30", CommonUtils.formatTimePoint("08:00", "08:30:00"));
    }

    @Test
    public void birthdayAndSexComeFromTheIdCard() throws ParseException {
        // 18 digits: birthday at 7-14, sex at 17 (odd = male)
        assertEquals("1990年03月07日", CommonUtils.getBirthFromIDCard("11010519900307123X"));
        // The 17th character is 3, which is odd, so the sex code is 1; in the next case it is 4,
        // which is even, so the code is 2.
        assertEquals(1, CommonUtils.getSexFromIdCard("11010519900307123X"));
        assertEquals(2, CommonUtils.getSexFromIdCard("110105199003071248"));
        // 15 digits: yyMMdd at 7-12, sex at 15
        assertEquals("1985年12月31日", CommonUtils.getBirthFromIDCard("110105851231121"));
        assertEquals(2, CommonUtils.getSexFromIdCard("110105851231122"));
        // the birthday text parses back with the pattern FamilyModifyActivity uses
        CommonUtils.stringPhaseDate(CommonUtils.getBirthFromIDCard("11010519900307123X"), "yyyy年MM月dd日");
        try {
            // A length that is neither 15 nor 18 must throw IllegalArgumentException instead of
            // returning a code.
            CommonUtils.getSexFromIdCard("12345");
            fail("a wrong length must throw");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void errorTextIsTheGatewayResultMsg() {
        // Status != 1 with a Body, and without a Body (GWIEncyptedRequest's two error shapes)
        assertEquals("卡号不存在", CommonUtils.getErrorMessage(
                new ParseError(new GWIVolleyError(2, new Exception("卡号不存在")))));
        assertEquals("密码错误", CommonUtils.getErrorMessage(new GWIVolleyError(3, new Exception("密码错误"))));
        // A timeout and a null error each fall back to a fixed message.
        assertEquals("网络连接超时，请稍后重试", CommonUtils.getErrorMessage(new TimeoutError()));
        assertEquals("操作失败，请稍后重试", CommonUtils.getErrorMessage(null));
    }

    @Test
    public void departmentsOutsideThePatientsSexOrAgeAreDropped() {
        // Fields absent from the JSON stay unset, so each department has only the limits it lists;
        // the null entry must be skipped without failing.
        Gson gson = new Gson();
        List<G1211> depts = Arrays.asList(
                gson.fromJson("{\"DeptID\":\"nk\"}", G1211.class),
                gson.fromJson("{\"DeptID\":\"fk\",\"SexLimit\":\"2\"}", G1211.class),
                gson.fromJson("{\"DeptID\":\"ek\",\"MaxAge\":14}", G1211.class),
                gson.fromJson("{\"DeptID\":\"lnk\",\"MinAge\":60}", G1211.class),
                null);
        G1011 man30 = gson.fromJson("{\"Sex\":\"1\",\"Age\":30}", G1011.class);
        List<G1211> shown = CommonUtils.filterRegistDeptsByLimits(depts, man30);
        // A 30-year-old with Sex "1" loses fk (SexLimit 2), ek (MaxAge 14) and lnk (MinAge 60), so
        // only nk is left.
        assertEquals(1, shown.size());
        assertEquals("nk", shown.get(0).getDeptID());

        G1011 girl8 = gson.fromJson("{\"Sex\":\"2\",\"Age\":8}", G1011.class);
        // An 8-year-old with Sex "2" keeps nk, fk and ek; only lnk (MinAge 60) is dropped, leaving
        // 3.
        assertEquals(3, CommonUtils.filterRegistDeptsByLimits(depts, girl8).size());
    }

    @Test
    public void noCardDialogAnswersBindNowOrCancel() {
        // setup() takes the activity to the resumed state so that dialogs can be shown on it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Boolean> answers = new ArrayList<Boolean>();
        INoCardCallback callback = new INoCardCallback() {
            @Override
            public void isBindNow(boolean isBind) {
                answers.add(isBind);
            }
        };
        CommonUtils.showNoCardDialog(activity, callback);
        // The positive button must answer true and the negative button false, giving the list
        // [true, false].
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CommonUtils.showNoCardDialog(activity, callback);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs any messages the clicks posted before the answers are
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(true, false), answers);
    }
}
