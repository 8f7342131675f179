package com.elvalio.itelmobiledialer.util;

/**
 * The emoticon codes the chat's emoticon pad offers, with the emoji each one shows as
 * (StringUtils.replaceEmoticons).
 */
public class EmoticonResources {
	public static final String[] emoticons = { ":)", ":(", ";)", ":D", ":P", ":O", ":*", "<3", ":'(", "B)", ":|", ":@" };

	static final String[] emoji = { "\uD83D\uDE42", "\uD83D\uDE1E", "\uD83D\uDE09", "\uD83D\uDE03", "\uD83D\uDE1B", "\uD83D\uDE2E",
			"\uD83D\uDE18", "\u2764\uFE0F", "\uD83D\uDE22", "\uD83D\uDE0E", "\uD83D\uDE10", "\uD83D\uDE20" };
}
