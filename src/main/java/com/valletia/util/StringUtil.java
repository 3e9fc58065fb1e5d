/*
 * isPid checks Chinese identity numbers (身份证号).
 */
package com.valletia.util;

public class StringUtil {
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CODES = "10X98765432";

	/**
	 * 校验身份证号：18位按校验码检查，15位旧号码须全为数字
	 */
	public static boolean isPid(String pid) {
		if (pid == null) {
			return false;
		}
		if (pid.length() == 15) {
			return pid.matches("[0-9]{15}");
		}
		// Past the format check, every character but the last is a digit.
		if (pid.length() != 18 || !pid.matches("[0-9]{17}[0-9Xx]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (pid.charAt(i) - '0') * WEIGHTS[i];
		}
		// For 18-digit numbers, a weighted sum of 100 gives 100 % 11 = 1, so the last character
		// must be 0. A lowercase x is accepted as X.
		return CODES.charAt(sum % 11) == Character.toUpperCase(pid.charAt(17));
	}
}
