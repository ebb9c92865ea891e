package com.ralnoro.bi.dashboard.xmlbind.handler;

import com.ralnoro.bi.dashboard.link.HyperlinkTemplate;
import com.ralnoro.bi.dashboard.link.LinkHandlerDefinition;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.mapping.ValidityException;

/**
 * HyperlinkTemplateLinkTargetHandler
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
public class HyperlinkTemplateLinkTargetHandler implements FieldHandler {

	public HyperlinkTemplateLinkTargetHandler() {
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

		// The link target type belongs to LinkHandlerDefinition while its default belongs to
		// HyperlinkTemplate; a missing target is written as null.
		HyperlinkTemplate ht = (HyperlinkTemplate)object;
		LinkHandlerDefinition.LINK_TARGET lt = ht.getLinkTarget();
		return null == lt ? null : lt.getText();
	}
	
	/**
	 * Need a new instance
	 * @return a new default instance of our field
	 */
	public Object newInstance(Object object) throws IllegalStateException {
		// The shared HyperlinkTemplate default is returned, not a new object.
		return HyperlinkTemplate.DEFAULT_LINK_TARGET;
	}

	/**
	 * Reset Method
	 */
	public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException {

		// reset to the default
		((HyperlinkTemplate)object).setLinkTarget(HyperlinkTemplate.DEFAULT_LINK_TARGET);
	}

	/**
	 * Assign Method
	 */
	public void setValue(Object object,Object value) throws IllegalStateException, IllegalArgumentException {
		
		HyperlinkTemplate ht = (HyperlinkTemplate)object;
		// A null target is ignored without error.
		if (null == ht) {
			return;
		}
		
		// An unknown string gives null and is replaced below, so after a read the target is always
		// set.
		LinkHandlerDefinition.LINK_TARGET lt = (LinkHandlerDefinition.LINK_TARGET.getEnum((String)value));

		// if the getEnum did not recognize the value, use the default value
		if (lt == null) {
				lt = HyperlinkTemplate.DEFAULT_LINK_TARGET;
		}
		
		ht.setLinkTarget(lt);
		
	}


}
