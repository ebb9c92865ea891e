/*
 * Builds the Axis client for the authentication web service. The constructor registers bean
 * serializers for the three transfer types, and the no-argument getter turns the stored address
 * into a URL and hands it to the URL overload, which asks Axis for a dynamic proxy. The address is
 * read at each call, so a change made through the setter affects only ports got afterwards.
 */
package com.ralnoro.bi.dashboard.oldsolutions.security.client.webservice;

import com.ralnoro.bi.dashboard.oldsolutions.security.client.AuthenticationService;
import com.ralnoro.bi.dashboard.oldsolutions.security.client.ClientLoginDTO;
import com.ralnoro.bi.dashboard.oldsolutions.security.client.ContextDTO;
import com.ralnoro.bi.dashboard.oldsolutions.security.dto.SecurityDTO;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.encoding.TypeMapping;

import org.apache.axis.Constants;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * Axis service locator of the authentication web service. The port is an Axis dynamic proxy bound
 * to the endpoint address; the address is the setting AuthenticationService.address (a Java
 * system property), by default the service on this machine, unless
 * setAuthenticationServiceEndpointAddress gives another.
 */
public class AuthenticationServiceServiceLocator extends org.apache.axis.client.Service implements AuthenticationServiceService {

    private static final long serialVersionUID = 1L;

    private String AuthenticationService_address = System.getProperty("AuthenticationService.address",
        "http://localhost:8080/SecurityServices/services/AuthenticationService");

    public AuthenticationServiceServiceLocator() {
        // The SOAP 1.1 encoding mapping is where the bean types are registered, so the proxy can
        // marshal them as beans.
        TypeMapping typeMapping = getTypeMappingRegistry().getTypeMapping(Constants.URI_SOAP11_ENC);
        // the namespaces of the service's types, from which the packages' names were made
        registerBean(typeMapping, ClientLoginDTO.class, "http://client.security.oldsolutions.dashboard.bi.ralnoro.com");
        registerBean(typeMapping, ContextDTO.class, "http://client.security.oldsolutions.dashboard.bi.ralnoro.com");
        registerBean(typeMapping, SecurityDTO.class, "http://dto.security.oldsolutions.dashboard.bi.ralnoro.com");
    }

    private static void registerBean(TypeMapping typeMapping, Class<?> beanClass, String namespace) {
        // The XML type name is the namespace plus the class's simple name, so ContextDTO becomes
        // ContextDTO in the client namespace.
        QName qName = new QName(namespace, beanClass.getSimpleName());
        typeMapping.register(beanClass, qName, new BeanSerializerFactory(beanClass, qName),
            new BeanDeserializerFactory(beanClass, qName));
    }

    public String getAuthenticationServiceAddress() {
        return AuthenticationService_address;
    }

    public void setAuthenticationServiceEndpointAddress(String address) {
        // The address is not checked here; a malformed one surfaces only when
        // getAuthenticationService() is called.
        AuthenticationService_address = address;
    }

    public AuthenticationService getAuthenticationService() throws ServiceException {
        URL endpoint;
        try {
            // An address without a scheme, such as "localhost:8080/x", fails here and is rethrown
            // as a ServiceException, so callers see only the JAX-RPC exception.
            endpoint = new URL(AuthenticationService_address);
        }
        catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getAuthenticationService(endpoint);
    }

    public AuthenticationService getAuthenticationService(URL portAddress) throws ServiceException {
        // The cast holds because getPort is given the AuthenticationService interface to
        // implement.
        return (AuthenticationService) getPort(portAddress.toString(), AuthenticationService.class);
    }
}
