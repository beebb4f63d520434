/*
 * String checks and number formatting used across the app; each method returns false or its input
 * for null instead of throwing.
 */
package com.pelledor.taidiassistant.Util;

import java.util.Locale;
import java.util.regex.Pattern;

public class StrUtil {
    /**
     * Case-insensitive and matched against the whole trimmed string, so the URL must end in the
     * extension; for example, ".../a.png?x=1" does not match.
     */
    private static final Pattern PICTURE_URL = Pattern.compile("^https?://\\S+\\.(jpg|jpeg|png|gif|bmp|webp)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern CHINA_PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isEmptyString(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static boolean isPictureUrl(String str) {
        return str != null && PICTURE_URL.matcher(str.trim()).matches();
    }

    /**
     * 中国大陆手机号：1 开头的 11 位数字，第二位 3-9
     */
    public static boolean isChinaPhoneLegal(String str) {
        return str != null && CHINA_PHONE.matcher(str).matches();
    }

    /**
     * "10.125" with 2 digits gives "10.13"; text that is no number is returned as it is.
     */
    public static String formatFloat(String number, int digits) {
        try {
            // BigDecimal keeps the exact decimal value and the formatter rounds half-up, so
            // "10.125" gives "10.13"; Locale.CHINA keeps "." as the decimal point.
            return String.format(Locale.CHINA, "%." + digits + "f", new java.math.BigDecimal(number.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return number;
        }
    }
}
