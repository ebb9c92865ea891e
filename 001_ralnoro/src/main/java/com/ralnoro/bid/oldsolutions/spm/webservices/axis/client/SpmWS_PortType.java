/*
 * Declares the remote calls of the SPM web service. Every call except rommel takes a session ID as
 * its first argument, and most return their result as a String document. As a java.rmi.Remote
 * interface, every method declares RemoteException, and several also declare ScorecardException.
 */
package com.ralnoro.bid.oldsolutions.spm.webservices.axis.client;

public interface SpmWS_PortType extends java.rmi.Remote
{
    /**
     * Like getHierarchiesListDocument and both cell-value calls, this declares no
     * ScorecardException, so callers only need to handle RemoteException.
     */
    public java.lang.String getAttributeFilterListDocument(
        java.lang.String sessionID, java.lang.String paramenter_1)
        throws java.rmi.RemoteException;

    public java.lang.String getScorecardElementDocument(
        java.lang.String sessionID, java.lang.String paramenter_1,
        java.lang.String paramenter_2)
        throws java.rmi.RemoteException, ScorecardException;

    public java.lang.String getTemplateDocument(java.lang.String sessionID,
        java.lang.String paramenter_1)
        throws java.rmi.RemoteException, ScorecardException;

    public java.lang.String getProjectListDocument(java.lang.String sessionID,
        java.lang.String paramenter_1)
        throws java.rmi.RemoteException, ScorecardException;

    public java.lang.String getProjectElementDocument(
        java.lang.String sessionID, java.lang.String paramenter_1,
        java.lang.String paramenter_2)
        throws java.rmi.RemoteException, ScorecardException;

    /**
     * Only document call that needs nothing besides the session ID.
     */
    public java.lang.String getTemplateListDocument(java.lang.String sessionID)
        throws java.rmi.RemoteException, ScorecardException;

    public java.lang.String getElementDetailDocument(
        java.lang.String sessionID, java.lang.String paramenter_1)
        throws java.rmi.RemoteException, ScorecardException;

    public java.lang.String getHierarchiesListDocument(
        java.lang.String sessionID, java.lang.String projectId)
        throws java.rmi.RemoteException;

    public java.lang.String getScorecardDocument(java.lang.String sessionID,
        java.lang.String paramenter_1)
        throws java.rmi.RemoteException, ScorecardException;

    /**
     * Batch form of getSpmCellValue: several request models go in one call, and returnDetails is
     * passed through to the service.
     */
    public java.lang.Object[] getSpmCellValues(java.lang.String sessionID,
        java.lang.Object[] reqModels, boolean returnDetails)
        throws java.rmi.RemoteException;

    /**
     * Addresses one cell by project, element, attribute, row and column keys, plus a further
     * String and long passed as given.
     */
    public java.lang.String getSpmCellValue(java.lang.String sessionID,
        java.lang.String projectKey, java.lang.String elementKey,
        java.lang.String attributeKey, java.lang.String rowKey,
        java.lang.String colKey, java.lang.String paramenter_6,
        long paramenter_7)
        throws java.rmi.RemoteException;

    /**
     * The only call that declares the data-not-found and security exceptions separately from
     * ScorecardException.
     */
    public java.lang.String getProjectDocument(java.lang.String sessionID,
        java.lang.String parameter_1)
        throws java.rmi.RemoteException, ScorecardException,
            ScorecardDataNotFoundException, ScorecardSecurityException;

    /**
     * Unlike the other document calls, this one also takes a Calendar.
     */
    public java.lang.String getDiagramDocument(java.lang.String sessionID,
        java.lang.String paramenter_1, java.util.Calendar cal)
        throws java.rmi.RemoteException, ScorecardException;

    /**
     * Takes no session ID and returns a typed SPMCellValueDTO instead of a String.
     */
    public SPMCellValueDTO rommel() throws java.rmi.RemoteException;
}
