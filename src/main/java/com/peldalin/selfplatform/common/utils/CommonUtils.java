/*
 * Stateless static helpers used by screens: error toasts and the no-card prompt, list cleanup,
 * date and time-range text, money formatting and colouring, birth date and sex read from an ID
 * number, and filtering departments by a patient's sex and age. Error text is built by walking an
 * exception's cause chain. The ID helpers share checkIdLength and throw IllegalArgumentException
 * on bad input, and both span helpers colour the first number found by one shared pattern.
 */
package com.peldalin.selfplatform.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.interfaces.INoCardCallback;
import com.peldalin.selfplatform.module.net.response.G1011;
import com.peldalin.selfplatform.module.net.response.G1211;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通用工具：金额、日期、身份证、错误提示等
 */
public class CommonUtils {

    private static final String TAG = "CommonUtils";

    /** 金额文字颜色 */
    private static final int COLOR_CASH = Color.parseColor("#FF6600");
    /** 减免部分的文字颜色 */
    private static final int COLOR_GREEN = Color.parseColor("#2E9E3F");

    /**
     * Matches an optional minus sign, digits and an optional fraction, such as "-3" or "12.50"; in
     * ".5" only the "5" matches.
     */
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, with Sunday first.
     */
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    // ---------------------------------------------------------------- 提示

    /**
     * 显示错误信息（Toast）。网关业务错误显示其 ResultMsg。
     */
    public static void showError(Context context, Exception e) {
        // The message is computed once and used for both the log and the toast.
        String msg = getErrorMessage(e);
        Logger.e(TAG, msg, e);
        Context ctx = context != null ? context : GlobalSettings.INSTANCE.getContext();
        if (ctx != null) {
            // Using the application context keeps the toast from holding a reference to an
            // activity that may be closing.
            Toast.makeText(ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx,
                    msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 错误信息文字：网络错误给出说明，其它取异常链最内层的信息（即网关返回的 ResultMsg）
     */
    static String getErrorMessage(Throwable e) {
        if (e == null) {
            return "操作失败，请稍后重试";
        }
        String msg = null;
        // Walks from the outermost exception inward. A network error type anywhere in the chain
        // returns its fixed text at once; otherwise msg keeps being replaced, so the innermost
        // usable message wins.
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof TimeoutError) {
                return "网络连接超时，请稍后重试";
            }
            if (t instanceof NoConnectionError) {
                return "网络连接失败，请检查网络设置";
            }
            if (t instanceof ServerError) {
                return "服务器异常，请稍后重试";
            }
            String m = t.getMessage();
            // Skips a message that only repeats the cause's toString, as exceptions built from a
            // cause get by default. For example, with new Exception(new Exception("no slots")) the
            // outer message is skipped and the inner one gives "no slots".
            if (m != null && m.trim().length() > 0 && !m.equals(String.valueOf(t.getCause()))) {
                msg = m;
            }
            // Stops if a cause points back to itself, which would otherwise loop forever.
            if (t.getCause() == t) {
                break;
            }
        }
        return msg != null ? msg : "操作失败，请稍后重试";
    }

    /**
     * 未绑定诊疗卡时询问是否立即绑定；选择结果通过 callback.isBindNow 返回
     */
    public static void showNoCardDialog(Context context, final INoCardCallback callback) {
        // Not cancelable, so the back key and taps outside can't close it. It closes only through
        // one of the two buttons, and each button dismisses the dialog and reports the choice to
        // the callback.
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("您还没有绑定诊疗卡，是否立即绑定？")
                .setCancelable(false)
                .setPositiveButton("立即绑定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.isBindNow(true);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.isBindNow(false);
                        }
                    }
                })
                .show();
    }

    // ---------------------------------------------------------------- 集合

    /**
     * 就地移除列表中的 null 元素
     */
    public static void removeNull(List<?> list) {
        if (list != null) {
            // removeAll with a singleton null removes every null. A list that doesn't support
            // removal throws UnsupportedOperationException when it holds a null.
            list.removeAll(Collections.singleton(null));
        }
    }

    /**
     * SparseArray 的值，按键从小到大
     */
    public static <T> List<T> asList(SparseArray<T> array) {
        List<T> list = new ArrayList<T>();
        if (array != null) {
            // SparseArray keeps its keys sorted, so index order is ascending key order.
            for (int i = 0; i < array.size(); i++) {
                list.add(array.valueAt(i));
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- 日期

    /**
     * 按 pattern 格式化日期；date 为 null 时返回空串
     */
    public static String phareDateFormat(String pattern, Date date) {
        if (date == null) {
            return "";
        }
        // A new SimpleDateFormat is built on each call because instances can't safely be shared
        // between threads; Locale.CHINA fixes the month and weekday names.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 按 pattern 解析日期（严格校验日期值）
     */
    public static Date stringPhaseDate(String text, String pattern) throws ParseException {
        if (text == null) {
            throw new ParseException("date text is null", 0);
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        // Non-lenient, so "2015-02-30" with "yyyy-MM-dd" throws ParseException instead of rolling
        // over to March 2.
        format.setLenient(false);
        return format.parse(text.trim());
    }

    /**
     * @param dayOfWeek Calendar.DAY_OF_WEEK 的值（Calendar.SUNDAY = 1）
     * @return 如 "星期一"
     */
    public static String parseWeek(int dayOfWeek) {
        // Values outside 1 to 7 give "" rather than an index error.
        if (dayOfWeek < Calendar.SUNDAY || dayOfWeek > Calendar.SATURDAY) {
            return "";
        }
        return WEEK[dayOfWeek - Calendar.SUNDAY];
    }

    /**
     * 时间段文字，如 "08:00-08:30"；只有一端时只显示该端
     */
    public static String formatTimePoint(String start, String end) {
        String s = shortTime(start);
        String e = shortTime(end);
        // For example, ("2015-06-01 08:00:00", null) gives "08:00", and when both ends are present
        // the result is "08:00-08:30".
        if (s.length() == 0) {
            return e;
        }
        if (e.length() == 0) {
            return s;
        }
        return s + "-" + e;
    }

    /** "2015-06-01 08:00:00" 或 "08:00:00" 取 "08:00" */
    private static String shortTime(String time) {
        if (time == null) {
            return "";
        }
        String t = time.trim();
        // Keeps only the text after the last space, which drops a date part.
        int space = t.lastIndexOf(' ');
        if (space >= 0) {
            t = t.substring(space + 1);
        }
        // Cuts off the seconds and anything after them: "8:00:00" gives "8:00" and "08:00:00.0"
        // gives "08:00". Text not in h:mm:ss form, such as "08:00", is returned unchanged.
        if (t.matches("\\d{1,2}:\\d{2}:\\d{2}.*")) {
            t = t.substring(0, t.indexOf(':') + 3);
        }
        return t;
    }

    // ---------------------------------------------------------------- 金额

    /**
     * 两位小数，无千分位，如 12.5 → "12.50"
     */
    public static String formatCash(double cash) {
        // Locale.US guarantees a dot as the decimal separator whatever the device locale is.
        return String.format(Locale.US, "%.2f", cash);
    }

    /**
     * 金额字符串规范为两位小数；空或无法解析时为 "0.00"
     */
    public static String getDoubleData(String cash) {
        if (cash == null) {
            return formatCash(0);
        }
        try {
            // For example, " 3.1 " gives "3.10" and "abc" gives "0.00".
            return formatCash(Double.parseDouble(cash.trim()));
        } catch (NumberFormatException e) {
            return formatCash(0);
        }
    }

    /**
     * String.format 的包装，如 formatNumber(2.0, "%.0f") → "2"
     */
    public static String formatNumber(double number, String format) {
        return String.format(Locale.US, format, number);
    }

    /**
     * 金额文字：第一个数字（金额）着色
     */
    public static CharSequence cashText(String text) {
        if (text == null) {
            return "";
        }
        SpannableString span = new SpannableString(text);
        Matcher m = NUMBER.matcher(text);
        // Only the first number found is coloured, so any digit that appears before the amount
        // takes the colour instead.
        if (m.find()) {
            span.setSpan(new ForegroundColorSpan(COLOR_CASH), m.start(), m.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * 金额文字，且从 highlight 所在的括号（如 "（已减免3.00元）"）起到末尾显示为绿色
     */
    public static CharSequence cashGreenText(String text, String highlight) {
        if (text == null) {
            return "";
        }
        SpannableString span = new SpannableString(text);
        // -1 means there is no green part, whether highlight is empty or simply not found.
        int greenStart = highlight == null || highlight.length() == 0 ? -1 : text.indexOf(highlight);
        Matcher m = NUMBER.matcher(text);
        // The orange span is skipped when the first number lies inside the green tail.
        if (m.find() && (greenStart < 0 || m.start() < greenStart)) {
            span.setSpan(new ForegroundColorSpan(COLOR_CASH), m.start(), m.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (greenStart >= 0) {
            // For example, in "12.00元（已减免3.00元）" with highlight "已减免", the nearest opening bracket
            // before the highlight, full-width or ASCII, becomes the start, so the green covers
            // the whole bracket while "12.00" stays orange.
            int bracket = Math.max(text.lastIndexOf('(', greenStart), text.lastIndexOf('（', greenStart));
            if (bracket >= 0) {
                greenStart = bracket;
            }
            span.setSpan(new ForegroundColorSpan(COLOR_GREEN), greenStart, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * 显示用文字：去掉首尾空白，null 为空串
     */
    public static String getData(String text) {
        return text == null ? "" : text.trim();
    }

    // ---------------------------------------------------------------- 身份证

    /**
     * 身份证中的出生日期，格式 "yyyy年MM月dd日"（18 位与 15 位）
     */
    public static String getBirthFromIDCard(String idCard) {
        String birth = birthDigits(idCard);
        // For example, an 18-digit number whose characters 7 to 14 are "19900307" gives
        // "1990年03月07日".
        return birth.substring(0, 4) + "年" + birth.substring(4, 6) + "月" + birth.substring(6, 8) + "日";
    }

    /**
     * 身份证中的性别：1 男，2 女（18 位看第 17 位，15 位看第 15 位，奇数为男）
     */
    public static int getSexFromIdCard(String idCard) {
        String id = checkIdLength(idCard);
        // Index 16 is the 17th character and index 14 the 15th; an odd digit gives 1 (male) and an
        // even digit gives 2 (female).
        char c = id.length() == 18 ? id.charAt(16) : id.charAt(14);
        if (c < '0' || c > '9') {
            throw new IllegalArgumentException("invalid ID card: " + idCard);
        }
        return (c - '0') % 2 == 1 ? 1 : 2;
    }

    /** 出生日期 yyyyMMdd */
    private static String birthDigits(String idCard) {
        String id = checkIdLength(idCard);
        // A 15-digit number holds a 6-digit yyMMdd at the same position and is read as a 1900s
        // date, so "900307" becomes "19900307".
        String birth = id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
        // Non-digit characters in the date part raise IllegalArgumentException.
        if (!birth.matches("\\d{8}")) {
            throw new IllegalArgumentException("invalid ID card: " + idCard);
        }
        return birth;
    }

    private static String checkIdLength(String idCard) {
        if (idCard == null) {
            throw new IllegalArgumentException("ID card is null");
        }
        // Trimmed before the length test, so surrounding spaces are allowed; only the length is
        // checked here, and callers check the characters they read.
        String id = idCard.trim();
        if (id.length() != 18 && id.length() != 15) {
            throw new IllegalArgumentException("invalid ID card: " + idCard);
        }
        return id;
    }

    // ---------------------------------------------------------------- 科室限制

    /**
     * 按就诊人过滤挂号科室（医院参数 IsDeptsLimitedEnabled = "1" 时使用）：
     * 去掉性别限制（SexLimit "1" 仅男、"2" 仅女；就诊人性别未知时不限）或年龄限制
     * （MinAge/MaxAge，周岁含边界，0 为不限）不符的科室。
     *
     * @return 新列表；patient 为 null 时不过滤（只去掉 null）
     */
    public static List<G1211> filterRegistDeptsByLimits(List<G1211> depts, G1011 patient) {
        List<G1211> result = new ArrayList<G1211>();
        if (depts == null) {
            return result;
        }
        for (G1211 dept : depts) {
            if (dept == null) {
                continue;
            }
            if (patient != null) {
                // Null values become "" so the comparisons below can't throw.
                String sexLimit = dept.getSexLimit() == null ? "" : dept.getSexLimit().trim();
                String sex = patient.getSex() == null ? "" : patient.getSex().trim();
                // A department is skipped only when both the limit and the patient's sex are a
                // known "1" or "2" and the two differ; any other value on either side lets the
                // department through.
                if (("1".equals(sexLimit) || "2".equals(sexLimit)) && ("1".equals(sex) || "2".equals(sex))
                        && !sexLimit.equals(sex)) {
                    continue;
                }
                // A limit of zero or less means no limit. Both bounds are inclusive, so MinAge 14
                // drops a patient aged 13 but keeps one aged 14.
                if (dept.getMinAge() > 0 && patient.getAge() < dept.getMinAge()) {
                    continue;
                }
                if (dept.getMaxAge() > 0 && patient.getAge() > dept.getMaxAge()) {
                    continue;
                }
            }
            result.add(dept);
        }
        return result;
    }

    // ---------------------------------------------------------------- 其它

    /**
     * 应用的 versionCode；取不到时为 0
     */
    @SuppressWarnings("deprecation")
    public static int getAppVerCode(Context context) {
        try {
            // Flags 0 request no extra package data, and a missing package gives 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
