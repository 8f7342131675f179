package com.elvalio.itelmobiledialer.util;

/**
 * One data row of a contact as the contacts app hands it over: the contact's name, the number,
 * the row's MIME type and its two display texts.
 */
public class ContactData {
	public String name;
	public String number;
	public String mimeType;
	public String summary;
	public String details;
}
