package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.services.information.metadata.MetadataInterface;

/**
 * A persisted object that keeps some of its properties in the metadata object it is stored in as
 * well; the persistor calls read after loading it and update before saving it.
 */
public interface MetadataUpdatingEntity {

	/**
	 * Reads the properties kept in the metadata object into this object.
	 * @param ctx the request context
	 * @param metadata the metadata object this object was loaded from
	 */
	public void read(DashboardContext ctx, MetadataInterface metadata);

	/**
	 * Writes the properties kept in the metadata object from this object.
	 * @param ctx the request context
	 * @param metadata the metadata object this object is saved in
	 */
	public void update(DashboardContext ctx, MetadataInterface metadata);
}
