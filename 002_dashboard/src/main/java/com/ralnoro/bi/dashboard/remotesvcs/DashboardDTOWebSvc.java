/*
 * Holds a dashboard's id, name, indicator-frame flag, indicator locations, layout elements,
 * interactions and timestamp as a plain bean, so it can be turned into a JavaScript object.
 * Nothing is computed except the debug string built by toString. The array setters store the given
 * reference without copying and the getters return that same reference, so callers share the
 * arrays with this object.
 */
package com.ralnoro.bi.dashboard.remotesvcs;

import com.ralnoro.bi.dashboard.common.Interaction;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.persistence.DTOObject;

/**
 * List of properties and elements of this dashboard.
 * The resulting object is lightweight and can be
 * converted to JS easily.
 * 
 */
public class DashboardDTOWebSvc implements DTOObject {

	private static final String 				COMMA  					= ",";
	private static final String 				NULL 	  				= "<null>";
	private static final long 					serialVersionUID		= 1;
	private String 								id;
	private String 								name;
	private boolean 							indicatorFrameOn;
	private ObjectLocation[] 					indicatorLocations;
	/**
	 * Layout elements start as null but interactions start as an empty array. So on a fresh object
	 * getLayoutElements returns null while getInteractions returns zero elements, though toString
	 * prints <null> for both.
	 */
	private LayoutElementDTOWebSvc[] 			layoutElementDTOWebSvc 	= null;
	private Interaction[] 						interactions 			= new Interaction[0];
	private long 								timestamp;

	public String getId() {
		return id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public boolean getIndicatorFrameOn() {
		return indicatorFrameOn;
	}

	public void setIndicatorFrameOn(final boolean indicatorFrameOn) {
		this.indicatorFrameOn = indicatorFrameOn;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * The array of locations of indicators that are on this dashboard.
	 * @param indicatorLocations the indicator locations
	 */
	public void setIndicatorLocations(ObjectLocation[] indicatorLocations) {
		this.indicatorLocations = indicatorLocations;
	}

	public ObjectLocation[] getIndicatorLocations() {
		return this.indicatorLocations;
	}

	/**
	 * The array of layout elements of this dashboard.
	 * @param layoutElements the layout elements
	 */
	public void setLayoutElements(LayoutElementDTOWebSvc[] layoutElements) {
		this.layoutElementDTOWebSvc = layoutElements;
	}

	public LayoutElementDTOWebSvc[] getLayoutElements() {
		return this.layoutElementDTOWebSvc;
	}

	/**
	 * The array of interactions used by this dashboard.
	 * @param szInteractions the interactions
	 */
	public void setInteractions(final Interaction[] szInteractions) {
		this.interactions = szInteractions;
	}

	public Interaction[] getInteractions() {
		return this.interactions;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	/**
	 * Returns the timestamp.
	 * @return the timestamp
	 */
	public long getTimestamp() {
		return this.timestamp;
	}

	/**
	 * Debug.
	 * @return the debug string
	 */
	public String toString() {
	    final StringBuffer 	sb = new StringBuffer(100);
	    String val;
	    // Sections follow the field order as name=value pairs. For example, a fresh object with
	    // only id d1 set prints
	    // id=d1,name=<null>,indicatorFrameOn=false,indicatorLocations=<null>,layoutElementDTOWebSvc=<null>,interactions=<null>,timestamp=0.
	    sb.append("id=");
		if (this.id != null) {
			sb.append(this.id).append(COMMA);
		} else {
            sb.append(NULL).append(COMMA);
		}
	    sb.append("name=");
		if (this.name != null) {
			sb.append(this.name).append(COMMA);
		} else {
            sb.append(NULL).append(COMMA);
		}
		if (this.indicatorFrameOn) {
				val = "true";
		} else {
				val = "false";
		}
		sb.append("indicatorFrameOn=").append(val).append(COMMA);	   

		sb.append("indicatorLocations=");
		// Null entries are skipped. A comma follows each non-null entry except the one at the last
		// index, so [a, b] prints (a,b), while [a, null] prints (a,) because the test looks only
		// at the index.
		if((this.indicatorLocations!= null)&&(this.indicatorLocations.length>0)) {
	        sb.append("(");
			for(int i=0; i<this.indicatorLocations.length; i++) {
				if (this.indicatorLocations[i] != null) {
			        sb.append(indicatorLocations[i].toString());
			        if(i!=(this.indicatorLocations.length-1))
			        	sb.append(COMMA);
				}
			}
	        sb.append(")").append(COMMA);
	    } else {
            sb.append(NULL).append(COMMA);
	    }

		sb.append("layoutElementDTOWebSvc=");
		if((this.layoutElementDTOWebSvc!= null)&&
				(this.layoutElementDTOWebSvc.length>0)) {
	        sb.append("(");
			for(int i=0; i<this.layoutElementDTOWebSvc.length; i++) {
				if (this.layoutElementDTOWebSvc[i] != null) {
					sb.append(layoutElementDTOWebSvc[i].toString());
			        if(i!=(this.layoutElementDTOWebSvc.length-1))
			        	sb.append(COMMA);
				}
			}
	        sb.append(")").append(COMMA);
	    } else {
            sb.append(NULL).append(COMMA);
	    }

		sb.append("interactions=");
		// Uses the same joining rule as the sections above; an empty array prints <null>, exactly
		// as null does.
		if((this.interactions!= null)&&(this.interactions.length>0)) {
	        sb.append("(");
			for(int i=0; i<this.interactions.length; i++) {
				if (this.interactions[i] != null) {
					sb.append(interactions[i].toString());
			      if(i!=(this.interactions.length-1))
			            sb.append(COMMA);
				}
			}
	        sb.append(")").append(COMMA);
	    } else {
            sb.append(NULL).append(COMMA);
	    }

		// The timestamp closes the string with no trailing comma, unlike every earlier section.
		sb.append("timestamp=").append(this.timestamp);
		
	    return sb.toString();
	}

}
