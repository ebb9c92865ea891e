/*
 * Binds one data provider to one command type so commands can be routed to it. The constructor
 * asks the provider once for the names it supports under that type. handlesCommand matches the
 * type exactly and then checks that list, while executeCommand and getPriority delegate to the
 * provider, with getPriority giving 0 when the provider or type is null.
 */
package com.ralnoro.bi.dashboard.provider;

import com.ralnoro.bi.dashboard.command.CommandHandler;
import com.ralnoro.bi.dashboard.context.DashboardContext;

import java.util.Arrays;
import java.util.List;

/**
 * A command handler that executes commands using a data provider.
 *
 */
public class ProviderCommandHandler implements CommandHandler
{
	private String commandType;
	private ModelProvider provider;
	private List<String> supportedCommandNames=null;

	/**
	 * Constructor.
	 */
	public ProviderCommandHandler(ModelProvider provider,String commandType)
	{
		this.provider=provider;
		this.commandType=commandType;
		if(provider!=null && commandType!=null)
		{
			supportedCommandNames=Arrays.asList(provider.getSupportedCommandNames(commandType));
		}
	}

	/**
	 * @see com.ralnoro.bi.dashboard.command.CommandHandler#executeCommand
	 *      (com.ralnoro.bi.dashboard.context.DashboardContext,String,String,Object)
	 */
	public Object executeCommand(DashboardContext ctx,String commandType,String commandName,Object parameter)
	{
		// The provider receives the type passed in here, not the bound one; a null context, type
		// or name yields null without calling it.
		if(ctx!=null && commandType!=null && commandName!=null)
			return provider.executeCommand(ctx,commandType,commandName,parameter);
		else
			return null;
	}

	/**
	 * @see com.ralnoro.bi.dashboard.command.CommandHandler#handlesCommand(String,String)
	 */
	public boolean handlesCommand(String commandType,String commandName)
	{
		if(commandType!=null && commandType.equals(this.commandType))
		{

			// A null list, left when the provider or type was null at construction, accepts every
			// command name of the matching type.
			if(supportedCommandNames==null)
				return true;
			else
				return supportedCommandNames.contains(commandName);
		}
		else
		return false;
	}

	/**
	 * @see com.ralnoro.bi.dashboard.command.CommandHandler#getPriority()
	 */
	public int getPriority()
	{
		if(provider!=null && commandType!=null)
		{
			return provider.getCommandPriority(commandType);
		}
		else
			return 0;
	}
}
