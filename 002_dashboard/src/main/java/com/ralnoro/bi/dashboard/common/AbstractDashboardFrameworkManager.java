package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.config.AppConfig;
import com.ralnoro.bi.dashboard.context.DashboardServices;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Base class for dashboard framework managers, holding the application
 * configuration and dashboard services.
 */
public class AbstractDashboardFrameworkManager 
{	
	protected AppConfig appConfig;
	protected DashboardServices dashboardSvc;
	
	public AbstractDashboardFrameworkManager() {}

	/**
	 * Sets the AppConfig instance.
	 * 
	 * @param config An instance of the AppConfig, which contains application
	 * configuration information.
	 */
	public void setAppConfig(AppConfig config) {
		this.appConfig = config;
	}
	
	public void setDashboardServices( DashboardServices dashboardSvc )
	{
		this.dashboardSvc = dashboardSvc;
	}
	
	/**
	 * Throws on the first other entity whose name matches ignoring case. An entity with the same
	 * id is the entity itself and never counts. Entries, or an entity, lacking an id or name are
	 * skipped, so an empty or all-null list never throws.
	 */
	protected void checkForDuplicateName(List<? extends DashboardFrameworkEntity> objects, DashboardFrameworkEntity entity, Locale locale) throws DuplicateNameException {
		Iterator<? extends DashboardFrameworkEntity> iterator = objects.iterator();
		DashboardFrameworkEntity o; 
		while(iterator.hasNext()) {
			o = iterator.next();
			if (o!= null && entity != null && entity.getId() != null && o.getId() != null && o.getName() != null)
			{
				// The candidate is compared by its locale-specific name, while the exception
				// message reports the default name.
				if (!o.getId().equals(entity.getId()) && o.getName().equalsIgnoreCase(entity.getName(locale)))
				{
					throw new DuplicateNameException("Duplicate name found: " + entity.getName());
				}
			}
		}		
	}
}
