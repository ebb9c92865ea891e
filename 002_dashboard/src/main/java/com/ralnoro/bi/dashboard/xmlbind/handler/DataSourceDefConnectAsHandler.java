package com.ralnoro.bi.dashboard.xmlbind.handler;

import com.ralnoro.bi.dashboard.provider.DataSourceDef;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.mapping.ValidityException;

/**
 * DataSourceDefConnectAsHandler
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
public class DataSourceDefConnectAsHandler implements FieldHandler {

	public DataSourceDefConnectAsHandler() {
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

		// A missing connect-as value is written as null rather than as its default's text.
		DataSourceDef dsd = (DataSourceDef)object;
		DataSourceDef.CONNECT_AS connectAs = dsd.getConnectAsForCaching();
		return null == connectAs ? null : connectAs.getText();
	}
	
	/**
	 * Need a new instance
	 * @return a new default instance of our field
	 */
	public Object newInstance(Object object) throws IllegalStateException {
		// The shared default constant is returned as the new instance.
		return DataSourceDef.DEFAULT_CONNECT_AS;
	}

	/**
	 * Reset Method
	 */
	public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException {

		// reset to the default
		((DataSourceDef)object).setConnectAsForCaching(DataSourceDef.DEFAULT_CONNECT_AS);
	}

	/**
	 * Assign Method
	 */
	public void setValue(Object object,Object value) throws IllegalStateException, IllegalArgumentException {
		
		DataSourceDef dsd = (DataSourceDef)object;
		// A null target is ignored without error.
		if (null == dsd) {
			return;
		}
		
		// An unrecognized string gives null here and is replaced by the default below, so reading
		// never leaves the field empty.
		DataSourceDef.CONNECT_AS connectAs = (DataSourceDef.CONNECT_AS.getEnum((String)value));

		// if the getEnum did not recognize the value, use the default value
		if (connectAs == null) {
				connectAs = DataSourceDef.DEFAULT_CONNECT_AS;
		}
		
		dsd.setConnectAsForCaching(connectAs);
		
	}


}
