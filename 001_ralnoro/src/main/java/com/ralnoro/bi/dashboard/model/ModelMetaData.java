package com.ralnoro.bi.dashboard.model;

import java.util.List;

/**
 * Represents the meta data for a model.
 * Given a DataPoint for a model, a set of bindings could
 * be created which represent the fields relevant to defining
 * a relationship between this model, and a relationship at a higher level
 * which is comprised of models. e.g. a hypercube.
 * 
 *
 */
public class ModelMetaData 
{
	/**
	 * All lookups go through this one sample point; when it is null every getter returns null
	 * instead of throwing.
	 */
	DataPoint sampleDataPoint = null;
	
	protected ModelMetaData()
	{
		
	}
	public ModelMetaData(DataPoint sampleDataPoint)
	{
		this.sampleDataPoint = sampleDataPoint;
	}
	
	public List getPropertyIds()
	{
		if (sampleDataPoint == null)
		{
			return null;
		}
		return sampleDataPoint.getPropertyIds();
	}
	
	public List getMappedPropertyIds()
	{
		if (sampleDataPoint == null)
		{
			return null;
		}
		return sampleDataPoint.getMappedPropertyIds();
	}
	
	public String getPropertyMetaName(String id)
	{
		if (sampleDataPoint == null)
		{
			return null;
		}
		// Null both when there is no sample point and when the id is unknown, so callers cannot
		// tell those cases apart.
		DataValue dv = sampleDataPoint.getProperty(id);
		if (dv == null)
		{
			return null;
		}
		String metaName = dv.getMetaNameForValue();
		return metaName;
	}
	public String getPropertyMetaNameForNameField(String id)
	{
		if (sampleDataPoint == null)
		{
			return null;
		}
		DataValue dv = sampleDataPoint.getProperty(id);
		if (dv == null)
		{
			return null;
		}
		String metaNameForName = dv.getMetaNameForName();
		return metaNameForName;
	}
	
	public String getPropertyType(String id)
	{
		if (sampleDataPoint == null)
		{
			return null;
		}
		DataValue dv = sampleDataPoint.getProperty(id);
		if (dv == null)
		{
			return null;
		}
		return dv.getType();
	}
	
	/**
	 * Equality rests only on the sample point, and hashCode follows its property count.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		// Exact class match, so a subclass instance never equals a base instance even with the
		// same sample point.
		if (getClass() != obj.getClass())
		{
			return false;
		}
		ModelMetaData other = (ModelMetaData) obj;
		if (sampleDataPoint == null)
		{
			if (other.sampleDataPoint != null)
			{
				return false;
			}
		}
		else if (!sampleDataPoint.equals(other.sampleDataPoint))
		{
			return false;
		}
		return true;
	}

	@Override
	public int hashCode()
	{
		return (sampleDataPoint == null) ? 0 : sampleDataPoint.getPropertyIds().size();
	}
}
