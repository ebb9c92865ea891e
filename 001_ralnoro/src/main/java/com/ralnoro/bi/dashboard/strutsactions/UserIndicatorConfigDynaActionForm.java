/*
 * Builds the per-user indicator configuration that the editor form carries, recomputed each time
 * Struts resets the form. A "restore" command replaces it with an empty config that holds the
 * requested number of blank ranges and stops there. Otherwise the user's stored config is loaded,
 * or the global one is taken into the user store, and its name, link template and ranges are
 * reconciled against the global config. The "ok" command keeps the alert list already on the form.
 * The main sort direction then comes from the request, or is derived from the range named by the
 * config's sort-by setting.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.indicator.GaugeView;
import com.ralnoro.bi.dashboard.indicator.IndicatorConfig;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.bi.dashboard.link.HyperlinkTemplate;
import com.ralnoro.bi.dashboard.range.DynamicGaugePreferences;
import com.ralnoro.bi.dashboard.range.Range;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;
import org.apache.struts.validator.DynaValidatorActionForm;

public class UserIndicatorConfigDynaActionForm extends DynaValidatorActionForm 
{
	/**
	 * Populates the form with the user's indicator config and main sort direction.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request)
	{
		Logger.debug(this, "UserIndicatorConfigDynaActionForm called");
		
		super.reset(mapping, request);
		
		try 
		{
			DashboardServices svcs = DashboardServices.getInstance();
			DashboardContext ctx = svcs.getDashboardContext(request);
			
			boolean isOK = false;
			String command = request.getParameter("command");
			if(command != null) 
			{
				if("restore".equals(command)) 
				{
					// "restore default settings" button pushed, reset to defaults and return
					String rangeNum = request.getParameter("rangeNum");
					// A missing or non-numeric rangeNum makes this throw, and the catch at the end
					// of the method then leaves the form without a restored config; for "3" the
					// loop builds three blank ranges, each with fresh gauge preferences.
					int rNum = Integer.valueOf(rangeNum).intValue();
					
					IndicatorConfig ic = new IndicatorConfig();

					ArrayList ranges = new ArrayList();
					for(int i=0; i < rNum; ++i) 
					{
						Range r = new Range();
						r.setDynamicGaugePreferences(new DynamicGaugePreferences());
						ranges.add(r);
					}

					ic.setRanges(ranges, ctx);
					ic.setHyperlinkTemplate(new HyperlinkTemplate());

					set("indicatorConfig",ic);
					set("mainSortDirection","");
					
					// Returning here keeps the stored user or global config from overwriting the
					// defaults just set.
					return;
				} 
				else if("ok".equals(command))
				{
					// isOK is only used further down, to carry the alert list already on the form
					// over to the loaded config.
					isOK = true;
				}
			}

			IndicatorManager indicatorMgr = IndicatorManager.getInstance();

			String id = request.getParameter("id");
			if(id == null) 
			{
				// When neither parameter is present, id stays null and is passed to
				// ObjectLocation.fromPath as it is.
				id = request.getParameter("INDICATOR_CONFIG_TO_EDIT");
			}

			IndicatorConfig indConf = null;

			Logger.debug(this, "UserIndicatorConfigDynaActionForm: id: " + id + ", store: " + "user");

			// Check to see if, for this user, we have a valid indicatorConfig
			// stored already.
			String restoreDefaults = request.getParameter("restoreDefaults");
			// Only the exact value "true" selects the restore-defaults path; any other value, or
			// none, loads the user's config.
			boolean isRestoreDefaults = ((restoreDefaults != null) && "true".equals(restoreDefaults));
			if(isRestoreDefaults) 
			{
				// Restoring defaults starts from the global config, moves it to the current user's
				// store and empties its alerts; the name, link and range reconciliation in the
				// else branch is skipped.
				indConf = indicatorMgr.getIndicator(ctx, ObjectLocation.fromPath(id));
				if(indConf != null) 
				{
					indConf.setStore(IndicatorConfig.STORE.USER);
					indConf.setStorePrincipal(ctx.getUserId());
					
					// clear the alert list
					indConf.setAlertConfigs(new ArrayList());
				} 
				else 
				{
					throw new IllegalStateException("Couldn't find indicatorConfig for id: " + id);
				}
			}
			else
			{
				indConf = indicatorMgr.getUserIndicator(ctx, ObjectLocation.fromPath(id));

				if(indConf != null) 
				{
					if(isOK) 
					{
						// Alerts edited on the form replace the stored ones; if the form holds no
						// config yet, the stored alerts stay.
						IndicatorConfig curIndConf = (IndicatorConfig)get("indicatorConfig");
						if(curIndConf != null) {
							indConf.setAlertConfigs(curIndConf.getAlertConfigs());
						}
					}
				} 
				else 
				{
					// Didn't locate an indicator config for this user.
					Logger.debug(this, "Calling getIndicatorConfigToSaveAs");
	
					// Fall back to the global indicatorConfig and use it
					// as an indicator config for this user.
					indConf = indicatorMgr.getIndicator(ctx, ObjectLocation.fromPath(id));
					if(indConf != null) 
					{
						// The owning user is not set here; the common code after both branches
						// sets the store principal.
						indConf.setStore(IndicatorConfig.STORE.USER);
						indConf.setAlertConfigs(new ArrayList());
						
					} 
					else 
					{
						throw new IllegalStateException("Couldn't find indicatorConfig for id: " + id);
					}
				}
	
				// Take the name and ranges from the global indicatorConfig.
				IndicatorConfig globalIndConf = indicatorMgr.getIndicator(ctx, ObjectLocation.fromPath(id));
				// A missing global config silently skips the reconciliation below, leaving the
				// user's name, link and ranges as stored.
				if(globalIndConf != null) 
				{
					indConf.setName(ctx.getLocale(), globalIndConf.getName(ctx.getLocale()));
					
					// If the user may edit the link target and has no link config
					// yet, start from a copy of the global link config.
					if((indConf.getHyperlinkTemplate() == null) && globalIndConf.getIndicatorDefinition().getUserCanEditLinkTarget()) 
					{
						HyperlinkTemplate ht = new HyperlinkTemplate();
						HyperlinkTemplate ght = globalIndConf.getHyperlinkTemplate();
						if(ght != null) 
						{
							ht.setLinkDisplayName(ght.getLinkDisplayName());
							ht.setLinkTarget(ght.getLinkTarget());
							ht.setLinkType(ght.getLinkType());
							ht.setUrlTemplate(ght.getUrlTemplate());
						}
						indConf.setHyperlinkTemplate(ht);
					}
	
					// Rebuild the user's ranges in the order of the global ranges,
					// taking range definition, targets and scope from the global ones.
					List ranges = indConf.getRanges(ctx);
					// Indexing the user's ranges by id lets the loop below walk the global ranges
					// in their order; if two user ranges share an id, the later one wins.
					HashMap uRangesMap = new HashMap();
					if(ranges != null) 
					{
						for(Iterator itor = ranges.iterator(); itor.hasNext(); ) 
						{
							Range r = (Range)itor.next();
							uRangesMap.put(r.getId(), r);
						}
					}
					
					ArrayList newRanges = new ArrayList();
					ranges = globalIndConf.getRanges(ctx);
					// Only ids present in the global config survive: with user ranges A, C and
					// global ranges A, B, the result is the user's A followed by a new B cloned
					// from the global B, and C is dropped.
					for(Iterator itor = ranges.iterator(); itor.hasNext(); ) 
					{
						Range r = (Range)itor.next();
						Range ur = (Range)uRangesMap.get(r.getId());
						
						if(ur == null) 
						{
							// Didn't find range for this user, must have been cleared out
							// or never set.  In either case, create a new range that
							// clones the global range.
							ur = new Range();
							ur.setId(r.getId());
							ur.setGaugeAppearanceDefLocation(r.getGaugeAppearanceDefLocation());
							
							DynamicGaugePreferences gDGP = r.getDynamicGaugePreferences();
							DynamicGaugePreferences uDGP = new DynamicGaugePreferences();
							if(gDGP != null) 
							{
								uDGP.setAutoColorGhosting(gDGP.getAutoColorGhosting());
								uDGP.setDisplayScale(gDGP.getDisplayScale());
								uDGP.setGhostBrightnessBy(gDGP.getGhostBrightnessBy());
								uDGP.setGhostSaturationBy(gDGP.getGhostSaturationBy());
								uDGP.setGlobalInactiveColor(gDGP.getGlobalInactiveColor());
								uDGP.setHeight(gDGP.getHeight());
								uDGP.setOrientation(gDGP.getOrientation());
								uDGP.setRangeFormat(gDGP.getRangeFormat());
								uDGP.setUseEnhancedAppearance(gDGP.getUseEnhancedAppearance());
								uDGP.setUseGADDefinedInactiveColors(gDGP.getUseGADDefinedInactiveColors());
								uDGP.setUseGlobalInactiveColor(gDGP.getUseGlobalInactiveColor());
	
								uDGP.setWidth(gDGP.getWidth());
							}
							ur.setDynamicGaugePreferences(uDGP);
						}
						else 
						{
							// A user range without gauge preferences gets empty ones, so later
							// code can rely on each range having preferences.
							if(ur.getDynamicGaugePreferences() == null) {
								ur.setDynamicGaugePreferences(new DynamicGaugePreferences());
							}
						}
						// Definition, targets and scope always come from the global range, even
						// for ranges the user already had, so the user keeps only appearance
						// choices.
						ur.setRangeDefinitionLocation(r.getRangeDefinitionLocation());
						ur.setTarget(r.getTarget());
						ur.setSecondaryTarget(r.getSecondaryTarget());
						ur.setScope(r.getScope());
	
						newRanges.add(ur);
					}
					
					indConf.setRanges(newRanges, ctx);				
				}
			}

			// Runs for both branches, so every config placed on the form belongs to the current
			// user's store.
			indConf.setStore(IndicatorConfig.STORE.USER);
			indConf.setStorePrincipal(ctx.getUserId());

			Logger.debug(this, "Setting indicatorConfig: " + indConf);

			set("indicatorConfig",indConf);
			
			String mainSortDirection = request.getParameter("mainSortDirection");
			// A sort direction sent with the request wins; only when it is absent is it derived
			// from the config.
			if(mainSortDirection == null) 
			{
				mainSortDirection = "";
				String sb = indConf.getSortByRange();
				// An empty value or "NONE" means no range is sorted, so the direction stays "".
				if((sb != null) && (sb.length() > 0) && (!"NONE".equals(sb))) 
				{
					List ranges = indConf.getRanges(ctx);
					if((ranges != null) && (ranges.size() > 0)) 
					{
						List gaugeViews = indConf.getIndicatorDefinition().getIndicatorViewDefinition().getGaugeViews();
						if((gaugeViews != null) && (gaugeViews.size() > 0)) 
						{
							// Gauge views and ranges are paired by position, so a range list
							// shorter than the gauge view list makes ranges.get throw, and the
							// exception is caught below.
							for(int i=0; i < gaugeViews.size(); ++i) 
							{
								GaugeView gaugeView = (GaugeView)gaugeViews.get(i);
								boolean isSortable = gaugeView.isSortable();
								Range rg = (Range)ranges.get(i);
								// With sortByRange "r2" and the second range having id "r2", the
								// second gauge view decides: if it is sortable, that range's
								// direction text is used; otherwise the direction stays "". The
								// loop stops at the first match either way.
								if(sb.equals(rg.getId())) 
								{
									if(isSortable) {
										mainSortDirection = rg.getSortDirection().getText();
										if(mainSortDirection == null) {
											mainSortDirection = "";
										}
									}
									break;
								}
							}
						}
					}
				}
			}
			set("mainSortDirection",mainSortDirection);
		}
		catch(Exception e) 
		{
			// Failures are logged, not rethrown, so the form keeps whatever was set before the
			// exception.
			Logger.log(this, e);
		}
	}
}
