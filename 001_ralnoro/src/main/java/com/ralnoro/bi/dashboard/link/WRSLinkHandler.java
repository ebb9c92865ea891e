/*
 * Builds links that open a report through the DashboardWRSServlet directive. resolveLink forms an
 * absolute servlet URL from the context's protocol, originating host and port, and the dashboard
 * web root. It adds the encoded report name taken from the template's URL text, then a numbered
 * block of parameter names, values and type codes from makeReportCall. Optional jsr168return and
 * Referer pairs come last. maxparams gives the number of numbered triples, and the link target is
 * sent again as _target.
 */
package com.ralnoro.bi.dashboard.link;

import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.model.TypedValue;
import com.ralnoro.bi.dashboard.param.DashboardParam;
import com.ralnoro.bi.dashboard.param.TypedParamResolver;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * WRSLinkHandler
 * 
 * This is the LinkHandler implmentation used to link to reports through the
 * DashboardWRSServlet directive, passing the report name and the numbered
 * parameter names, values and types.
 */
public class WRSLinkHandler extends AbstractLinkHandler 
{
	/**
	 * Query parameter that carries the report name; its value is the template's URL text, not a
	 * resolved URL.
	 */
	public static String REPORTNAME = "rptname";
	public static String REPORTVARS = "rptvars";
	public static String WRSROOT = "wrsroot";
	private String launchStr = "Director?_directive=DashboardWRSServlet&";


	/** 
	 * Initialize this link handler.
	 */
	public void init(Properties props) throws Exception 
	{
	}

	public String getEditorPane() 
	{
		return null;
	}
	
	public List getLinkInfoList() throws LinkInfoListNotSupportedException
	{
		return null;	
	}

	public Hyperlink resolveLink(HyperlinkTemplate template, TypedParamResolver paramResolver, DashboardContext ctx) 
	{
		Logger.debug(this, "Resolve link template: " + template);
		
		String target = template.getLinkTarget();
		target = (target != null ? target  : "_top");

		DashboardServices ds = DashboardServices.getInstance();
		// A non-empty Resource.root application property overrides the context's dashboard root.
		String bidWebRoot = (String)ds.getApplicationProperties().get("Resource.root");
		if (bidWebRoot == null || bidWebRoot.length() == 0)
		{
			bidWebRoot = ctx.getDashboardRoot();
		}
		
		String wrsRoot = "";
		if( ctx != null )
		{
			try
			{
				URL url = new URL(ctx.getProtocol(), ctx.getOriginatingHost(),
					ctx.getOriginatingPort(),
					bidWebRoot + launchStr);
				wrsRoot = url.toExternalForm();
			}
			catch (MalformedURLException e)
			{
				// On failure wrsRoot stays empty, so the link becomes relative and starts with the
				// rptname pair.
				Logger.error(this, "Failed to build the initial WRSServlet root url.");
				Logger.log(this, e);
			}

			

		}

		String reportNameStr = REPORTNAME
			+ "=" + DashboardUtil.urlEncodeUtf8(template.getUrlTemplate());
		
		String reportVarsStr = makeReportCall(template, paramResolver);				
		
	    // reportVarsStr starts with &, so it follows the report name directly.
	    String url = wrsRoot + reportNameStr + reportVarsStr;		
		String jsr168return = ctx.getJsr168ReturnUrl();
		// Only null skips this step. An empty return URL still adds an empty jsr168return pair,
		// unlike the portal item handler.
		if( jsr168return != null)
		{
			url += "&jsr168return=" + DashboardUtil.urlEncodeUtf8(jsr168return);
		}
		
		String referer = ctx.getReferer();
		if( referer != null)
		{
			try
			{
				// If encoding throws, the Referer pair is left off and the link is still returned.
				url += "&Referer=" + URLEncoder.encode(referer, "UTF-8");
			}
			catch(Exception e)
			{
			}
		}
		
		return new Hyperlink(url, target);
	}

	/**
	 * Numbers parameters from 0 in list order. For example, one parameter region resolving to the
	 * String East gives &param0=region&val0=East&type0=s&maxparams=1&_target=_top. A null
	 * parameter list gives &&_target=_top with no maxparams.
	 */
	private String makeReportCall(HyperlinkTemplate template, TypedParamResolver resolver)
	{
	    if ( template == null ) 
	    {
	        return null;
	    }

	    StringBuffer reportCall = new StringBuffer();
	    reportCall.append("&");

	    ArrayList params =  template.getParams();
		int i = 0;

	    if ( params != null )
		{
		    Iterator itor = params.iterator();
			while ( itor.hasNext() ) 
			{
			    DashboardParam param = (DashboardParam)itor.next();

			    String paramName = param.getTargetName();
				String paramVal = "";
				String paramType = "";
				
				// Without a resolver, each value and type code is sent empty.
				if ( resolver != null ) 
				{
				    paramVal = resolver.resolveParameter(param);
				    TypedValue tv = resolver.resolveParameterAsTypedValue(param);

				    // Type codes: s = string, n = number, d = date
				    Object paramTypeObj = ( tv != null ? tv.getValueObject() : null );
				    // Only String, Double and java.sql.Date values get a code. Any other value, or
				    // no typed value at all, leaves the type empty and logs an error.
				    if(paramTypeObj instanceof String)
				    {
				    	paramType = "s";
				    }
				    else if(paramTypeObj instanceof Double)
				    {
				    	paramType = "n";
				    }
				    else if(paramTypeObj instanceof Date)
				    {
				    	paramType = "d";
				    }
				    else
				    {
				    	Logger.error(this, "Failed to determine parameter type for parameter: " + paramName);
				    }
			    }

			    reportCall.append("param");
			    reportCall.append(i);
			    reportCall.append("=");
			    reportCall.append( DashboardUtil.urlEncodeUtf8(paramName) );
				reportCall.append( "&"  );			    
			    reportCall.append("val");
			    reportCall.append(i);
			    reportCall.append("=");
			    reportCall.append( DashboardUtil.urlEncodeUtf8(paramVal) );
				reportCall.append( "&"  );			    
			    reportCall.append("type");
			    reportCall.append(i);
			    reportCall.append("=");
			    reportCall.append( DashboardUtil.urlEncodeUtf8(paramType) );
				reportCall.append( "&"  );
				i++;
			}
		    // maxparams equals the count of triples written, because i is incremented once per
		    // parameter.
		    reportCall.append("maxparams=");
			reportCall.append(i);
		}

	    // Uses the same _top default as resolveLink, so _target matches the Hyperlink's own
	    // target.
	    String target = template.getLinkTarget();
		target = (target != null ? target  : "_top");

	    reportCall.append("&_target=");
	    reportCall.append(target);
		
		return reportCall.toString();
	}	

	/**
	 * Gets the editor pane for this link panel.
	 */
	public String getEditorPane(String type)
	{
		return null;
	}

	/**
	 * Gets the link info list for this link panel.
	 */
	public List getLinkInfoList(DashboardContext ctx, String type)
	{
	    // Returns the same portal item list as the portal item handler, passing the type through.
	    DashboardServices dboardServices = DashboardServices.getInstance();

		return dboardServices.getPortalItems(ctx, type, true);
	}


}
