/*
 * Converts a string to lowercase, toneless pinyin one char at a time with pinyin4j, keeping every
 * char it cannot convert; a null string throws on toCharArray.
 */
package util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 拼音帮助类库
 */
public final class PinyinUtil {

	private PinyinUtil() {
	}

	/**
	 * 汉字转拼音（小写、无声调），其他字符原样保留，用以排序和分组
	 * @param string
	 * @return 拼音
	 */
	public static String getPinyin(String string) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		for (char c : string.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
			}
			// A char with no reading, or whose conversion threw the swallowed format error, is
			// appended unchanged; a char with several readings contributes only the first in the
			// returned array.
			sb.append(pinyin == null || pinyin.length == 0 ? String.valueOf(c) : pinyin[0]);
		}
		return sb.toString();
	}
}
