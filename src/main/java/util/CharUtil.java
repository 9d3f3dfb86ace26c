/*
 * Builds fixed character tables and classifies single chars by numeric code ranges: digits, ASCII
 * letters and one CJK range.
 */
package util;

/**
 * Char工具类库
 * 
 */
public final class CharUtil {

	private CharUtil() {
	}

	/**
	 * 取大小写字母及数字
	 * 
	 * @return charList
	 */
	public static char[] getLetterAndNum() {
		// The 62 chars come in the order '0'-'9', 'A'-'Z', 'a'-'z'; each getNum or getLetter call
		// builds a fresh array.
		char[] charList = new char[getLetter().length + getNum().length];
		for (int i = 0; i < getNum().length; i++) {
			charList[i] = getNum()[i];
		}
		for (int i = 0; i < getLetter().length; i++) {
			charList[getNum().length + i] = getLetter()[i];
		}
		return charList;
	}

	/**
	 * 取大小写字母
	 * 
	 * @return charList
	 */
	public static char[] getLetter() {
		char[] char1 = new char[26];
		char[] char2 = new char[26];
		char[] charList = new char[char1.length + char2.length];
		for (int i = 0; i < char1.length; i++) {
			// 65 is 'A' and 97 is 'a', so i from 0 to 25 fills the upper-case, then lower-case
			// alphabet.
			char1[i] = (char) (i + 65);
		}
		for (int i = 0; i < char2.length; i++) {
			char2[i] = (char) (i + 97);
		}
		for (int i = 0; i < char1.length; i++) {
			charList[i] = char1[i];
		}
		for (int i = 0; i < char2.length; i++) {
			charList[char1.length + i] = char2[i];
		}
		return charList;
	}

	/**
	 * 取数字
	 * 
	 * @return charList
	 */
	public static char[] getNum() {
		char[] charList = new char[10];
		for (int i = 0; i < charList.length; i++) {
			charList[i] = (char) (i + 48);
		}
		return charList;
	}

	/**
	 * 判断是否为中文
	 * 
	 * @param c
	 * @return boolean
	 */
	public static boolean isChinese(char c) {
		// The range is U+4E00 to U+9FFF inclusive; supplementary characters stored as two chars
		// return false.
		if (c >= 19968 && c <= 40959) {
			return true;
		}
		return false;
	}

	/**
	 * 判断是否为大小写字母
	 * 
	 * @param c
	 * @return boolean
	 */
	public static boolean isLetter(char c) {
		// Only ASCII letters count; accented and other Unicode letters return false.
		if (c >= 65 && c <= 90 || c >= 97 && c <= 122) {
			return true;
		}
		return false;
	}

	/**
	 * 判断是否为数字
	 * 
	 * @param c
	 * @return boolean
	 */
	public static boolean isNum(char c) {
		if (c >= 48 && c <= 57) {
			return true;
		}
		return false;
	}

}
