/*
 * Mutable holder for per-request portlet values: user, user id, portlet id, portlet root,
 * protocol, originating host, port and web context, and an update-permission flag. The session ids
 * are not stored here but read through the PortletRequestInfoKey given at construction. The user,
 * user id, portlet id and portlet root setters are protected, so only this package or subclasses
 * can set them.
 */
package com.ralnoro.bi.dashboard.context;

public class PortletRequestInfo {

    private String user;
    private String userId;
    private String portletId;
    private String themeRoot;
    private String portletRoot;
    private String dashboardRoot;
    private String portalRoot;
    private String protocol;
    private String orgHost;
    /**
     * Stays 0 until setOriginatingPort is called.
     */
    private int orgPort;
    private String orgWebContext;
    private Boolean canUpdatePortlet;
    private PortletRequestInfoKey key;

    public PortletRequestInfo(PortletRequestInfoKey key) {
        this.key = key;
    }

    /**
     * When the key is null, this getter and the two after it return null.
     */
    public String getSaspfsRootSessionId() {
        return key != null?key.getSaspfsRootSessionId():null;
    }

    public String getSaspfsSessionId() {
        return key != null ? key.getSaspfsSessionId() : null;
    }

    public String getBipSessionId() {
        return key != null ? key.getBipSessionId() : null;
    }

    public String getProtocol() {
        return protocol;
    }

    protected void setUserId(String userId) {
        this.userId = userId;
    }

    public void setOriginatingHost(String orgHost) {
        this.orgHost = orgHost;
    }

    public void setOriginatingPort(int port) {
        orgPort = port;
    }

    public void setOriginatingWebContext(String orgWebContext) {
        this.orgWebContext = orgWebContext;
    }

    protected void setPortletId(String portletId) {
        this.portletId = portletId;
    }

    protected void setPortletRoot(String portletRoot) {
        this.portletRoot = portletRoot;
    }

    protected void setUser(String user) {
        this.user = user;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getUserId() {
        return userId;
    }

    public String getUser() {
        return user;
    }

    public String getPortletId() {
        return portletId;
    }

    /**
     * Returns the portlet id, so the context id and portlet id are always the same value.
     */
    public String getContextId() {
        return portletId;
    }

    public String getPortletRoot() {
        return portletRoot;
    }

    public String getOriginatingHost() {
        return orgHost;
    }

    public int getOriginatingPort() {
        return orgPort;
    }

    public String getOriginatingWebContext() {
        return orgWebContext;
    }

    /**
     * Null until setCanUpdatePortlet has been called, so a null result means the flag was never
     * set, not that updating is denied.
     */
    public Boolean getCanUpdatePortlet() {
        return canUpdatePortlet;
    }

    public void setCanUpdatePortlet(boolean bCanUpdatePortlet) {
        canUpdatePortlet = new Boolean(bCanUpdatePortlet);
    }
}
