/*
 * Builds links that run a stored process through the Director STPRun directive. init resolves the
 * web application root from the name in the bid.StoredProcessWebApp.name property. resolveLink
 * then appends the encoded program path from the template and one name=value pair per template
 * parameter. By default it also appends the single sign-on and login credential strings from
 * DashboardUtil. Links default to the _blank target rather than the parent's _top.
 */
package com.ralnoro.bi.dashboard.link;

import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.param.DashboardParam;
import com.ralnoro.bi.dashboard.param.TypedParamResolver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * StoredProcessLinkHandler
 * 
 * Link Handler implementation to perform the launch of a Stored Process.
 */
public class StoredProcessLinkHandler extends PortalItemLinkHandler
{
	private final String doStr = "Director?_directive=STPRun&_program=";

	/**
	 * Stays null until init finds a root, and gains a trailing slash when it lacks one. Every URL
	 * starts with this value, so init must run before resolveLink.
	 */
	private String spRootUrl = null;

	private String defaultTarget = "_blank";

	
	/**
	 * Constructs a StoredProcess link handler. 
	 */
	public StoredProcessLinkHandler() 
	{
	}

	public void init(Properties props) throws Exception
	{
		String stpAppName = props.getProperty("bid.StoredProcessWebApp.name");
		
	    DashboardServices svcs = DashboardServices.getInstance();
		this.spRootUrl = svcs.getSoftwareComponentURL(stpAppName);

		if (spRootUrl != null && !spRootUrl.endsWith("/"))
		{
			spRootUrl = spRootUrl + "/";
		}
	}

	public boolean supportsParameters()
	{
		return true;
	}

	/**
	 * A template with no URL text yields no link at all, before any URL building or context
	 * access.
	 */
	public Hyperlink resolveLink (HyperlinkTemplate template, TypedParamResolver paramResolver, DashboardContext ctx) 
	{
		if(template.getUrlTemplate() == null) 
		{
			return null;
		}

		String url    = resolveUrlTemplate(template, paramResolver, ctx);
		String target = template.getLinkTarget();
		target        = (target != null ? target  : this.defaultTarget);
		
		return new Hyperlink(url, target);
	}
	
	public List getLinkInfoList(DashboardContext ctx, String type) 
	{
	    DashboardServices dboardServices = DashboardServices.getInstance();

		return dboardServices.getStoredProcessLinks(ctx);
	}

	private String resolveUrlTemplate(HyperlinkTemplate template, TypedParamResolver paramResolver, DashboardContext ctx)
	{
		String url = "";
		 
		url = this.spRootUrl + doStr;
		
		String reportCall = makeReportCall(template, paramResolver);
		url += reportCall;
		
		// SSO parameters are added unless the "sso" request parameter starts with something other than "t"
		String doSSO = ctx.getHttpServletRequest().getParameter("sso");
		// For example, sso=false leaves the strings off, while sso=true or no sso parameter adds
		// them. ctx and its request must be non-null at this point.
		if (doSSO == null || doSSO.length() == 0 || doSSO.startsWith("t"))
		{
			String ssoStr = DashboardUtil.getSsoParamString(ctx);
			String credStr = DashboardUtil.getLoginCredentials(ctx);
			url = url + ssoStr + credStr;
		}
		
		return url;
	}

    /**
     * Returns the encoded program path followed by & and then name=value& for each parameter in
     * list order, so the result ends in &. For example, program P with parameter region resolving
     * to East gives P&region=East&.
     */
    String makeReportCall(HyperlinkTemplate template, TypedParamResolver resolver)
	{
	    if ( template == null ) 
	    {
	        return null;
	    }

	    StringBuffer reportCall = new StringBuffer( DashboardUtil.urlEncodeUtf8(template.getUrlTemplate()) );
	    reportCall.append("&");

	    ArrayList params =  template.getParams();

	    if ( params != null )
		{
		    Iterator itor = params.iterator();
			while ( itor.hasNext() ) 
			{
			    DashboardParam param = (DashboardParam)itor.next();

			    String paramName = param.getTargetName();
				// Stays empty when no resolver is given, so the parameter name is still sent with
				// an empty value.
				String paramVal = "";
				
				if ( resolver != null ) 
				{
				    paramVal = resolver.resolveParameter(param);
				    resolver.resolveParameterAsTypedValue(param);
			    }

			    reportCall.append( DashboardUtil.urlEncodeUtf8(paramName) );
				reportCall.append( "=" );
				reportCall.append( DashboardUtil.urlEncodeUtf8(paramVal) );
				reportCall.append( "&"  );
			}
		}

		return reportCall.toString();
	}

	public String getEditorPane(String type)
	{
		return null;
	}	
}
