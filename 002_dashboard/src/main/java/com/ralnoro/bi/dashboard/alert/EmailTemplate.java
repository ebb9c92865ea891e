/*
 * An email template entity that keeps a template file name and a preview URL, and hands casting
 * and decasting to the IndicatorManager singleton. Its content copy methods keep nothing:
 * isContentCopied returns false, setContentCopy ignores its input and getContentCopy returns null.
 */
package com.ralnoro.bi.dashboard.alert;

import com.ralnoro.bi.dashboard.common.Castable;
import com.ralnoro.bi.dashboard.common.PersistedDashboardFrameworkEntity;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;

public class EmailTemplate
	extends PersistedDashboardFrameworkEntity
	implements Castable
{

	private static final long serialVersionUID = 1L;

	public static String DEFAULT_TEMPLATE = "BIDAlert_default";
	
	String previewUrl = null;	
	String templateFile = null;

	public void
	setTemplateFile(String templateFile) 
	{
		this.templateFile = templateFile;
	}

	public String
	getTemplateFile() 
	{
		return templateFile;
	}

	public void
	setPreviewUrl(String previewUrl) 
	{
		this.previewUrl = previewUrl;
	}

	public String
	getPreviewUrl() 
	{
		return previewUrl;
	}
	
	public boolean
	isContentCopied()
	{
		return false;
	}

	public void 
	setContentCopy(byte[] content)
	{
	}
	
	public byte[]
	getContentCopy()
	{
		return null;
	}
	
	/**
	 * Both cast and removeCast pass this same object to the shared IndicatorManager instance, one
	 * to cast and the other to decast.
	 */
	public void
    cast() 
    {
        IndicatorManager.getInstance().cast(this);
    }

    public void
    removeCast() 
    {
        IndicatorManager.getInstance().decast(this);
    }

}
