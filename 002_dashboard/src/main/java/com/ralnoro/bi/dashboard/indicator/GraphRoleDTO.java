package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.persistence.DTOObject;

/**
 * The GraphRoleDTO represents a role and the property which it maps to, rather
 * then the division of responsibility.
 */
public class GraphRoleDTO implements DTOObject
{
	private static final long serialVersionUID = 1L;

	private String id = null;
	private String propId = null;
	
	/**
	 * GraphRole object.
	 */
	public GraphRoleDTO()
	{
		// Do nothing
	}

	/**
	 * DataSerie object.
	 * 
	 * @param role the graph data series role
	 */
	public GraphRoleDTO(GraphDataSeriesRole role)
	{
		super();
		// The role must not be null; its id and mapped property are copied at construction.
		id = role.getId();
		propId = role.getDataSeriesProperty();
	}

	/**
	 * Group by object.
	 * 
	 * @param group the config 
	 */
	public GraphRoleDTO(GroupByConfig group)
	{
		super();
		// The group must not be null; its group-by property becomes the mapped property.
		id = group.getId();
		propId = group.getGroupByProperty();
	}

	/**
	 * Instantiates a new Generic DTO.
	 * 
	 * @param id the id
	 * @param property the property
	 */
	public GraphRoleDTO(String id, String property)
	{
		super();
		this.id = id;
		this.propId = property;
	}

	/**
	 * Returns the id.
	 * 
	 * @return the id
	 */
	public String getId()
	{
		return id;
	}
	
	/**
	 * Returns the data point property, or an empty string if none is mapped.
	 * 
	 * @return the property
	 */
	public String getProperty()
	{
		// Both null and the "NONE_ID_123456789" marker mean no property is mapped, and both give
		// an empty string, so callers never get null.
		if (propId != null && !propId.equals("NONE_ID_123456789"))
		{
			return propId;
		}
		return "";
	}

}
