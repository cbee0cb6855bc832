/*
 * Static checks for account input: each method reports whether the entire string fits one pattern,
 * and a null argument throws NullPointerException.
 */
package com.bratetor.zhongyujiaoyu.until;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidateUtil {
	/**
	 * 验证手机格式
	 */
	public static boolean isPhoneNumber(String s) {
		Pattern p = Pattern
				.compile("((^(13|15|18)[0-9]{9}$)|(^0[1,2]{1}\\d{1}-?\\d{8}$)|(^0[3-9] {1}\\d{2}-?\\d{7,8}$)|(^0[1,2]{1}\\d{1}-?\\d{8}-(\\d{1,4})$)|(^0[3-9]{1}\\d{2}-? \\d{7,8}-(\\d{1,4})$))");
		Matcher m = p.matcher(s);
		// matches() tests the whole input, so "13812345678" passes while "x13812345678" fails.
		return m.matches();

	}

    /**
     * 密码为6到16位字母或数字
     */
    public static boolean isValidPassword(String password) {
        return password.matches("[A-Za-z0-9]{6,16}");
    }

    /**
     * 昵称不能为空，只能含汉字、字母、数字和下划线（长度由调用方另查）
     */
    public static boolean isValidName(String name) {
        // The + rejects the empty string; "张三_1" passes, "a b" fails on the space.
        return name.matches("[\\u4e00-\\u9fa5A-Za-z0-9_]+");
    }
}
