/*
 * A store category read from JSON: id and tag_id are separate numbers, both of which can be set,
 * while name has only a getter; unknown JSON keys are ignored.
 */
package com.lorlato.android.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A category: "tag_id" is the number used in category URLs.
 */
@JsonIgnoreProperties (ignoreUnknown = true)
@SuppressWarnings("unused")
public class PCContentTag {

	private int id;
	private int tag_id;
	private String name;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }

	public int getTag_id() { return tag_id; }
	public void setTag_id(int tag_id) { this.tag_id = tag_id; }

	public String getName() { return name; }
}
