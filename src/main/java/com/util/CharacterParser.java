/*
 * Gives each first-level GB2312 character the letter of the range it falls in. The constructor
 * encodes the BOUNDS characters once into codes, which must ascend. getSelling encodes each input
 * character and scans codes from the top to find its range.
 */
package com.util;

import java.nio.charset.Charset;

/**
 * Turns Chinese characters into the first letter of their pinyin, for sorting and the side bar
 * (callers read only the first letter). GB2312 orders its first-level characters by pinyin, so the
 * letter follows from the code: each entry of BOUNDS is the first character of a letter in
 * LETTERS. Other characters (second level, symbols, ASCII) are kept as they are.
 */
public class CharacterParser {
	private static final String BOUNDS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
	/**
	 * Both strings have 23 entries, paired by index; i, u and v have no entry.
	 */
	private static final String LETTERS = "abcdefghjklmnopqrstwxyz";
	// last code of the first level
	private static final int LAST = 0xD7F9;
	private static CharacterParser instance;
	private Charset gb2312 = Charset.forName("GB2312");
	private int[] codes = new int[BOUNDS.length()];

	private CharacterParser() {
		for (int i = 0; i < codes.length; i++) {
			codes[i] = code(BOUNDS.charAt(i));
		}
	}

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	// GB2312 code of a character, -1 when it is not a two-byte character
	private int code(char c) {
		byte[] b = String.valueOf(c).getBytes(gb2312);
		// The two bytes are joined high byte first, so the ints compare in GB2312 order.
		return b.length == 2 ? (b[0] & 0xff) << 8 | (b[1] & 0xff) : -1;
	}

	//把词语转为拼音首字母串，如"张三"得"zs"
	public String getSelling(String chs) {
		// chs must not be null; an empty string gives an empty result.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			// ASCII skips encoding and gets -1, which is below codes[0], so the character is
			// appended unchanged.
			int code = c < 128 ? -1 : code(c);
			if (code < codes[0] || code > LAST) {
				sb.append(c);
				continue;
			}
			int k = codes.length - 1;
			// Example: a code at or above codes[3] but below codes[4] stops at k = 3, giving 'd'.
			// The loop always ends, since code is at least codes[0] here.
			while (code < codes[k]) {
				k--;
			}
			sb.append(LETTERS.charAt(k));
		}
		return sb.toString();
	}
}
