/*
 * Reads, saves and deletes PromptContent objects in a LocalStore that is injected through
 * setPromptContentsStore and prepared by init, which must run first. Every store call uses the
 * inherited service's unrestricted dashboard context, not the caller's. Reads swallow failures and
 * return null, while saves and deletes turn them into PromptSaveException. getInstance fetches the
 * instance registered as the Spring bean "promptManager".
 */
package com.ralnoro.bi.dashboard.prompt;

import com.ralnoro.bi.dashboard.common.AbstractDashboardFrameworkManager;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.SpringApplicationContext;
import com.ralnoro.bi.dashboard.context.ContextCreationException;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.persistence.LocalStore;
import com.ralnoro.bi.dashboard.persistence.LocalStoreException;

public class PromptManager  extends AbstractDashboardFrameworkManager {
	private static Logger logger = Logger.getLogger(PromptManager.class);
	
	private LocalStore promptContents = null;
		
	public PromptManager() {
	}
	
	public void setPromptContentsStore(LocalStore store) {
		this.promptContents = store;
	}
	
	public LocalStore getPromptContentsStore(){
		return this.promptContents;
	}
	
	public void init() throws Exception{
		logger.info("Initializing prompts manager.");
		// The store is told its object class before its own init runs.
		promptContents.setObjectClass(PromptContent.class);
		promptContents.init();
		logger.info("Prompt manager has been initialized.");
	}
		
	public PromptContent getPromptContent(ObjectLocation location){
		PromptContent content = null;
		try
		{
			// Any store or context failure is logged as a warning and leaves content null, so
			// callers must handle a null result.
			content = (PromptContent) promptContents.getObject(dashboardSvc.getUnrestrictedDashboardContext(),location,true);
		}
		catch(LocalStoreException soe)
		{
			logger.warn("Failed to read prompt content at location: "+location.getPath(),soe);
		}
		catch(ContextCreationException e)
		{
			logger.warn("Failed to obtain admin user context to read prompt content at location: "+location.getPath(),e);
		}
		return content;
	}
	
	public PromptContent savePromptContent(PromptContent prompt, ObjectLocation location) throws PromptSaveException{
		if(prompt==null){
			throw new PromptSaveException("Can't save null PromptContent");
		}
		
		PromptContent savedPrompt = null;
		try
		{
			DashboardContext ctx = dashboardSvc.getUnrestrictedDashboardContext();
			// A null or null-valued location saves without a path and leaves placement to the
			// store; otherwise the object is saved at that path.
			if(location == null || location.isNull()){
				savedPrompt = (PromptContent)promptContents.saveObject(ctx, prompt);
			}else{
				savedPrompt = (PromptContent)promptContents.saveObject(ctx, prompt, location.getPath());
			}
		}
		catch(LocalStoreException e)
		{
			throw new PromptSaveException("PromptSaveException: "+e.getMessage(),e);
		}
		catch(ContextCreationException e)
		{
			// The message shows "<new>" when there is no location or path to report.
			throw new PromptSaveException("Failed to obtain admin user context to save prompt content at location: "+(location == null || location.getPath()==null?"<new>":location.getPath()),e);
		}	
		
		return savedPrompt;		
	}
	
	public void deletePromptContent(PromptContent prompt) throws PromptSaveException{
		try
		{
			if(prompt == null){
				throw new PromptSaveException("Can't delete null PromptContent");
			}
			
			DashboardContext ctx = null;
			try
			{
				ctx = dashboardSvc.getUnrestrictedDashboardContext();
			}
			catch(ContextCreationException e)
			{
				throw new PromptSaveException("Failed to obtain admin user context to delete prompt content at location: "+prompt.getLocationPath(),e);
			}		
			promptContents.deleteObject(ctx, prompt);
		}
		catch(Exception e)
		{
			// Every failure, including the PromptSaveExceptions raised above, is wrapped again
			// here with this prefix; only the original message is kept, not its cause.
			throw new PromptSaveException("Can't delete PromptContent: "+e.getMessage());
		}		
	}

	public static synchronized PromptManager getInstance()
	{
		return (PromptManager) SpringApplicationContext.getBean("promptManager");
	}
}
