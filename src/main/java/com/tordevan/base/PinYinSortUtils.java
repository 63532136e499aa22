package com.tordevan.base;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Pinyin initials for sorting Chinese names. GB2312 level-1 characters are stored in pinyin order,
 * so a character's initial is found by comparing its GB2312 code with the codes of the first
 * character of each initial.
 */
public class PinYinSortUtils {
	public interface PinYinDataProvider {
		String getChineseString();
	}

	private static final String INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";
	private static final String FIRST_CHARS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
	private static final int LEVEL_ONE_END = 0xD7FA;
	private static int[] mFirstCodes = null;

	/**
	 * One upper-case letter per character: the pinyin initial of a Chinese character, the letter
	 * itself, a digit as is, and '#' for anything else. For example "张三abc" gives "ZSABC".
	 */
	public static String getPinYin(String text) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			builder.append(getInitial(text.charAt(i)));
		}
		return builder.toString();
	}

	/**
	 * Sorts by the initials, digits first and '#' last, then by the Chinese collation.
	 */
	public static void sort(List<? extends PinYinDataProvider> datas) {
		final Collator collator = Collator.getInstance(Locale.CHINA);
		Collections.sort(datas, new Comparator<PinYinDataProvider>() {
			@Override
			public int compare(PinYinDataProvider left, PinYinDataProvider right) {
				String leftText = left.getChineseString() == null ? "" : left.getChineseString();
				String rightText = right.getChineseString() == null ? "" : right.getChineseString();
				int result = getPinYin(leftText).replace('#', '~').compareTo(getPinYin(rightText).replace('#', '~'));
				return result != 0 ? result : collator.compare(leftText, rightText);
			}
		});
	}

	private static char getInitial(char c) {
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return Character.toUpperCase(c);
		}
		if (c >= '0' && c <= '9') {
			return c;
		}
		int code = getGbCode(c);
		int[] firstCodes = getFirstCodes();
		if (code < firstCodes[0] || code >= LEVEL_ONE_END) {
			return '#';
		}
		int index = firstCodes.length - 1;
		while (code < firstCodes[index]) {
			index--;
		}
		return INITIALS.charAt(index);
	}

	private static synchronized int[] getFirstCodes() {
		if (mFirstCodes == null) {
			mFirstCodes = new int[FIRST_CHARS.length()];
			for (int i = 0; i < mFirstCodes.length; i++) {
				mFirstCodes[i] = getGbCode(FIRST_CHARS.charAt(i));
			}
		}
		return mFirstCodes;
	}

	private static int getGbCode(char c) {
		try {
			byte[] bytes = String.valueOf(c).getBytes("GB2312");
			return bytes.length == 2 ? ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff) : -1;
		} catch (Exception e) {
			return -1;
		}
	}
}
