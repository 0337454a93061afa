package com.norlebex.view.utils;

import android.annotation.TargetApi;
import android.os.Build;

/**
 * Spells Chinese text in pinyin (lower case, no tones, no spaces), for the friend search. ASCII
 * characters are kept as they are. The conversion uses ICU's Han-Latin transliteration (Android
 * 7.0+); on older systems non-ASCII characters are kept too.
 */
public class CharacterParser {

	private static CharacterParser instance;
	private Object transliterator;

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	private CharacterParser() {
		if (Build.VERSION.SDK_INT >= 24) {
			transliterator = newTransliterator();
		}
	}

	@TargetApi(24)
	private static Object newTransliterator() {
		return android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
	}

	@TargetApi(24)
	private static String transliterate(Object transliterator, String text) {
		return ((android.icu.text.Transliterator) transliterator).transliterate(text);
	}

	/** the pinyin of one character, or the character itself */
	public String convert(char c) {
		if (c < 128 || transliterator == null) {
			return String.valueOf(c);
		}
		return transliterate(transliterator, String.valueOf(c)).replace(" ", "");
	}

	/** the whole text in pinyin, e.g. "张三abc" -> "zhangsanabc" */
	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			sb.append(convert(chs.charAt(i)));
		}
		return sb.toString();
	}
}
