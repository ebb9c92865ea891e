package com.ralnoro.bi.dashboard.command;

import com.ralnoro.bi.dashboard.context.DashboardContext;

/**
 * A handler that the CommandManager delegates commands to. Handlers are registered by command
 * type; the first one that accepts a command executes it.
 */
public interface CommandHandler {

	/**
	 * Executes the command.
	 * @param ctx - Dashboard context
	 * @param commandType
	 * @param commandName - free-form name
	 * @param parameter - command parameter
	 * @return the result of the command
	 */
	public Object executeCommand(DashboardContext ctx, String commandType, String commandName, Object parameter);

	/**
	 * @param commandType
	 * @param commandName
	 * @return true if this handler executes the named command of the type
	 */
	public boolean handlesCommand(String commandType, String commandName);

	/**
	 * @return the priority; handlers of a type are ordered by ascending priority
	 */
	public int getPriority();
}
