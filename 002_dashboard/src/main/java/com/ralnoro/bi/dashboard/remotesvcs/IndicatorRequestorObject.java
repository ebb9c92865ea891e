package com.ralnoro.bi.dashboard.remotesvcs;

import com.ralnoro.bi.dashboard.common.ObjectLocation;

/**
 * This class represents information needed by an indicator when it is requested for use in Web Services transactions. 
 *
 */
public class IndicatorRequestorObject {

	// String variables
	private static final String COMMA	=	",";
	private static final String NULL	=	"<null>";
	
	/**
	 * The location is stored and returned as given. No copy is made and nothing is checked.
	 */
	private ObjectLocation szObjectLocation;
	private MapEntryObject [] mapEntryObjects;
	
   	/**
     * Constructor.
     */
    public IndicatorRequestorObject() {
    }
	
	/**
	 * 
	 * @param mapEntryObjects map entry objects
	 */
	public void setParams(MapEntryObject [] mapEntryObjects) {
		// The array is kept by reference, so later changes made by the caller show through
		// getParams.
		this.mapEntryObjects = mapEntryObjects;
	}

	/**
	 * 
	 * @return map entry object array
	 */
	public MapEntryObject [] getParams() {
		return this.mapEntryObjects;
	}
	
	/**
	 * 
	 * @param szObjectLocation Reference to the stored indicator definition information
	 */
	public void setObjectLocation(ObjectLocation szObjectLocation) {
		this.szObjectLocation = szObjectLocation;
	}

	/**
	 * 
	 * @return Reference to the stored indicator definition information
	 */
	public ObjectLocation getObjectLocation() {
		return this.szObjectLocation;
	}
	
	/**
	 * 
	 * @param szWidth Width of thumbnail image (ignored)
	 */
	public void setThumbnailImageSizeWidth(int szWidth) {
	}

	/**
	 * 
	 * @return always 0
	 */
	public int getThumbnailImageSizeWidth() {
		return 0;
	}
	
	/**
	 * 
	 * @param szHeight Height of thumbnail image (ignored)
	 */
	public void setThumbnailImageSizeHeight(int szHeight) {
	}

	/**
	 * 
	 * @return always 0
	 */
	public int getThumbnailImageSizeHeight() {
		return 0;
	}
	
	/**
	 * 
	 * @param szWidth Width of image (ignored)
	 */
	public void setImageSizeWidth(int szWidth) {
	}

	/**
	 * 
	 * @return always 0
	 */
	public int getImageSizeWidth() {
		return 0;
	}
	
	/**
	 * 
	 * @param szHeight Height of image (ignored)
	 */
	public void setImageSizeHeight(int szHeight) {
	}

	/**
	 * 
	 * @return always 0
	 */
	public int getImageSizeHeight() {
		return 0;
	}
	
	/**
	 * Create string describing indicator requestor object
	 */
	@Override
	public String toString() {
		
		StringBuffer sb = new StringBuffer(100);
		sb.append("szObjectLocation=");
		if (szObjectLocation != null) {
			sb.append(szObjectLocation.toString()).append(COMMA);
		} else {
			sb.append(NULL).append(COMMA);
		}

		sb.append("mapEntryObjects=");
		if (mapEntryObjects != null) {
			sb.append("(");
			for (int i = 0; i < mapEntryObjects.length; i++) {
				// Null map entries are skipped. A null final entry leaves a trailing comma before
				// the closing parenthesis.
				if (mapEntryObjects[i] != null) {
					sb.append(mapEntryObjects[i].toString());
					if (i != mapEntryObjects.length - 1) {
						sb.append(COMMA);
					}
				}
			}
			sb.append(")");
		} else {
			sb.append(NULL);
		}
		
		 return sb.toString();
	}	
}
