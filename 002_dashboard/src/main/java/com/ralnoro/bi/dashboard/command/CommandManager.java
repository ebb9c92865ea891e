package com.ralnoro.bi.dashboard.command;

import com.ralnoro.bi.dashboard.context.DashboardContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;

/**
 * Use this class to manage command handlers and delegate commands to them
 */
public class CommandManager {
	/**
	 * Handler queues are keyed by command type. Each queue is ordered by ascending getPriority.
	 */
	private Map<String, Queue<CommandHandler>> handlerMap = Collections.synchronizedMap(new HashMap<String, Queue<CommandHandler>>());
	
	/**
	 * Used to register command handlers by command type
	 * @param commandType
	 * @param handler
	 */
	public void registerCommandHandler(String commandType, CommandHandler handler) {
		if ( (commandType == null) || (handler == null) ) {
			return;
		}
		
		Comparator<CommandHandler> comparator = new Comparator<CommandHandler>() {
			public int compare(CommandHandler o1, CommandHandler o2) {
				// Subtraction can overflow for priorities of very different sign and magnitude,
				// which would invert the order.
				return o1.getPriority() - o2.getPriority();
			}};
		
		Queue<CommandHandler> handlers;
		synchronized (handlerMap) {
			handlers = handlerMap.get(commandType);

			//	No handlers registered for type
			if (handlers==null) {
				// The initial capacity of 3 is only a size hint; the queue grows as needed.
				handlers = new PriorityQueue<CommandHandler>(3, comparator);
				handlerMap.put(commandType, handlers);
			}
		}

		synchronized (handlers) {
			//	Add to priority queue if not already present
			if ( ! handlers.contains(handler)) {
				handlers.add(handler);
			}
		}
	}
	
	/**
	 * Removes a command handler registered for the command type
	 * @param commandType
	 * @param handler
	 */
	public void unregisterCommandHandler(String commandType, CommandHandler handler) {
		if ( (commandType == null) || (handler == null) ) {
			return;
		}
		
		// Runs without the handlerMap lock, unlike registration.
		Queue<CommandHandler> handlers = handlerMap.get(commandType);
		if (handlers != null) {
			synchronized (handlers) {
				handlers.remove(handler);
			}
		}
	}
	
	/**
	 * Execute by delegation
	 * @param ctx - Dashboard context
	 * @param commandType
	 * @param commandName - free-form name
	 * @param parameter - command parameter
	 * @return null if ctx or commandType was null
	 */
	public Object executeCommand(DashboardContext ctx, String commandType, String commandName, Object parameter) throws CommandException {
		if ( (ctx == null) || (commandType == null) ) {
			return null;
		}

		Object result = null;
		boolean handlerFound = false;
		Queue<CommandHandler> handlers = handlerMap.get(commandType);

		if (handlers != null) {
			synchronized (handlers) {
				// Iterating a PriorityQueue does not follow priority order; only its head is
				// guaranteed to be the lowest priority.
				for (CommandHandler handler : handlers) {
					if (handler.handlesCommand(commandType, commandName)) {
						result = handler.executeCommand(ctx, commandType, commandName, parameter);
						handlerFound = true;
						// The first handler that accepts the command runs, and no other handler is
						// tried.
						break;
					}
				}
			}
		}

		// Throws CommandException even when handlers exist for the type but none accepts the name.
		if ( ! handlerFound) {
			throw new CommandException("No command handler found for command type '"+commandType+"' and name '"+commandName+"'");
		}

		return result;
	}
}
