package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.cache.TimingCacheDirective;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.model.IndicatorModelConfig;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;
import com.ralnoro.bi.dashboard.model.ModelQuery;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * 
 * This class does initialization and reset logic for the indicator model
 * config, and should be reviewed if new elements are added to the model config.
 * 
 * The working config is loaded from (or created by) the model manager, and
 * properties that cannot be controlled by DynaActionForm are set here.
 * 
 */
public class IndicatorModelConfigDynaActionForm extends DynaActionForm
{
	
	/**
	 * Struts calls reset before it fills the form from request parameters, so the working config
	 * is loaded here first. That lets nested fields such as indicatorModelConfig.name be filled on
	 * it. Any exception is logged and swallowed, which leaves "indicatorModelConfig" unset on the
	 * form.
	 */
	@Override
	public void reset(ActionMapping mapping,	HttpServletRequest request)
	{
		try{
			//start with super's reset
			super.reset(mapping, request);
			DashboardServices services = DashboardServices.getInstance();
			DashboardContext context = services.getDashboardContext(request);
			IndicatorModelManager modelManager = IndicatorModelManager.getInstance();
			
			//check request for called values (loaded by the UI)
			String indicatorModelId   = request.getParameter("EDITOR_INDICATOR_MODEL_CONFIG_ID");
			String indicatorModelName	= request.getParameter("indicatorModelConfig.name");
			request.getParameter("EDITOR_ADD_QUERY_OF_TYPE");
			
			//retrieve or instantiate working config
			IndicatorModelConfig modCfg = null;
			// A non-empty id reopens that working config. The name from the request then
			// overwrites the stored name, even when the parameter is absent.
			if(indicatorModelId != null && indicatorModelId.length() >   0){
				modCfg = modelManager.getWorkingIndicatorModelConfig(context, indicatorModelId);
				modCfg.setName(context.getLocale(), indicatorModelName); //make sure name is up-to-date
			}
			else{
				// No id means a new config, created with the submitted name and the context
				// locale.
				modCfg = modelManager.makeWorkingIndicatorModelConfig(indicatorModelName, context.getLocale());
			}
			
			//reset property and aux mappings arrays to correct sizes
			resetMappingsArrays(request, modCfg);
			resetModelDataCache(request, modCfg);
			
			//store working indicator model config in the form
			set("indicatorModelConfig", modCfg);		
		}
		catch (Exception e) {
			Logger.debug(this, "Exception processing model config action: " + e.getMessage());
			Logger.log(this, e);
		}
	}
	
	/**
	 * Query i reads its counts from parameters suffixed with i, so request indices must match list
	 * order. A negative count leaves that array alone. A missing or non-numeric property count
	 * throws before the aux count is read, so both arrays keep their size.
	 */
	private void resetMappingsArrays(HttpServletRequest request, IndicatorModelConfig modelConfig)
	{
		List queries = modelConfig.getModelQueries();
		for(int i=0, qN=(queries == null? 0: queries.size()); i < qN; i++){
			ModelQuery query = (ModelQuery)queries.get(i);
			int numPropMappings = -1;
			String numPropMappingsStr = request.getParameter("EDITOR_MODEL_QUERY_NUM_PROP_MAPPINGS_FOR_" +i);
			int numAuxMappings = -1;
			String numAuxMappingsStr = request.getParameter("EDITOR_MODEL_QUERY_NUM_AUX_MAPPINGS_FOR_" +i);
			
			try{
				numPropMappings = Integer.parseInt(numPropMappingsStr);
				if(numPropMappings >= 0){
					query.resetPropertyMappingsArray(numPropMappings);
				}
				numAuxMappings = Integer.parseInt(numAuxMappingsStr);
				if(numAuxMappings >= 0){
					query.resetAuxMappingsArray(numAuxMappings);
				}
			}catch(NumberFormatException e){
				Logger.debug(this,"Error while parsing number: " + e.getMessage());
			}
		}
	}
	/**
	 * Only the value "custom" installs a fresh TimingCacheDirective. Any other value, or none,
	 * keeps the config's current directive.
	 */
	private void resetModelDataCache(HttpServletRequest request, IndicatorModelConfig modelConfig)
	{
		String dataCacheOn = request.getParameter("cacheData");
		if(dataCacheOn != null && dataCacheOn.equals("custom")){
			modelConfig.setTimingCacheDirective(new TimingCacheDirective());
		}
	}
}
