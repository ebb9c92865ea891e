/*
 * Declares a JAX-RPC service that reports its endpoint address and hands out SpmWS_PortType stubs,
 * for that address or a given URL.
 */
package com.ralnoro.bid.oldsolutions.spm.webservices.axis.client;

public interface SpmWSService extends javax.xml.rpc.Service
{
    public java.lang.String getSpmWSAddress();

    public SpmWS_PortType getSpmWS() throws javax.xml.rpc.ServiceException;

    public SpmWS_PortType getSpmWS(java.net.URL portAddress)
        throws javax.xml.rpc.ServiceException;
}
