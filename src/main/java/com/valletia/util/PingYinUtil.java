/*
 * Builds pinyin initials from Chinese text with pinyin4j, using lowercase output without tones.
 * getPinyins returns every reading of one character, or null. converterToFirstSpell combines the
 * initials of all readings across the characters, while getFirstSpell keeps only the first reading
 * of each character.
 */
package com.valletia.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.LinkedHashSet;
import java.util.Set;

public class PingYinUtil {

	/**
	 * 汉字的全部读音，非汉字返回null
	 */
	private static String[] getPinyins(char c) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		try {
			return PinyinHelper.toHanyuPinyinStringArray(c, format);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}

	/**
	 * 汉字转拼音首字母，多音字的各种组合用逗号分隔，按读音顺序，如"万宁"得到"wn,mn"
	 */
	public static String converterToFirstSpell(String chines) {
		// Seeded with one empty string so the first character has a prefix to extend; an empty
		// input therefore returns an empty string.
		Set<String> results = new LinkedHashSet<String>();
		results.add("");
		for (char c : chines.toCharArray()) {
			// A LinkedHashSet drops repeats and keeps reading order, so two readings with the same
			// initial add only one letter.
			Set<String> letters = new LinkedHashSet<String>();
			String[] pinyins = getPinyins(c);
			if (pinyins != null && pinyins.length > 0) {
				for (String pinyin : pinyins) {
					letters.add(pinyin.substring(0, 1));
				}
			} else {
				// A character with no reading is kept as is, so digits and Latin letters pass
				// through unchanged.
				letters.add(String.valueOf(c));
			}
			// Takes every combination: prefixes {a, b} with letters {x, y} give {ax, ay, bx, by}.
			// The number of results is the product of the letter counts per character, and
			// repeated combinations collapse.
			Set<String> next = new LinkedHashSet<String>();
			for (String result : results) {
				for (String letter : letters) {
					next.add(result + letter);
				}
			}
			results = next;
		}
		// Joins the combinations with commas in the order they were built.
		StringBuilder sb = new StringBuilder();
		for (String result : results) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(result);
		}
		return sb.toString();
	}

	/**
	 * 汉字取第一个读音的首字母，非汉字原样保留
	 */
	public static String getFirstSpell(String chines) {
		StringBuilder sb = new StringBuilder();
		for (char c : chines.toCharArray()) {
			String[] pinyins = getPinyins(c);
			if (pinyins != null && pinyins.length > 0) {
				sb.append(pinyins[0].charAt(0));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
