package com.ralnoro.bi.dashboard.provider;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.param.AllMarker;
import com.ralnoro.bi.dashboard.param.ParamNameValue;
import com.ralnoro.bi.dashboard.param.ParamResolver;
import com.ralnoro.prompts.InvalidPromptValueException;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.definitions.TextDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PROMPTS UTILITY
 *
 * This class is used by a data provider to pass parameter values of a definition to a prompts server instance.
 * 
 */
public class PromptValueSetter {

	private static Logger logger = Logger.getLogger(PromptValueSetter.class);
	private ParamResolver inputParameters;
	private Map<String,Object> resolvedParameters;
	private Map<String,String> defaultParameters;
	private List<PromptDefinitionInterface> definitions;

	
	/**
	 * Constructor. Initializes fields.
	 */
	public PromptValueSetter(ParamResolver inputParameters)
	{
		resolvedParameters = new HashMap<String,Object>();
		defaultParameters = new HashMap<String,String>();
		definitions = new ArrayList<PromptDefinitionInterface>();
		this.inputParameters = inputParameters;
	}


	/**
	 * Records the prompt definition for future prompt value retrieval
	 * and resolves the parameter(s) for that prompt before finally storing
	 * the value(s) for that prompt in a map for future use in setting the prompt value(s).
	 * If no prompt value is provided, the default value is retrieved.
	 * @param definition The prompt definition.
	 */
	public boolean addPromptDefinition(PromptDefinitionInterface definition)
	{
		boolean isRecorded = true;
		// The definition is kept even when the method returns false.
		definitions.add(definition);

		String name = definition.getPromptName();

		// A null inputParameters throws here, before the null check used further down.
		if ( inputParameters.isAllValue(name) ) {
			// An AllMarker stands for "all values" and becomes "_ALL_VALUES_" in setValues.
			resolvedParameters.put(name, new AllMarker());
		} else if ( inputParameters.hasMultipleValues(name) ) {
			List<String> values = inputParameters.resolveParameters(name);
			logger.debug("addPromptDefinition: recording " + name + '=' + values.toString());
			resolvedParameters.put(name,values);
		} else {
			// A blank or whitespace-only value is treated as absent, so the default branch is
			// used.
			String paramVal = (inputParameters != null) ? inputParameters.resolveParameter(name) : "";
			// set (provided / default) prompt only if not asking to SELECT DEFAULT
			if ( paramVal != null && paramVal.trim().length()>0 ) {
				logger.debug("addPromptDefinition: recording " + name + '=' + paramVal);
				resolvedParameters.put(name,paramVal);
			} else if ( definition.isDefaultValueSet() ) {
				if (definition instanceof TextDefinition) {
					TextDefinition txtDef = (TextDefinition) definition;
					// A text prompt that supports all, other or missing special values keeps its
					// own default: it is recorded as unset and the method returns false.
					if ( txtDef.getSupportedSpecialValues().isAllSupported() ||
						 txtDef.getSupportedSpecialValues().isOtherSupported() ||
						 txtDef.getSupportedSpecialValues().isMissingValuesSupported() ) {
						 logger.debug("addPromptDefinition: leaving unset: " + name);
						defaultParameters.put(name, null);
						isRecorded = false;
					 } else {
					 	  Object tmpObject = definition.getDefaultValue();
					 	  //if the default value is a simple string it is recorded as is
					 	  if ( tmpObject instanceof String )
					 	  {
						 		paramVal = (String)tmpObject;
						 		logger.debug("addPromptDefinition: recording default " + name + '=' + paramVal);
						 		// Defaults go only to defaultParameters, so setValues never pushes
						 		// them; they are reported only through getUsedParameters.
						 		defaultParameters.put(name, paramVal);
					 	  }
					 	  //if the default value is a list its string form is recorded
					 	  else if ( tmpObject instanceof ArrayList )
					 	  {
					 			List paramVals = (ArrayList)tmpObject;
								logger.debug("addPromptDefinition: recording default List " + name + '=' + paramVals);
								// A list default is stored as its toString form, not as a list.
								// Default objects of any other type are silently not recorded.
								defaultParameters.put(name, tmpObject.toString());
					 	  }
					 }
				} else {
					 // A non-text default is ignored, but isRecorded stays true.
					 logger.debug("addPromptDefinition: ignoring non-text: " + name);
				}
			} else {
				logger.debug("addPromptDefinition: leaving unrecorded (no default): " + name);
				defaultParameters.put(name, null);
				isRecorded = false;
			}
		}
		
		return isRecorded;
	}

	/**
	 * Sets the resolved parameter values on the matching prompts.
	 * @throws InvalidPromptValueException 
	 */
	public void setValues(PromptValuesInterface promptValues) throws InvalidPromptValueException
	{
		for (Map.Entry<String, Object> entry : resolvedParameters.entrySet())
		{
			PromptDefinitionInterface definition = promptValues.getPromptDefinition(entry.getKey(), false);
			// Names that the prompt values do not define are skipped without error.
			if (definition != null)
			{
				logger.debug("setting: " + entry);
				Object val = entry.getValue();
				if (val instanceof AllMarker) {
					val = "_ALL_VALUES_";
				}
				promptValues.setPromptValue(definition, val);
			}
		}
	}
	
	/**
	 * Resolved values come first, then defaults, and defaults may be null. A name appears once,
	 * since each name lands in only one of the two maps.
	 */
	public List<ParamNameValue> getUsedParameters()
	{
		List<ParamNameValue> result = new ArrayList<ParamNameValue>();
		for (Map.Entry<String, Object> entry : resolvedParameters.entrySet())
		{
			result.add(new ParamNameValue(entry.getKey(), entry.getValue()));
		}
		for (Map.Entry<String, String> entry : defaultParameters.entrySet())
		{
			result.add(new ParamNameValue(entry.getKey(), entry.getValue()));
		}
		return result;
	}
}
