/*
 * Checks a resident ID number and returns the code of the first rule it breaks, in this order:
 * type, emptiness, length and characters, birth date, then the check character for 18-digit
 * numbers. Input is trimmed and upper-cased first, so a lowercase 'x' is accepted. Type 5 is the
 * only type handled; every other type gives -1.
 */
package com.peldalin.selfplatform.common.utils.validator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 证件号码校验。validate 返回 0 表示校验通过，其它值为错误类型。
 */
public class CardValidator {

    /** 类型：居民身份证 */
    private static final int TYPE_ID_CARD = 5;

    private static final int VALID = 0;
    /** 号码为空 */
    private static final int ERROR_EMPTY = 1;
    /** 长度或字符不对 */
    private static final int ERROR_FORMAT = 2;
    /** 出生日期无效 */
    private static final int ERROR_BIRTHDAY = 3;
    /** 18 位校验码不符 */
    private static final int ERROR_CHECKSUM = 4;
    /** 不支持的证件类型 */
    private static final int ERROR_TYPE = -1;

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * @param number 证件号码
     * @param type   证件类型，5 为居民身份证（18 位带校验码，或 15 位旧号码）
     */
    public int validate(String number, int type) {
        if (type != TYPE_ID_CARD) {
            return ERROR_TYPE;
        }
        if (number == null || number.trim().length() == 0) {
            return ERROR_EMPTY;
        }
        String id = number.trim().toUpperCase(Locale.US);
        if (id.length() == 18) {
            if (!id.matches("\\d{17}[\\dX]")) {
                return ERROR_FORMAT;
            }
            // Characters 6..13 of an 18-digit number hold the birth date as yyyyMMdd.
            if (!isValidBirthday(id.substring(6, 14))) {
                return ERROR_BIRTHDAY;
            }
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * WEIGHTS[i];
            }
            // The weighted sum of the first 17 digits mod 11 picks the expected last character.
            // For example, a sum of 189 gives 189 % 11 = 2, so the number must end in 'X'.
            return CHECK_CODES[sum % 11] == id.charAt(17) ? VALID : ERROR_CHECKSUM;
        } else if (id.length() == 15) {
            if (!id.matches("\\d{15}")) {
                return ERROR_FORMAT;
            }
            // A 15-digit number carries a two-digit year, so "800101" is checked as "19800101".
            // There is no check character to verify.
            return isValidBirthday("19" + id.substring(6, 12)) ? VALID : ERROR_BIRTHDAY;
        }
        return ERROR_FORMAT;
    }

    /** yyyyMMdd 是真实存在的日期，且不晚于今天 */
    private boolean isValidBirthday(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Non-lenient parsing rejects a 30th of February instead of rolling it into March. A
        // birthday of today still passes, because parsing yields midnight.
        format.setLenient(false);
        try {
            Date birthday = format.parse(yyyyMMdd);
            return !birthday.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
