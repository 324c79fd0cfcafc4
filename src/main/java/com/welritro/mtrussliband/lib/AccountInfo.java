/*
 * Immutable holder of the account status number that an ACC answer line sets; a non-numeric status
 * reads as 0.
 */
package com.welritro.mtrussliband.lib;

/** The Class AccountInfo: the user's account as the server tells it. */
public class AccountInfo {

	private final int status;

	public AccountInfo(int nStatus) {
		this.status = nStatus;
	}

	public int getStatus() {
		return this.status;
	}
}
