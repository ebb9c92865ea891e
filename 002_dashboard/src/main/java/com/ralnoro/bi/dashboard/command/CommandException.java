package com.ralnoro.bi.dashboard.command;

/**
 * Thrown when a command cannot be executed, for example when no handler accepts it.
 */
public class CommandException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Takes a message only; no cause is carried.
	 */
	public CommandException(String message) {
		super(message);
	}
}
