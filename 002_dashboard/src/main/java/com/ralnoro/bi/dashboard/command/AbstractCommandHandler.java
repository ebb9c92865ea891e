package com.ralnoro.bi.dashboard.command;

import com.ralnoro.bi.dashboard.context.DashboardContext;

/**
 * Base for command handlers. Gives every handler priority 0 unless a subclass overrides
 * getPriority.
 */
abstract public class AbstractCommandHandler implements CommandHandler {
	/**
	 * Return 0 by default.  Override for your
	 * own priority settings.
	 */
	public int getPriority() {
		// CommandManager sorts handlers in ascending priority order, so a lower number is a higher
		// rank.
		return  0;
	}
	
	/**
	 * Execute command -- override in your own implementation
	 */
	public abstract Object executeCommand(DashboardContext ctx, String commandType, String commandName, Object parameter);

	/**
	 * Returns whether this handler handles the given command.
	 */
	public abstract boolean handlesCommand(String commandType, String commandName);
}
