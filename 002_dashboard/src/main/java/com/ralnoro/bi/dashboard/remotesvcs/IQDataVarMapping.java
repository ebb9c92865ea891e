package com.ralnoro.bi.dashboard.remotesvcs;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * A class containing information mapping extended attributes to actual IQ base tables.
 */
public class IQDataVarMapping implements Serializable {
    
	// Constants.
	private static final String COMMA = ",";
	private static final String NULL = "<null>";	
	
    /** The serial version UID */
    private static final long serialVersionUID = 1L;
	
	/** Mapping of comp var to external label var */
	private HashMap<String, String> labelMap = new HashMap<String, String>();
	
	/** Mapping of comp var to external image var */
	private HashMap<String, String> imgMap = new HashMap<String, String>();
	
	/** Mapping of comp var to external link var */
	private HashMap<String, String> linkMap = new HashMap<String, String>();	
	
	/**
	 * Set the mapping for the specified label base var.
	 * @param baseVar - The comp mapping that is being set for.	
	 * @param labelVar - The label var that the comp var is being mapped to.
	 */
	public void setVarForLabel(final String baseVar, final String labelVar) {
		this.labelMap.put(baseVar, labelVar);
	}
	
	/**
	 * Get external IQ label var for specified internal var.
	 * @param baseVar - The comp mapped var.
	 * @return - The label var mapped to the input comp var.
	 */	
	public String getVarForLabel(final String baseVar) {
		// Returns null both for an unmapped variable and for one mapped to null; HashMap does not
		// tell the two apart.
		return this.labelMap.get(baseVar);		
	}
	
	/**
	 * Set the mapping for the specified link var.
	 * @param baseVar - The comp var that is being mapped.
	 * @param linkVar - The link var that the comp var is being mapped to.
	 */
	public void setVarForLink(final String baseVar, final String linkVar) {
		this.linkMap.put(baseVar, linkVar);
	}
	
	/**
	 * Get external IQ link var for specified internal var
	 * @param baseVar - The var that is being mapped.
	 * @return - The link var that the base var is mapped to.
	 */	
	public String getVarForLink(final String baseVar) {
		return this.linkMap.get(baseVar);		
	}	
	
	/**
	 * Set the mapping for the specified image var.
	 * @param baseVar - The base var that is being mapped.	
	 * @param imgVar - The image var that the base var is being mapped to.
	 */
	public void setVarForImage(final String baseVar, final String imgVar) {
		this.imgMap.put(baseVar, imgVar);
	}
	
	/**
	 * Get external IQ var for the specified internal var
	 * @param baseVar - The var that is being mapped.
	 * @return - The image var that the base var is mapped to.
	 */	
	public String getVarForImage(final String baseVar) {
		return this.imgMap.get(baseVar);		
	}	
	
	/**
	 * Debug.
	 */
	public String toString() {
		final StringBuffer sb = new StringBuffer(100);
		sb.append(IQDataVarMapping.class.getSimpleName())
		  .append(" labelMap=");
		
		// The maps are created with the object and never set to null, so the "<null>" branches are
		// reached only if that changes.
		if(this.labelMap != null) {
			   sb.append("hashmap begin (");
			   final Set keyset    = this.labelMap.keySet();
			   final Iterator iter = keyset.iterator();
			   int i               = 0;
			   while(iter.hasNext()) {
			       final Object key = iter.next();
			       sb.append("key=");
			       if (key != null) {
			       	sb.append(key);
			       } else {
			           sb.append(NULL);
			       }
			       final Object value = this.labelMap.get(key);
			       sb.append(COMMA).append("value=");
			       
			       if (value != null) {
			       	sb.append(value);
			       } else {
			           sb.append(NULL);
			       }
			       sb.append("-");
		      }
		      // Only the label section ends with a comma; for the image section, the comma comes
		      // from the start of the link section.
		      sb.append(") hashmap end").append(COMMA);
		   } else {
		      sb.append(NULL);
		   }
		  
		   sb.append("IQDataVarMapping imgMap=");
			
			if(this.imgMap != null) {
				   sb.append("hashmap begin(");
				   final Set keyset    = this.imgMap.keySet();
				   final Iterator iter = keyset.iterator();
				   int i               = 0;
				   while(iter.hasNext()) {	
				       final Object key = iter.next();
					   sb.append("key=");
				       if (key != null) {
				       	sb.append(key);
				       } else {
				           sb.append(NULL);
				       }
				       final Object value = this.imgMap.get(key);
				       sb.append(COMMA).append("value=");
				       
				       if (value != null) {
				       	sb.append(value);
				       } else {
				           sb.append(NULL);
				       }     
				       sb.append("-");
			      }
			      sb.append(")hashmap end");
			} else {
			      sb.append(NULL);
			}
			
			sb.append(COMMA).append("IQDataVarMapping linkMap=");
			   
			if(this.linkMap != null) {
				   // The link section writes an extra comma before "hashmap begin(", which the
				   // other two sections do not.
				   sb.append(COMMA).append("hashmap begin(");
				   final Set keyset    = this.linkMap.keySet();
				   final Iterator iter = keyset.iterator();
				   int i               = 0;
				   while(iter.hasNext()) {
					   final Object key = iter.next();
					   sb.append("key=");
				       if (key != null) {
				       	sb.append(key);
				       } else {
				           sb.append(NULL);
				       }
				       final Object value = this.linkMap.get(key);
				       sb.append(COMMA).append("value=");
				       
				       if (value != null) {
				       	sb.append(value);
				       } else {
				           sb.append(NULL);
				       }
				       sb.append("-");					       
			      }
			      sb.append(")hashmap end");
			} else {
			      sb.append(NULL);
			} 		
		
		   return sb.toString();
	}	
}
