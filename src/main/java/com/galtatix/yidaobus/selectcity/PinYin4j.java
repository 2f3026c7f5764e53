/*
 * Expands a string into every spelling its characters allow. The result starts as one empty
 * string, and for each character it is replaced by every existing prefix joined with every reading
 * of that character. A character that pinyin4j cannot convert, or whose conversion throws,
 * contributes itself unchanged.
 */
package com.galtatix.yidaobus.selectcity;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 汉字转拼音（基于 pinyin4j），多音字给出所有读法的组合
 */
public class PinYin4j {

	private final HanyuPinyinOutputFormat format;

	public PinYin4j() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 字符串的全部拼音，例如 "重庆" 得到 {"zhongqing", "chongqing"}；非汉字原样保留
	 */
	public Set<String> getPinyin(String src) {
		Set<String> result = new HashSet<String>();
		// Empty input returns {""}; the empty seed is what the first character's readings are
		// appended to.
		result.add("");
		for (char c : src.toCharArray()) {
			Set<String> readings = new LinkedHashSet<String>();
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyins == null || pinyins.length == 0) {
				readings.add(String.valueOf(c));
			} else {
				for (String pinyin : pinyins) {
					readings.add(pinyin);
				}
			}
			// The count multiplies: two characters with two readings each give up to 4 strings.
			// Result order is unspecified because HashSet is used.
			Set<String> combined = new HashSet<String>();
			for (String head : result) {
				for (String reading : readings) {
					combined.add(head + reading);
				}
			}
			result = combined;
		}
		return result;
	}
}
