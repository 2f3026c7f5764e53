package com.galtatix.yidaobus.selectcity;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * ClassName: Utils
 *
 * 按拼音排序的工具
 *
 */
public class Utils {
	/**
    * 判断字串首字母是否在A-Z否则返回“#”
    */
    public static String formatAlpha(String str) {
        if (str == null) {
            return "#";
        }
        if (str.trim().length() == 0) {
            return "#";
        }
        // Only the first character after trimming is tested; "beijing" gives "B", while "北京" or
        // "1路" gives "#".
        char c = str.trim().substring(0, 1).charAt(0);
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }
    }

	/**
	 * 按照拼音A-Z排序缩写、汉字及拼音数组
	 */
	public static String[][] paixuPinHanByPinyin(String[][] str) {

        String[][] ret;

        // Rows 0, 1 and 2 are assumed to have equal length; a shorter row throws.
        int count = str[0].length;
        // The pinyin column is cloned so sorting does not reorder the caller's row 2, which the
        // loop below still reads by original index.
        String[] pinyin = paixuPinyinAZ(str[2].clone());

        //生成汉字 以及缩写数组
        String[] shortNames = new String[count];
        String[] names = new String[count];

        // For each sorted pinyin the first original index with that pinyin not yet taken is used,
        // so entries of the same pinyin each keep their own hanzi and abbreviation; the cost is
        // count squared comparisons.
        boolean[] used = new boolean[count];
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < count; j++) {
                if (!used[j] && pinyin[i].equals(str[2][j])) {
                    shortNames[i] = str[0][j];
                    names[i] = str[1][j];
                    used[j] = true;
                    break;
                }
            }
        }

        ret = new String[3][count];
        ret[0] = shortNames;
        ret[1] = names;
        ret[2] = pinyin;

        return ret;
    }

	/*
     * 按照拼音A-Z排序
     */
    public static String[] paixuPinyinAZ(String[] pinyin) {
        Comparator cmp = Collator.getInstance(Locale.ENGLISH);
        // The array passed in is sorted in place and also returned.
        Arrays.sort(pinyin, cmp);
        return pinyin;
    }
}
