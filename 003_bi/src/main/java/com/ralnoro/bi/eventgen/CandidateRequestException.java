/*
 * Checked exception carrying only a message, for candidate request failures.
 */
package com.ralnoro.bi.eventgen;

public class CandidateRequestException extends Exception {
	public CandidateRequestException(String msg) {
		super(msg);
	}
}
