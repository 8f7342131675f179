package com.elvalio.itelmobiledialer.util;

/**
 * Text helpers for chat and dialog texts.
 */
public class StringUtils {

	/** Shows each emoticon code of EmoticonResources (":(" ...) as its emoji. */
	public static CharSequence replaceEmoticons(String text) {
		if (text == null) {
			return "";
		}
		String result = text;
		for (int i = 0; i < EmoticonResources.emoticons.length; i++) {
			result = result.replace(EmoticonResources.emoticons[i], EmoticonResources.emoji[i]);
		}
		return result;
	}
}
