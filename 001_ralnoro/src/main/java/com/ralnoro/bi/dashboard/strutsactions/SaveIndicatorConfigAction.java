/*
 * Handles the submit of the indicator configuration editor as a Struts action. It reads the
 * "command" request parameter and then does one of three things: leaves the editor, redirects to
 * the model or range editor with the current object paths in the query string, or shows the editor
 * again. Only "ok" validates and saves; it names the indicator, normalizes each range, collects
 * errors, then persists the definition and config through IndicatorManager. The form's
 * IndicatorConfig and its IndicatorDefinition are changed in place at each step, so an "edit"
 * forward shows the edited state. The editor's session entries are removed only on cancel or a
 * successful ok when no navigation source matches.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.DuplicateNameException;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.indicator.GroupByConfig;
import com.ralnoro.bi.dashboard.indicator.IndicatorConfig;
import com.ralnoro.bi.dashboard.indicator.IndicatorDefinition;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.bi.dashboard.indicator.IndicatorViewDefinition;
import com.ralnoro.bi.dashboard.indicator.InfoGraphConfig;
import com.ralnoro.bi.dashboard.pdv.PdvHandlerConfig;
import com.ralnoro.bi.dashboard.pdv.PdvManager;
import com.ralnoro.bi.dashboard.range.DynamicGaugePreferences;
import com.ralnoro.bi.dashboard.range.GaugeAppearanceDef;
import com.ralnoro.bi.dashboard.range.Range;
import com.ralnoro.bi.dashboard.range.RangeManager;
import com.ralnoro.framework.webapp.helpers.StrutsHelper;
import com.ralnoro.framework.webapp.helpers.VisualsHelper;
import com.ralnoro.framework.webapp.util.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class SaveIndicatorConfigAction extends Action {
	/**
	 * Picks a forward from the command; every path that doesn't leave the editor or redirect ends
	 * at the "edit" forward, and exceptions from parsing or from the manager calls outside the
	 * save try block propagate to Struts.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm baseForm,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		DashboardServices svcs = DashboardServices.getInstance();
		DashboardContext ctx = svcs.getDashboardContext(request);
		// The context is exposed as a request attribute so the page reached by any forward below
		// can use it.
		request.setAttribute("DASHBOARD_CONTEXT", ctx);

		IndicatorManager indicatorMgr = IndicatorManager.getInstance();

		// get expected request params
		String command = request.getParameter("command"); // null if 'Cancel'
		// button clicked
		if (command == null || command.length() == 0)
			command = "cancel";

		// The form's indicatorConfig property is the object being edited; the definition is taken
		// from it once, and every later change goes to these same instances.
		DynaActionForm indicatorForm = (DynaActionForm) baseForm;
		IndicatorConfig indicatorConfig = (IndicatorConfig) indicatorForm
				.get("indicatorConfig");
		IndicatorDefinition indicatorDef = indicatorConfig
				.getIndicatorDefinition();

		Locale locale = ctx.getLocale();

		// set name in case of new indicator
		String name = request.getParameter("indicatorConfigname");
		// The name is stored before any branching, so even cancel and the navigation commands
		// record the typed name; a missing parameter is passed on as null.
		indicatorConfig.setName(locale, name);

		// The session's NAV_SOURCE decides where cancel and a successful ok go: "tomodels",
		// "todashboards" and "toranges" map to forwards of the same name, and any other value
		// falls through to the indicators page.
		String navSource = (String) request.getSession().getAttribute(
				"NAV_SOURCE");
		if ("cancel".equals(command)) {
			if (navSource != null && navSource.equals("tomodels")) {
				// These three early returns skip clearSession, so the editor's session entries
				// stay in place.
				return mapping.findForward("tomodels");		
			}
			if (navSource != null && navSource.equals("todashboards")) {
				return mapping.findForward("todashboards");			
			}
			if (navSource != null && navSource.equals("toranges")) {
				return mapping.findForward("toranges");			
			}
			
			// The indicator's definition path is handed to the next page as a request attribute
			// before the session entries are removed.
			request.setAttribute("CM_DAVID", indicatorConfig.getIndicatorDefinitionLocation() != null ? indicatorConfig.getIndicatorDefinitionLocation().getPath() : null);
			clearSession(request.getSession());
			return StrutsHelper.forward(mapping, "indicators.cancel");
		}
		
		//persist email templates
		persistEmailTemplates(indicatorDef, request);
		
		// check if user wants to launch model editor
		if ("editmodel".equals(command)) {
			// The forward path is followed by "&", so its configured path must already hold a
			// query string; when the model location is absent, string concatenation puts the
			// literal text "null" into ID.
			String path = mapping.findForward("editmodel").getPath() + "&"
			+ "NAV_SOURCE" + "="
			+ "NAV_SOURCE_IND_CONFIG" + "&" 
			+ "ID" + "="
			+ (indicatorDef.getIndicatorModelConfigLocation() != null ? indicatorDef.getIndicatorModelConfigLocation().getPath() : null) + "&"
			+ DashboardUtil.makeSessionParamString(ctx);
			return new ActionForward(path);	
		}
		if ("newmodel".equals(command)) {
			// Same as the edit-model redirect but without an ID, since a new model has none yet.
			String path = mapping.findForward("newmodel").getPath() + "&"
			+ "NAV_SOURCE" + "="
			+ "NAV_SOURCE_IND_CONFIG" + "&" 
			+ DashboardUtil.makeSessionParamString(ctx);			
			return new ActionForward(path);
		}
				
		// check if user wants to launch range editor
		if ("editrange".equals(command)) {
			String sRangeIdx = request.getParameter("EDITOR_RANGE_INDEX");
			// Integer.parseInt throws NumberFormatException for a missing or non-numeric index,
			// and it escapes execute uncaught.
			int iRangeIdx = Integer.parseInt(sRangeIdx);
			String rangeId = (indicatorConfig.getRange(iRangeIdx, ctx).getRangeDefinitionLocation() != null ? indicatorConfig.getRange(iRangeIdx, ctx).getRangeDefinitionLocation().getPath() : null);

			// Unlike the model redirects this appends "?", so the range forward's path is expected
			// to carry no query string; EDITOR_RANGE repeats the raw parameter text rather than
			// the parsed int.
			String path = mapping.findForward("editrange").getPath() + "?"
					+ "INDICATOR_CONFIG_TO_EDIT" + "="
					+ indicatorConfig.getLocationPath() + "&" 
					+ "EDITOR_RANGE" + "="
					+ request.getParameter("EDITOR_RANGE_INDEX") + "&"
					+ "EDITOR_RANGE_ID" + "="
					+ rangeId
					+ "&method=editPrepare"
					+ "&source=" + "indicatorConfigEditor" + "&"
					+ DashboardUtil.makeSessionParamString(ctx);
			return new ActionForward(path);
		}
		if ("newrange".equals(command)) {
			// Creating a range sends no EDITOR_RANGE_ID, and the index parameter is not parsed, so
			// any text is passed through unchecked.
			String path = mapping.findForward("newrange").getPath() + "?"
					+ "INDICATOR_CONFIG_TO_EDIT" + "="
					+ indicatorConfig.getLocationPath() + "&"
					+ "EDITOR_RANGE" + "="
					+ request.getParameter("EDITOR_RANGE_INDEX")
					+ "&method=createPrepare" + "&source="
					+ "indicatorConfigEditor" + "&"
					+ DashboardUtil.makeSessionParamString(ctx);
			return new ActionForward(path);
		}

		// Display and graph type changes only redisplay the editor so it renders with the new
		// selection already held in the form.
		if ("changeDisplayType".equals(command)) {
			return StrutsHelper.forward(mapping, "edit");
		}

		if ("changeGraphType".equals(command)) {
			return StrutsHelper.forward(mapping, "edit");

		}

		// must be ok ... or maybe apply
		boolean isNewIndicator = false;
		boolean isTabIndicator = false;
		boolean isTabLinks = false;
		boolean isTabSortFormat = false;
		boolean isTabConfigure = false;

		// Only "ok" saves; "apply" and any unrecognized command end at the edit forward below.
		boolean isOK = false;
		boolean isApply = false;
		if ("ok".equals(command)) {
			isOK = true;
		} else if ("apply".equals(command)) {
			isApply = true;
		}

		// A missing indDefId goes to the error page before any validation or save; the "__isNew__"
		// marker is matched case-insensitively.
		String id = request.getParameter("indDefId");
		if (id == null)
			return mapping.findForward("EDITOR_ERROR_PAGE");
		if ("__isNew__".equalsIgnoreCase(id))
			isNewIndicator = true;

		// The selected tab is read only for apply.
		if (isApply) {
			String ctab = request.getParameter("selected_tab_page");
			if (ctab != null) {
				if ("indicator".equalsIgnoreCase(ctab))
					isTabIndicator = true;
				else if ("links".equalsIgnoreCase(ctab))
					isTabLinks = true;
				else if ("sortformat".equalsIgnoreCase(ctab))
					isTabSortFormat = true;
				else if ("configure".equalsIgnoreCase(ctab))
					isTabConfigure = true;
			}
		}

		if (isOK) {
			name = indicatorConfig.getName(locale);
			// A null definition id means a new definition: the manager derives a new id from the
			// name, and both objects plus the definition location take that same id.
			if (indicatorDef.getId() == null) {
				indicatorConfig.setName(locale, name);
				String newId = indicatorMgr.getNewIdForIndicatorDef(name);
				indicatorDef.setId(newId);
				indicatorDef.setName(locale, name);
				indicatorConfig.setId(newId);
				indicatorConfig.setIndicatorDefinitionLocation(ObjectLocation.fromPath(newId));
			} else {
				indicatorConfig.setName(locale, name);
				indicatorDef.setName(locale, name);
			}

			String viewDefId = (indicatorDef.getIndicatorViewDefinitionLocation() != null ? indicatorDef.getIndicatorViewDefinitionLocation().getPath() : null);

			// A view definition location path of "NONE" means no display was chosen; the error is
			// reported before any range is changed or anything is saved.
			if ("NONE".equals(viewDefId)) {
				Messages messages = VisualsHelper.getMessages(request);
				messages.addError(RB.getString("error.nodisplay.txt", locale));
				VisualsHelper.saveMessages(request, messages);
				return StrutsHelper.forward(mapping, "edit");
			}

			// normalize gauge preferences, sort direction and secondary target of each range
			RangeManager rm = RangeManager.getInstance();
			String sortBy = indicatorConfig.getSortByRange();
			List ranges = indicatorConfig.getRanges(ctx);
			if (ranges != null) {
				for (int i = 0; i < ranges.size(); i++) {
					Range rg = (Range) ranges.get(i);
					
					// A gauge's dynamic preferences are dropped when its appearance definition
					// can't be found or its type code is not "DYNAMIC" (case-insensitive).
					String gaugeDefId =(rg.getGaugeAppearanceDefLocation() != null ? rg.getGaugeAppearanceDefLocation().getPath() : null);
					if (gaugeDefId != null){
						GaugeAppearanceDef gad = rm.getGaugeDef(ctx, ObjectLocation.fromPath(gaugeDefId));
						if (gad == null){
							rg.setDynamicGaugePreferences(null);
						} else if (!"DYNAMIC".equalsIgnoreCase(gad.getTypeCode()) ){
							rg.setDynamicGaugePreferences(null);
						} else if (!gad.getSupportsIntervalDisplay()){
							// Dynamic gauges that cannot show intervals keep their preferences but
							// have scale display forced off; a range without preferences has no
							// scale to turn off.
							DynamicGaugePreferences dgp = rg.getDynamicGaugePreferences();
							if (dgp != null) {
								dgp.setDisplayScale(Boolean.FALSE);
							}
						}
					}					
				
					// With no sort range or "NONE", every range loses its direction; otherwise
					// only the range whose id equals sortBy takes mainSortDirection from the form,
					// and the others keep theirs.
					if (sortBy == null) {
						rg.setSortDirection(null);
					} else if ("NONE".equals(sortBy)) {
						rg.setSortDirection(null);
					} else if (sortBy.equals(rg.getId())) {
						rg
								.setSortDirection(Range.SORT_DIRECTION.getEnum((String) indicatorForm
										.get("mainSortDirection")));
					}
					
					if ( rg.getSecondaryTarget() != null){		
						// A "NONE" secondary target is stored as an empty string.
						if ("NONE".equals( rg.getSecondaryTarget())){
							rg.setSecondaryTarget(""); 
						}
					}
				}				
			}		  			

			// Validation may return null for no errors; the checks below create the list only when
			// they add something, so a non-null list, even an empty one, sends the user back to
			// the editor.
			List errMsgs = indicatorMgr.validateIndicatorConfig(
					indicatorConfig, ctx);

			// validate the info graph dimensions
			if (indicatorDef != null) {
				IndicatorViewDefinition viewDef = indicatorDef
						.getIndicatorViewDefinition();
				if (viewDef != null) {

					// list of info graphs for this viewDef
					List infoGraphs = viewDef.getInfoGraphConfigs();
					if (infoGraphs != null && infoGraphs.size() != 0) {
						Iterator itor = infoGraphs.iterator();
						try {
							while (itor.hasNext()) {
								InfoGraphConfig infoGraphConfig = (InfoGraphConfig) itor
										.next();
								String iGCId = infoGraphConfig.getId();
								InfoGraphConfig indDefIGC = indicatorDef
										.getInfoGraphConfig(iGCId);

								Integer width;
								Integer height;
								String graphTypeId;
								if (indDefIGC != null) {
									width = indDefIGC.getWidth();
									height = indDefIGC.getHeight();
									graphTypeId = (indDefIGC.getPdvHandlerConfigLocation() != null ? indDefIGC.getPdvHandlerConfigLocation().getPath() : null);
									// check that the row and col group-bys
									// are not the same column
									if (infoGraphConfig.getAppendPdvParams()) {
										GroupByConfig rowGroupBy = indDefIGC
												.getGroupByConfig("ROW_GROUP_BY");
										GroupByConfig colGroupBy = indDefIGC
												.getGroupByConfig("COLUMN_GROUP_BY");
										if (rowGroupBy != null
												&& colGroupBy != null) {
											String rowGrp = rowGroupBy
													.getGroupByProperty();
											String colGrp = colGroupBy
													.getGroupByProperty();
											// The literal string "null" counts as no group-by, so
											// two unset group-bys are not reported as equal.
											if ("null".equals(rowGrp)) {
												rowGrp = null;
											}
											if ("null".equals(colGrp)) {
												colGrp = null;
											}
											if (rowGrp != null
													&& colGrp != null
													&& rowGrp.equals(colGrp)) {
												// error - the row and column group
												// bys can't be the same
												if (errMsgs == null) {
													errMsgs = new ArrayList();
												}
												errMsgs
														.add(DashboardUtil
																.getLocalizedString(
																		"same.rowcol.group.error.txt",
																		locale));
											}
										}
									} else { // must be an external url ... so
										// url must be set
										String url = indDefIGC.getUrl();

										String outType = indDefIGC
												.getOutputType() != null ? indDefIGC.getOutputType().getText() : null;

										// An external URL is required only for the HTML and IMAGE
										// output types; for example, an empty URL with HTML output
										// adds the URL error, while any other output type passes.
										if ((url == null || url.length() == 0)
												&& (outType != null && ("INFO_GRAPH_OUTPUT_TYPE_HTML"
														.equals(outType) || "INFO_GRAPH_OUTPUT_TYPE_IMAGE"
														.equals(outType)))) {
											if (errMsgs == null) {
												errMsgs = new ArrayList();
											}
											errMsgs
													.add(DashboardUtil
															.getLocalizedString(
																	"externalurl.error.txt",
																	locale));
										}
									}
								} else {
									width = infoGraphConfig.getWidth();
									height = infoGraphConfig.getHeight();
									graphTypeId = infoGraphConfig
											.getPdvHandlerConfigLocation() != null ? infoGraphConfig.getPdvHandlerConfigLocation().getPath() : null;

								}
								// validate width and height numbers :

								// get display Name of r/pva
								String dimName = null;
								// The graph type path is matched against the location paths of the
								// PDV handlers valid for this view; the matching handler's
								// localized name prefixes the size errors as "Name: ".
								if (graphTypeId != null
										&& graphTypeId.length() > 0) {
									PdvManager pdvMgr = PdvManager.getInstance();
									List pdvHandlers = pdvMgr
											.getValidPdvHandlerConfigsForView(
													ctx, viewDef);
									if (pdvHandlers != null) {
										Iterator pdvItor = pdvHandlers
												.iterator();
										while (pdvItor.hasNext()) {
											PdvHandlerConfig pdvHandlerConfig = (PdvHandlerConfig) pdvItor
													.next();
											if (pdvHandlerConfig.getLocationPath()
													.equals(graphTypeId)) {
												dimName = pdvHandlerConfig
														.getName(locale);
												break;
											}
										}
									}
								}
								// Null or zero counts as missing; negative values are not rejected
								// here.
								if (width == null || width.intValue() == 0) {
									if (errMsgs == null) {
										errMsgs = new ArrayList();
									}
									errMsgs
											.add((dimName == null ? ""
													: dimName
															+ DashboardUtil
																	.getLocalizedString(
																			"COLON.txt",
																			locale)
															+ " ")
													+ DashboardUtil
															.getLocalizedString(
																	"WIDTH_INVALID_MSG.txt",
																	locale));
								}

								if (height == null || height.intValue() == 0) {
									if (errMsgs == null) {
										errMsgs = new ArrayList();
									}
									errMsgs
											.add((dimName == null ? ""
													: dimName
															+ DashboardUtil
																	.getLocalizedString(
																			"COLON.txt",
																			locale)
															+ " ")
													+ DashboardUtil
															.getLocalizedString(
																	"HEIGHT_INVALID_MSG.txt",
																	locale));
								}
							}
						} catch (Exception e) {
						}
					}
				}
			}

			// Each collected error becomes a message on the request, and the editor is shown again
			// without saving.
			if (errMsgs != null) {
				Messages messages = VisualsHelper.getMessages(request);
				for (int i = 0; i < errMsgs.size(); i++) {
					messages.addError((String) errMsgs.get(i));
				}
				VisualsHelper.saveMessages(request, messages);
				// restore the dynamic gauge preferences cleared above
				rePatchDynamicPreferences(indicatorConfig, ctx);

				return StrutsHelper.forward(mapping, "edit");
			}
			// Order matters: the definition is saved first, then the config, then configs for this
			// definition are transformed to match it.
			try {
				indicatorMgr.saveIndicatorDef(ctx, indicatorDef);
				indicatorMgr.saveIndicator(ctx, indicatorConfig, true);
				indicatorMgr.transformIndicatorConfigsForDef(ctx, indicatorDef);

			} catch (DuplicateNameException dne) {
				Messages messages =  VisualsHelper.getMessages(request);
				// The duplicate-name message uses the name read back from the config.
				messages.addError(RB.formatString("error.duplicate.name.txt", locale, name));
				VisualsHelper.saveMessages(request, messages);
				// restore the dynamic gauge preferences cleared above
				rePatchDynamicPreferences(indicatorConfig, ctx);

				return StrutsHelper.forward(mapping, "edit");

			} catch (Exception e) {
				// For any other failure, a definition the user may not write gets an authorization
				// message; anything else is logged and reported as a generic save error.
				if (indicatorDef != null
						&& !indicatorDef.isWriteAuthorized(ctx)) {
					Messages messages = VisualsHelper.getMessages(request);

					messages.addError(RB.formatString(
							"ItemEditAuthorizationError.txt", ctx.getLocale(),
							indicatorConfig.getName(ctx.getLocale()), ctx
									.getUserId()));
					VisualsHelper.saveMessages(request, messages);
					// restore the dynamic gauge preferences cleared above
					rePatchDynamicPreferences(indicatorConfig, ctx);

					return StrutsHelper.forward(mapping, "edit");
				}

				Logger.log(this, e);
				Messages messages = VisualsHelper.getMessages(request);
				messages.addError(RB.getString("error.save.txt", locale));
				VisualsHelper.saveMessages(request, messages);
				// restore the dynamic gauge preferences cleared above
				rePatchDynamicPreferences(indicatorConfig, ctx);

				return StrutsHelper.forward(mapping, "edit");
			}

			// After a successful save, the same NAV_SOURCE routing as cancel applies, and these
			// returns also skip clearSession.
			if (navSource != null && navSource.equals("tomodels")) {
				return mapping.findForward("tomodels");		
			}
			if (navSource != null && navSource.equals("todashboards")) {
				return mapping.findForward("todashboards");			
			}
			if (navSource != null && navSource.equals("toranges")) {
				return mapping.findForward("toranges");			
			}
			
			// The definition's path is handed to the next page as a request attribute before the
			// session entries are removed.
			request.setAttribute("CM_DAVID", indicatorConfig.getIndicatorDefinitionLocation() != null ? indicatorConfig.getIndicatorDefinitionLocation().getPath() : null);
			clearSession(request.getSession());
			return StrutsHelper.forward(mapping, "indicators.ok");

		}

		// Every remaining combination of apply tab or command ends at the same edit forward.
		if (isTabIndicator) {			
			return StrutsHelper.forward(mapping, "edit");
		} else if (isTabLinks) {			
			return StrutsHelper.forward(mapping, "edit");
		} else if (isTabSortFormat) {			
			return StrutsHelper.forward(mapping, "edit");
		}

		if (isOK || isTabConfigure) {
			return StrutsHelper.forward(mapping, "edit");
		}

		return StrutsHelper.forward(mapping, "edit");
	}

	/**
	 * Empty entries are dropped but spaces are not trimmed, so "a,,b" yields [a, b] and "a, b"
	 * keeps " b"; a missing or empty parameter sets an empty list, clearing the allowed alert
	 * templates.
	 */
	private void persistEmailTemplates(IndicatorDefinition indicatorDef,
			HttpServletRequest request) {
		String templates = request.getParameter("selectedEmailTemplates");
		ArrayList lst = new ArrayList();
		if (templates == null || templates.length() == 0) {
			indicatorDef.setAllowedAlertTemplates(lst);
			return;
		}

		// items are separated by commas; empty entries are ignored
		String[] tmpls = templates.split(",");
		for (int i = 0; i < tmpls.length; i++) {
			String tmpl = tmpls[i];
			if (tmpl.length() > 0) {
				lst.add(tmpl);
			}
		}		
		indicatorDef.setAllowedAlertTemplates(lst);
	}

	/**
	 * Gives every range without dynamic preferences a new default DynamicGaugePreferences, so
	 * ranges whose preferences were cleared during normalization get fresh objects, not their
	 * earlier values.
	 */
	private void rePatchDynamicPreferences(IndicatorConfig indicatorConfig,
			DashboardContext ctx) {
		List ranges = indicatorConfig.getRanges(ctx);
		if (ranges != null) {
			for (int i = 0; i < ranges.size(); i++) {
				Range rg = (Range) ranges.get(i);
				if (rg.getDynamicGaugePreferences() == null) {
					rg.setDynamicGaugePreferences(new DynamicGaugePreferences());
				}
			}
		}
	}

	/**
	 * Removes the six session entries of editor state; it runs only when cancel or a successful ok
	 * leaves through the indicators forwards.
	 */
	private void clearSession(HttpSession session) {
		session.removeAttribute("indicatorConfig");
		session.removeAttribute("localizedTextList");
		session.removeAttribute("mainSortDirection");
		session.removeAttribute("gaugeDefList");
		session.removeAttribute("dataSourceCB");
		session.removeAttribute("hyperlinkTemplate");
	}
}
