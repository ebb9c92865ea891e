/*
 * A mutable holder for one object's type, location, timestamp, removed flag and key/value
 * parameters, built through bean accessors. toString renders all fields on one line for logging.
 */
package com.ralnoro.bi.dashboard.remotesvcs;

import com.ralnoro.bi.dashboard.common.ObjectLocation;

public class TimestampedWebSvcObject 
{
	private String type;
	private ObjectLocation location;
	/**
	 * Stored as a primitive and 0 until set; setTimestamp unboxes its argument, so it needs a
	 * non-null Long.
	 */
	private long timestamp;
	private boolean isRemoved;
	/**
	 * setParameters keeps the given array itself, so later changes to its elements show up here.
	 */
	private MapEntryObject[] mapEntryObjects;
	private static final String COMMA = ",";
	
	public TimestampedWebSvcObject() 
	{
		
	}
	
	public String getType() 
	{
		return this.type;
	}
	
	public void setType(String type) 
	{
		this.type = type;
	}
	
	public void setTimestamp(Long currentTimestamp) 
	{
		this.timestamp = currentTimestamp.longValue();
	}

	public Long getTimestamp() 
	{
		return Long.valueOf(timestamp);
	}
	
	public void setLocation(ObjectLocation location) 
	{
		this.location = location;
	}

	public ObjectLocation getLocation() 
	{
		return location;
	}

	public void setParameters(MapEntryObject[] mapEntryObjects) 
	{
		this.mapEntryObjects = mapEntryObjects;
	}
	
	public MapEntryObject[] getParameters() 
	{
		return mapEntryObjects;
	}
	
	public void setRemoved(boolean isRemoved) 
	{
		this.isRemoved = isRemoved;
	}

	public boolean isRemoved() 
	{
		return isRemoved;
	}

	
	/**
	 * Needs a non-null location. Both a null and an empty parameter array print as
	 * "mapEntryObjects=<null>"; with type chart, timestamp 5 and no parameters the output ends
	 * "timestamp=5,isRemoved=false,mapEntryObjects=<null>".
	 */
	public String toString() 
	{
  	StringBuffer sb = new StringBuffer(100);
  	
  	sb.append("type=").append(type).append(COMMA);
  	sb.append("location=").append(location.toString()).append(COMMA);
  	sb.append("timestamp=").append(timestamp).append(COMMA);
    String val;
  	if(isRemoved) {
  	  val="true";
  	} else {
  	  val="false";
  	}
  	sb.append("isRemoved=").append(val).append(COMMA);
  	
  	if (mapEntryObjects != null && mapEntryObjects.length > 0) {
      sb.append("mapEntryObjects=(");
      
      for(int i=0;i<mapEntryObjects.length; i++) {
        sb.append(mapEntryObjects[i].toString());
        if(i != mapEntryObjects.length - 1) {
          sb.append(COMMA);
        }
      }
      sb.append(")");
    } else {
      sb.append("mapEntryObjects=<null>");
    }
  	
  	return sb.toString();
	}
}
