/*
 * Serves contributor definitions kept in a LocalStore, filtered to one application, and passes
 * plugin URLs that do not parse as URLs to the CommonManager to build dashboard URLs. The store
 * and common manager come in through setters. init must run after setContributorsStore, since it
 * sets the store's object class and initializes it. Until init finishes, getContributors returns
 * null.
 */
package com.ralnoro.bi.dashboard.contribution;

import com.ralnoro.bi.dashboard.common.AbstractDashboardFrameworkManager;
import com.ralnoro.bi.dashboard.common.CommonManager;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.persistence.LocalStore;
import com.ralnoro.bi.dashboard.persistence.LocalStoreException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

public class ContributionManager extends AbstractDashboardFrameworkManager {
	private static Logger logger = Logger.getLogger(ContributionManager.class);
	private CommonManager commonManager;
	private LocalStore contributors;
	/**
	 * Set only after the store initializes without throwing, so a failed init keeps
	 * getContributors returning null.
	 */
	private boolean isInit = false;
	
	public ContributionManager() {
	}
	
	public void init() throws Exception {
		logger.info("Initializing contribution manager.");
		contributors.setObjectClass(ContributorDefinition.class);
		contributors.init();
		logger.info("Contribution manager has been initialized.");
		isInit = true;
	}

	/**
	 * Specifies which object store will contain the contributor definitions.
	 */
	public void setContributorsStore(LocalStore store) {
		this.contributors = store;
	}

	public void setCommonManager(CommonManager value) {
		commonManager = value;
	}

	//This returns ContributorDefinitions relevant to this application. A contributor is relevant if its application attribute equals the application passed in.
	public List<ContributorDefinition> getContributors(DashboardContext ctx, String application) {
		if(ctx == null || application == null || !isInit){
			return (null);
		}

		try {
			List<ContributorDefinition> list  = (List<ContributorDefinition>)(List<?>)contributors.getObjects(ctx, false);
			Iterator<ContributorDefinition> iterator = list.iterator();
			while(iterator.hasNext()) {
				ContributorDefinition def = iterator.next();
				String currentApp = def.getApplication();
				// A definition with a null or empty application is kept for every application, not
				// only for exact matches.
				if(currentApp == null || currentApp.length() <= 0 || currentApp.equals(application)) {
					String urlStr = def.getPluginUrl();
					if(urlStr != null && urlStr.length() > 0) {
						try {
							// A string that parses as an absolute URL is kept; any other, such as
							// a relative path, goes to generateDashboardUrl.
							new URL(urlStr);
						}
						catch(MalformedURLException e) {
							urlStr = commonManager.generateDashboardUrl(ctx, urlStr);
						}
	
						def.setPluginUrl(urlStr);
					}
				}
				else {
					// Removal goes through the iterator so the loop can drop entries from the
					// returned list while walking it.
					iterator.remove();
				}
			}
			return list;
		} catch (LocalStoreException e) {
			logger.error("Exception occurred in getContributors.", e);
			return (null);
		}
	}

}
