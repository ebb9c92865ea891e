package com.ralnoro.bi.dashboard.remotesvcs;

import com.ralnoro.bi.dashboard.model.DataValueDTO;
import com.ralnoro.bi.dashboard.range.GaugeDTO;

/**
 * Gauge DTO for web service.
 */
public class GaugeDTOWebSvc {
    private static final String COMMA = ",";
    private static final String NULL = "<null>";
    
	private String imageUrl;
	private String title;
	private String label;
	private String gaugeDefId;
	
	/***************
	 * Constructor.
	 ***************/
	public GaugeDTOWebSvc() {
	}
	
	/***************
	 * Constructor.
	 * Processes from GaugeDTO with specified data and category.
	 * @param gaugeDTO The gauge DTO.
	 * @param data The data accessed.
	 * @param category The category name.
	 ***************/
	public GaugeDTOWebSvc(GaugeDTO gaugeDTO, 
		DataValueDTO[] data, String category) {
		this.imageUrl   = gaugeDTO.getImageUrl();
		this.gaugeDefId = gaugeDTO.getGaugeDefId();
		String propId = gaugeDTO.getPropId();
		// Scans every value: the label comes from the entry whose ID matches the gauge's prop ID,
		// and the title from the entry matching the category. If IDs repeat, the last match wins.
		for (DataValueDTO value : data) {
			// A value with a null ID throws a NullPointerException here.
			if (value.getId().equals(propId)) {
				this.label    = value.getValueLabel();
			}
			if (value.getId().equals(category)) {
				this.title    = value.getValueLabel();
			}
		}
	}
	
	/*************
	 * Gets url of image.
	 * @return the image url.
	 *************/
	public String getImageUrl() {
		return this.imageUrl;
	}
	/*************
	 * Sets url of image.
	 * @param szImageUrl.
	 *************/
	public void setImageUrl(final String szImageUrl) {
		this.imageUrl = szImageUrl;
	}

	/*************
	 * Gets the title.
	 * @return the title.
	 *************/
	public String getTitle() {
		// The getter stores the placeholder text in the field, so after the first read toString
		// also shows "empty title" and not "<null>".
		if (title == null) title = "empty title";
		return this.title;
	}
	/*************
	 * Sets the title.
	 * @param szTitle.
	 *************/
	public void setTitle(final String szTitle) {
		this.title = szTitle;
	}
	
	/*************
	 * Gets the label.
	 * @return the label.
	 *************/
	public String getLabel() {
		return this.label;
	}
	/*************
	 * Sets the label.
	 * @param szLabel.
	 *************/
	public void setLabel(final String szLabel) {
		this.label = szLabel;
	}
	
	/*************
	 * Gets the gauge def ID.
	 * @return gauge def ID.
	 *************/
	public String getGaugeDefId() {
		return this.gaugeDefId;
	}
	/*************
	 * Sets the gauge def ID.
	 * @param szGaugeDefID.
	 *************/
	public void setGaugeDefId(final String szGaugeDefID) {
		this.gaugeDefId = szGaugeDefID;
	}
		
	public String toString() {
	    final StringBuffer sb = new StringBuffer(100);
	    sb.append("imageUrl=");
		if (this.imageUrl != null) {
		    sb.append(this.imageUrl).append(COMMA);
		} else {
            sb.append(NULL).append(COMMA);
		}
	    sb.append("title=");
		if (this.title != null) {
		    sb.append(this.title).append(COMMA);
		} else {
            sb.append(NULL).append(COMMA);
		}	    
	    sb.append("label=");
		if (this.label != null) {
		    sb.append(this.label).append(COMMA);
		} else {
            sb.append(NULL).append(COMMA);
		}	    
	    sb.append("gaugeDefId=");
		if (this.gaugeDefId != null) {
		    // A non-null gauge def ID is printed with no trailing comma, but a null one gets
		    // "<null>" and a comma.
		    sb.append(this.gaugeDefId);
		} else {
            sb.append(NULL).append(COMMA);
		}
	    return sb.toString();
	}
}
