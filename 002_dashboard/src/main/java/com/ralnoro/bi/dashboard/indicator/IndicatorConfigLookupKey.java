package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.common.DashboardUtil;

import java.util.Objects;

/**
 * A complex lookup key to allow 
 *  indicators configurations (saved at user or global level with a certain id) to be 
 * identified by multiple columns (indicator_id, store, user_name)
 * 
 */
public class IndicatorConfigLookupKey
{

	private String indicatorId = null;
	private String store = null;
	private String storePrincipal = null;

	/**
	 * Two keys are equal when indicator id, store and principal are each equal; hashCode uses the
	 * same three fields, as HashMap needs.
	 */
	@Override
	public boolean equals(Object o)
	{
		if(o == null)
		{
			return false;
		}
		if(o instanceof IndicatorConfigLookupKey == false)
		{
			return false;
		}
	
		IndicatorConfigLookupKey otherKey = (IndicatorConfigLookupKey)o;
		
		return DashboardUtil.isEqual(this.getIndicatorId(), otherKey.getIndicatorId())
				&& DashboardUtil.isEqual(this.getStore(), otherKey.getStore())
		        && DashboardUtil.isEqual(this.getStorePrincipal(), otherKey.getStorePrincipal());
	}

	@Override
	public int hashCode()
	{
		// Objects.hash accepts null fields, so a key with unset fields still hashes.
		return Objects.hash(getIndicatorId(), getStore(), getStorePrincipal());
	}

	public String getIndicatorId() {
		return indicatorId;
	}

	public void setIndicatorId(String indicatorId) {
		this.indicatorId = indicatorId;
	}

	public String getStore() {
		return store;
	}

	/**
	 * The store is kept as free text and compared exactly, so "user" and "USER" make different
	 * keys.
	 */
	public void setStore(String store) {
		this.store = store;
	}

	public String getStorePrincipal() {
		return storePrincipal;
	}

	public void setStorePrincipal(String userName) {
		this.storePrincipal = userName;
	}
}
