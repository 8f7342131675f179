package com.elvalio.itelmobiledialer.signalling;

/**
 * What the operator's switch has enabled for this account. The switch sends the flags with its
 * answer to REGISTER (header "X-Features", e.g. "SMS=1;IM=1;IVR_EXTENSION=1200"); until then the
 * defaults below hold.
 */
public class StunInfo {
	public boolean SMS = true;
	public boolean TOPUP = true;
	public boolean VAS = false;
	public boolean RATE = true;
	public boolean IM = true;
	public boolean AUTO_PROVISION = false;
	public boolean CALLTHROUGH = false;
	public String IVR_EXTENSION = "";
	/** 1 = call-through needs the PIN, 2 = the PIN and the password. */
	public int DID_AUTHENTICATION_TYPE = 0;

	/**
	 * Applies "NAME=value" pairs separated by ";". Unknown names and bad numbers are skipped.
	 */
	void apply(String features) {
		for (String pair : features.split(";")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String name = pair.substring(0, eq).trim();
			String value = pair.substring(eq + 1).trim();
			boolean on = value.equals("1") || value.equalsIgnoreCase("true");
			if (name.equals("SMS")) {
				SMS = on;
			} else if (name.equals("TOPUP")) {
				TOPUP = on;
			} else if (name.equals("VAS")) {
				VAS = on;
			} else if (name.equals("RATE")) {
				RATE = on;
			} else if (name.equals("IM")) {
				IM = on;
			} else if (name.equals("AUTO_PROVISION")) {
				AUTO_PROVISION = on;
			} else if (name.equals("CALLTHROUGH")) {
				CALLTHROUGH = on;
			} else if (name.equals("IVR_EXTENSION")) {
				IVR_EXTENSION = value;
			} else if (name.equals("DID_AUTHENTICATION_TYPE")) {
				try {
					DID_AUTHENTICATION_TYPE = Integer.parseInt(value);
				} catch (NumberFormatException e) {
					// keeps the previous type
				}
			}
		}
	}
}
