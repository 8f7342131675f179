/*
 * Something that can be pinged and reports its connection state.
 */
package com.lorlato.android.network;

public interface IPicoPingable {
	boolean connected();
	boolean pinging();
	void ping(IPicoPinger receiver);
}
