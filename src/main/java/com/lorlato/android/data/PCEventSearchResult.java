/*
 * Jackson-mapped holder for a list of event banners plus a scope string. SCOPE_ALL and SCOPE_STORE
 * are the values offered for scope, but nothing here checks that scope holds one of them.
 */
package com.lorlato.android.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties (ignoreUnknown = true)
@SuppressWarnings("unused")
public class PCEventSearchResult {

	public static final String SCOPE_ALL = "PCEventSearchResult.SCOPE_ALL";
	public static final String SCOPE_STORE = "PCEventSearchResult.SCOPE_STORE";

	private String scope;
	private List<PCEventBannerInfo> events;

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public List<PCEventBannerInfo> getEvents() {
		return events;
	}

	public void setEvents(List<PCEventBannerInfo> events) {
		this.events = events;
	}

}
