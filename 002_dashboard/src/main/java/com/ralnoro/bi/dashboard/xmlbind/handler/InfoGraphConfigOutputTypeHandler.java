package com.ralnoro.bi.dashboard.xmlbind.handler;

import com.ralnoro.bi.dashboard.indicator.InfoGraphConfig;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.mapping.ValidityException;

/**
 * InfoGraphConfigOutputTypeHandler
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
public class InfoGraphConfigOutputTypeHandler implements FieldHandler {

	public InfoGraphConfigOutputTypeHandler() {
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

		// A missing output type is written as null rather than as the default's text.
		InfoGraphConfig config = (InfoGraphConfig)object;
		InfoGraphConfig.OUTPUT_TYPE outputType = config.getOutputType();
		return null == outputType ? null : outputType.getText();
	}
	
	/**
	 * Need a new instance
	 * @return a new default instance of our field
	 */
	public Object newInstance(Object object) throws IllegalStateException {
		// The shared default output type is returned as the new instance.
		return InfoGraphConfig.DEFAULT_OUTPUT_TYPE;
	}

	/**
	 * Reset Method
	 */
	public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException {

		// reset to the default
		((InfoGraphConfig)object).setOutputType(InfoGraphConfig.DEFAULT_OUTPUT_TYPE);
	}

	/**
	 * Assign Method
	 */
	public void setValue(Object object,Object value) throws IllegalStateException, IllegalArgumentException {
		
		InfoGraphConfig config = (InfoGraphConfig)object;
		// A null target is ignored.
		if (null == config) {
			return;
		}
		
		// An unrecognized string falls back to the default below, so a read always leaves an
		// output type set.
		InfoGraphConfig.OUTPUT_TYPE outputType = (InfoGraphConfig.OUTPUT_TYPE.getEnum((String)value));

		// if the getEnum did not recognize the value, use the default value
		if (outputType == null) {
			outputType = InfoGraphConfig.DEFAULT_OUTPUT_TYPE;
		}
		
		config.setOutputType(outputType);
		
	}


}
