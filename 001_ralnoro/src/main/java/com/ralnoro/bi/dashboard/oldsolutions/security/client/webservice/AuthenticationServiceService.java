/*
 * Declares a JAX-RPC service that hands out AuthenticationService client ports, either at its own
 * address or at a given URL, failing with ServiceException.
 */
package com.ralnoro.bi.dashboard.oldsolutions.security.client.webservice;

import com.ralnoro.bi.dashboard.oldsolutions.security.client.AuthenticationService;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface AuthenticationServiceService extends Service {
    public java.lang.String getAuthenticationServiceAddress();

    public AuthenticationService getAuthenticationService() throws ServiceException;

    public AuthenticationService getAuthenticationService(URL portAddress) throws ServiceException;
}
