package com.elvalio.itelmobiledialer.databaseentry;

/**
 * One phone number of a contact: the number, its label (Home, Mobile, ...) and whether it belongs
 * to an app user (subscribed), which allows chats.
 */
public class ContactEntry {
	public String number;
	public String label;
	public boolean subscribed;

	public ContactEntry(String number, String label, boolean subscribed) {
		this.number = number;
		this.label = label;
		this.subscribed = subscribed;
	}
}
