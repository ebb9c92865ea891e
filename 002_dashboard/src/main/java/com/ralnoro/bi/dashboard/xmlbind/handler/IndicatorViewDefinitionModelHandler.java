package com.ralnoro.bi.dashboard.xmlbind.handler;

import com.ralnoro.bi.dashboard.indicator.IndicatorViewDefinition;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.mapping.ValidityException;

/**
 * IndicatorViewDefinitionModelHandler
 * 
 * A Field handler should perform the following actions:
 * 1. create a new empty field instance
 * 2. modify field instance
 * 
 * FieldHandler:
 * 1. validity
 * 2. assign
 * 3. extract
 * 4. newInstance
 * 
 */
public class IndicatorViewDefinitionModelHandler implements FieldHandler {

	public IndicatorViewDefinitionModelHandler() {
	// default
	}

	/**
	 * Validity Method
	 */
	@Deprecated
	public void checkValidity(Object object) throws ValidityException, IllegalStateException {
		//default implementation
	}

	/**
	 * Extract Method
	 * @return the extracted field data from the target object
	 */
	public Object getValue(Object object) throws IllegalStateException {

		IndicatorViewDefinition ivd = (IndicatorViewDefinition)object;
		// The value is stored as the required model; a missing model is written as null.
		IndicatorViewDefinition.MODEL model = ivd.getModelRequired();
		return null == model ? null : model.getText();
	}
	
	/**
	 * Need a new instance
	 * @return a new default instance of our field
	 */
	public Object newInstance(Object object) throws IllegalStateException {
		// The shared default required model is returned as the new instance.
		return IndicatorViewDefinition.DEFAULT_MODEL_REQUIRED;
	}

	/**
	 * Reset Method
	 */
	public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException {

		// reset to the default
		((IndicatorViewDefinition)object).setModelRequired(IndicatorViewDefinition.DEFAULT_MODEL_REQUIRED);
	}

	/**
	 * Assign Method
	 */
	public void setValue(Object object,Object value) throws IllegalStateException, IllegalArgumentException {
		
		IndicatorViewDefinition ivd = (IndicatorViewDefinition)object;
		// A null target is ignored without error.
		if (null == ivd) {
			return;
		}
		
		// An unknown string gives null and is replaced by the default below, so the model is never
		// left unset.
		IndicatorViewDefinition.MODEL model = (IndicatorViewDefinition.MODEL.getEnum((String)value));

		// if the getEnum did not recognize the value, use the default value
		if (model == null) {
				model = IndicatorViewDefinition.DEFAULT_MODEL_REQUIRED;
		}
		
		ivd.setModelRequired(model);
		
	}


}
