/*
 * Receives the result of a ping from an IPicoPingable.
 */
package com.lorlato.android.network;

public interface IPicoPinger {
	void onPingFail(IPicoPingable sender);
	void onPingSuccess(IPicoPingable sender);
}
