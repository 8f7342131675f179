/*
 * Jackson-mapped wrapper whose one field takes the response's "results" array as content groups;
 * other keys are ignored.
 */
package com.lorlato.android.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties (ignoreUnknown = true)
@SuppressWarnings("unused")
public class PCRedeemableContentGroupResult {

	private List<PCContentGroup> results;

	public List<PCContentGroup> getResults() {
		return results;
	}

	public void setResults(List<PCContentGroup> results) {
		this.results = results;
	}

}
