/*
 * Puts a TimestampedWebSvcObject behind the Timestamped interface by passing every accessor
 * straight to the wrapped object, so changes made through either are seen by both. getParameterMap
 * also turns the parameter array into a map.
 */
package com.ralnoro.bi.dashboard.remotesvcs;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.timestamp.Timestamped;

import java.util.HashMap;
import java.util.Map;

public class TimestampedWebSvcObjectExt  implements Timestamped 
{
	private static Logger logger = Logger.getLogger(TimestampedWebSvcObjectExt.class);
	private TimestampedWebSvcObject obj;
	
	/**
	 * When debug logging is on, obj.toString runs here, so obj and its location must then be
	 * non-null.
	 */
	TimestampedWebSvcObjectExt(TimestampedWebSvcObject obj) 
	{
		this.obj = obj;
		if(logger.isDebugEnabled()) {
		  logger.debug(obj.toString());
		}
		
	}
	
	public TimestampedWebSvcObject getTimestampedWebSvcObject() 
	{
		return this.obj;
	}
	
	
	public String getType() 
	{
		return obj.getType();
	}
	
	public void setType(String type) 
	{
		obj.setType(type);
	}
	
	public void setTimestamp(Long currentTimestamp) 
	{
		obj.setTimestamp(currentTimestamp);
	}

	public Long getTimestamp() 
	{
		return obj.getTimestamp();
	}
	
	public void setLocation(ObjectLocation location) 
	{
		obj.setLocation(location);
	}

	public ObjectLocation getLocation() 
	{
		return obj.getLocation();
	}

	public void setParameters(MapEntryObject[] mapEntryObjects) 
	{
		obj.setParameters(mapEntryObjects);
	}
	
	public MapEntryObject[] getParameters() 
	{
		return obj.getParameters();
	}
	
	/**
	 * Builds a new map on each call; a null array gives an empty map, and for a repeated key the
	 * later entry wins. Changes to the map do not reach the array.
	 */
	public Map<String, String> getParameterMap() 
	{
		MapEntryObject[] mapEntryObjects  = getParameters();
		Map<String, String> paramMap = new HashMap<String, String>();
		if (mapEntryObjects != null) {
			for(MapEntryObject mapEntryObject : mapEntryObjects) {
				paramMap.put(mapEntryObject.getKey(), mapEntryObject.getValue());
			}
		}
		return paramMap;
	}
	
	public void setRemoved(boolean isRemoved) 
	{
		obj.setRemoved(isRemoved);
	}

	public boolean isRemoved() 
	{
		return obj.isRemoved();
	}

}
