/*
 * Holds the persisted settings of a data source: the provider class name, the connect-as mode used
 * for caching, whether caching is allowed, a default timing cache directive, a row limit and a raw
 * content copy. Field initializers supply the defaults (REQUEST_USER, caching allowed and 10000
 * rows), so a new definition carries them before any setter runs. cast and removeCast add this
 * definition to, or remove it from, the IndicatorModelManager provider table.
 */
package com.ralnoro.bi.dashboard.provider;

import com.ralnoro.bi.dashboard.cache.TimingCacheDirective;
import com.ralnoro.bi.dashboard.common.Castable;
import com.ralnoro.bi.dashboard.common.PersistedDashboardFrameworkEntity;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;

/**
 * DataSourceDef
 * <p>
 * Represents a defined data source for which we locate
 * and instantiate a specific provider in order to connect,
 * query, and cache data values.  
 */
public class DataSourceDef extends PersistedDashboardFrameworkEntity implements Castable
{
	//Serial Version UID
	private static final long serialVersionUID = 1L;
	
	/**
	 * Each constant carries the text form used to store it; isValid and getEnum match that text
	 * ignoring case.
	 */
	public enum CONNECT_AS {
		TRUSTED_USER("TRUSTED"),
		SPECIFIED_COMMON_USER("SPECIFIED"),
		REQUEST_USER("REQUEST");	   
	      
	    private String _connectAs;
	      
		CONNECT_AS(String connectAs){
			_connectAs = connectAs;
		}
	      
		public String getText(){
			return _connectAs;
		}

		/**
		 * Returns false for null; otherwise it returns true exactly when getEnum would return a
		 * constant.
		 */
		public static boolean isValid(String text)
		{
			return text != null &&
			      (TRUSTED_USER.getText().equalsIgnoreCase(text) ||
			       SPECIFIED_COMMON_USER.getText().equalsIgnoreCase(text) ||
			       REQUEST_USER.getText().equalsIgnoreCase(text));
		}

		/**
		 * Example: "trusted" returns TRUSTED_USER, while null or an unknown text such as "admin"
		 * returns null instead of throwing.
		 */
		public static CONNECT_AS getEnum(String text)
		{
			if (text == null)
				{
				return null;
				}
			if (TRUSTED_USER.getText().equalsIgnoreCase(text)) 
			{
			   return TRUSTED_USER;
			}
			else if (SPECIFIED_COMMON_USER.getText().equalsIgnoreCase(text)) 
			{
				return SPECIFIED_COMMON_USER;
			}
			else if (REQUEST_USER.getText().equalsIgnoreCase(text)) 
			{
				return REQUEST_USER;
			}
			else
			{
				return null;
			}
		}
	}
	
	final static public CONNECT_AS DEFAULT_CONNECT_AS = CONNECT_AS.REQUEST_USER;
	final static private boolean DEFAULT_CACHING_ALLOWED = true;
	
	private String providerClass = null;
	private String forceSerial = null;
	private CONNECT_AS connectAsStr = DEFAULT_CONNECT_AS;   //Important: need following as initializer as these are the defaults
	private boolean isCachingAllowed = DEFAULT_CACHING_ALLOWED;
	// Limit source data size.
	private int  maxRowCount=10000;  //Maximum number of data points(aka rows)

	// Default cache timing directive
	private TimingCacheDirective defaultCacheDirective = null;
	
	private byte[] _content = null;
	
	public void setProviderClass(String classname)
	{
		this.providerClass = classname;
	}
	
	public String getForceSerial() {
		return forceSerial;
	}

	public void setForceSerial(String forceSerial) {
		this.forceSerial = forceSerial;
	}

	public String getProviderClass()
	{
		return this.providerClass;
	}
	
	public void  setConnectAsForCaching(CONNECT_AS connectAsStr ){
		this.connectAsStr = connectAsStr;
	}
	
	public CONNECT_AS  getConnectAsForCaching( ){
		return connectAsStr;
	}
	
	public void setIsCachingAllowed(boolean b){
		this.isCachingAllowed = b;
	}
	
	public boolean getIsCachingAllowed(){
		return this.isCachingAllowed;
	}
	
	public void setDefaultTimingCacheDirective(TimingCacheDirective cacheDirective){
		this.defaultCacheDirective = cacheDirective;
	}
	
	public TimingCacheDirective getDefaultTimingCacheDirective(){
		return defaultCacheDirective;
	}
	
	public boolean isContentCopied(){
		return true;
	}
	
	/**
	 * Stores the given array reference itself, so later changes to the caller's array show through
	 * getContentCopy.
	 */
	public void setContentCopy(byte[] content){
		this._content = content;
	}
	
	public byte[] getContentCopy(){
		return this._content;
	}
	
	/**
	 * Registers this definition in the IndicatorModelManager provider table; removeCast undoes
	 * this through the same singleton.
	 */
	public void cast(){
		IndicatorModelManager.getInstance().addUpdateProviderTable(this);
	}
	
	public void removeCast(){
		IndicatorModelManager.getInstance().removeUpdateProviderTable(this);
	}

	/**
	 * AbstractProvider.init copies this value into its own maxRowCount, so a later change here
	 * reaches only providers initialized after it.
	 */
	public int getMaxRowCount() {
		return maxRowCount;
	}

	public void setMaxRowCount(int maxRowCount) {
		this.maxRowCount = maxRowCount;
	}
}
