package com.lorlato.android.utils;

/**
 * Action name constants. Some names differ from their values: ACTION_EXTERNAL_WEBVIEW is
 * "external" and ACTION_EMAIL is "mailto".
 */
public interface PCURLSchemeManager$CommonActions {
	String ACTION_CONTENT = "content";
	String ACTION_CONTENT_GROUP = "content-group";
	String ACTION_CURRENCY = "currency";
	String ACTION_EMAIL = "mailto";
	String ACTION_EXTERNAL_WEBVIEW = "external";
	String ACTION_FAVED_STICKERS = "faved-stickers";
	String ACTION_FEATURED_STICKER_PACKS = "featured-stickerpacks";
	String ACTION_FEATURED_STICKERS = "featured-stickers";
	String ACTION_INTERNAL_WEBVIEW = "webview";
	String ACTION_MOST_PURCHASED = "most-purchased";
	String ACTION_MOST_PURCHASED_PACKS = "most-purchased-packs";
	String ACTION_NEWEST_STICKER_PACKS = "newest-stickerpacks";
	String ACTION_NEWEST_STICKERS = "newest-stickers";
	String ACTION_POPULAR_STICKER_PACKS = "popular-stickerpacks";
	String ACTION_POPULAR_STICKERS = "popular-stickers";
	String ACTION_RECENT_STICKERS = "recent-stickers";
	String ACTION_SEARCH = "search";
}
