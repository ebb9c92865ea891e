package com.ralnoro.bi.dashboard.xmlbind.handler;

import java.io.StringWriter;

import org.exolab.castor.mapping.GeneralizedFieldHandler;
import org.exolab.castor.xml.Marshaller;

/**
 * A handler to convert a Contribution.
 * If already a String, leave it alone.
 * Otherwise, flatten it to its XML form.
 */
public class ContributionFieldHandler extends GeneralizedFieldHandler
{
	/**
	 * Created on the first non-null convertUponSet and reused for every later call on this
	 * handler, so its properties are set only once.
	 */
	private Marshaller marshaller = null;

	public ContributionFieldHandler() {
		// defaults
	}

	@Override
	/**
	 * Returns the value as a String.
	 */
	public Object convertUponGet(Object value)
	{
		// If the value is null or a String, fine, return it
		if (value == null || value instanceof String) {
			// A String is passed through unchanged, so text already flattened to XML is not
			// marshalled a second time.
			return value;
		}
		
		// Otherwise, convert it to a string.
		return value.toString();
	}

	@Override
	public Object convertUponSet(Object value)
	{
		// If a null, then return null
		if (value == null) {
			// A null input stays null instead of becoming text.
			return null;
		}
		
		// If already a String, leave it alone
		if (value instanceof String) {
			return value;
		}
		
		// If a new instance...
		if (marshaller == null) {
			
			// Instantiate a marshaller
			marshaller = new Marshaller();
			
			// Check whether the JDK's internal Xerces parser is available
			boolean isSunJavaParser = false;
			try{
				// Only the presence of the class matters; any failure to load it leaves the flag
				// false and the default serializer is chosen.
				Class<?> claz = Class.forName("com.sun.org.apache.xerces.internal.parsers.SAXParser");
				if (claz != null) {
					isSunJavaParser = true;
				}
			}
			catch (Exception e) {
				// doesn't matter why it failed
			}

			if (isSunJavaParser) {
			    
			    // The JDK serializer factory is set together with the JDK parser, so both use the
			    // same Xerces copy.
			    marshaller.setProperty("org.exolab.castor.xml.serializer.factory", 
					"org.exolab.castor.xml.XercesJDK5XMLSerializerFactory");
			    
				marshaller.setProperty("org.exolab.castor.parser", 
					"com.sun.org.apache.xerces.internal.parsers.SAXParser");
				
			}
			else {
			    
			    // otherwise, use Xerces
				marshaller.setProperty("org.exolab.castor.xml.serializer.factory", 
					"org.exolab.castor.xml.XercesXMLSerializerFactory");

			}
		}
		
		// Now, try and marshall the value
		try
		{
			// Make a writer for the marshaller
			StringWriter sw = new StringWriter();
			
			// Inform the marshaller of it
			marshaller.setWriter(sw);
			
			// Marshal it to the writer
			marshaller.marshal(value);
			
			// Return what is written as a String
			return sw.toString();
		}
		catch (Exception e) {
			// On failure, fall back to toString
			return value.toString();
		}
	}

	/**
	 * Castor sees this field as a String, whatever type the object holds.
	 */
	@Override
	public Class<?> getFieldType()
	{
		return String.class;
	}
}
