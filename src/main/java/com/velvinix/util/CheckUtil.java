/*
 * Checks input strings against blank, e-mail and password rules.
 */
package com.velvinix.util;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class CheckUtil {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /**
     * The lookaheads require at least one letter and one digit. "abcd1234" passes, while
     * "abcdefgh" and any 17-character string fail.
     */
    private static final Pattern PWD = Pattern.compile("^(?=.*[A-Za-z])(?=.*[0-9])[A-Za-z0-9]{8,16}$");

    /**
     * null 或空白字符串
     */
    public static boolean isNull(String str) {
        // trim() drops spaces and control characters, so "   " counts as null here.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 邮箱格式
     */
    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str).matches();
    }

    /**
     * 密码：8到16位，只含字母和数字，且至少一个字母和一个数字
     */
    public static boolean isPwd(String str) {
        return str != null && PWD.matcher(str).matches();
    }
}
