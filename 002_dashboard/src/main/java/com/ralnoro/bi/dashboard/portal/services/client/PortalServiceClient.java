package com.ralnoro.bi.dashboard.portal.services.client;

import javax.servlet.http.HttpServletRequest;

/**
 * Builds portal URLs for the dashboard; BEAN_NAME is the bean name of the implementation.
 */
public interface PortalServiceClient {

	public static final String BEAN_NAME = "portalServiceClientBID";

	/**
	 * Use the Portal Global Dashboard service endpoint to get the "secure BI Portal". (sbip) URL.
	 * This URL will launch a particular portal page including a particular tab and a particular
	 * portlet for a particular user.
	 *
	 * The parameters on the URL will depend on the page and tab that is launched.
	 *
	 * Some examples:
	 * singleTabParams:
	 *  Page Title=My Analysis&Tab Title=Tab2
	 * twoTabParam
	 *  Page Title=My Analysis&Trend Tab=Tab1&report=abc
	 * threeTabParams:
	 *  Page Title=My Analysis&Initial focus=MOREINFOTAB&entityKey=xyz
	 * twoPage&twoTabParams:
	 *  Page Title=Another Page&Tab2=Tab2&report=def
	 *
	 * For portlets with only one tab, they can choose to define the tab title as anything.
	 * We defined the tab title to be exactly th same as the portlet title because
	 * users can choose to rename the portlet at run-time.
	 */

	/** request the Portal Global Dashboard SBIP URL
	 * @param HttpServletRequest
	 * @param queryString - contains "Page Title" [and others parms]
	 * @return
	 */
	public String sbipUrlRequest(HttpServletRequest request, String queryString) throws Exception;

	/** request the Portal Global Dashboard Viewer URL
	 * @param HttpServletRequest
	 * @param entityName - isEntityName:return the viewer url of iviewer or report, if no, return the viewer all jsp
	 * @param url- the repository folder's name, if user select it's child to be viewed, query is expected
	 * @param query - files user selected to be viewed [and others parms]
	 * @param showBackToLink - yes or no, whether show back to portal link.
	 * @param backFolderIds - the link's name
	 * @return String viewerurl
	 */
    public String viewerUrlRequest(HttpServletRequest request, String entityName, String url, String query, String showBackToLink, String  backFolderIds) throws Exception;

    /** request the Portal Global Dashboard Viewer email URL
	 * @param HttpServletRequest
	 * @param queryString - contains "Page Title" [and others parms]
	 * @return
	 */
	public String viewerEmailUrlRequest(HttpServletRequest request, String queryString) throws Exception;

	    /**
	     * This method returns the URI that will take Information delivery portal to display
	     * the main page.
	     *
	     * @return URI that will take Information delivery portal to display the main page.
	     */
	    public String getBackToPortalUri();

}
