package com.ralnoro.bid.oldsolutions.spm.webservices.axis.client;

/**
 * Axis service locator of the scorecard web service. The port is an Axis dynamic proxy bound to
 * the endpoint address; the address is the setting SpmWS.address (a Java system property), by
 * default the service on this machine, unless setSpmWSEndpointAddress gives another.
 */
public class SpmWSServiceLocator extends org.apache.axis.client.Service implements SpmWSService
{
    private static final long serialVersionUID = 1L;

    /**
     * The namespace of the service's types, from which this package's name was made.
     */
    private static final java.lang.String NAMESPACE = "http://client.axis.webservices.spm.oldsolutions.bid.ralnoro.com";

    /**
     * Read once per locator, when it is constructed; later changes to the system property do not
     * reach it.
     */
    private java.lang.String SpmWS_address = java.lang.System.getProperty("SpmWS.address",
        "http://localhost:8080/SPMWebServices/services/SpmWS");

    public SpmWSServiceLocator()
    {
        javax.xml.namespace.QName qName = new javax.xml.namespace.QName(NAMESPACE, "SPMCellValueDTO");
        // Only SPMCellValueDTO is mapped, under SOAP 1.1 encoding, with the class's name as the
        // XML type name. Renaming the class breaks the match with the service.
        getTypeMappingRegistry().getTypeMapping(org.apache.axis.Constants.URI_SOAP11_ENC).register(
            SPMCellValueDTO.class, qName,
            new org.apache.axis.encoding.ser.BeanSerializerFactory(SPMCellValueDTO.class, qName),
            new org.apache.axis.encoding.ser.BeanDeserializerFactory(SPMCellValueDTO.class, qName));
    }

    public java.lang.String getSpmWSAddress()
    {
        return SpmWS_address;
    }

    /**
     * Not checked here; a malformed address fails on getSpmWS().
     */
    public void setSpmWSEndpointAddress(java.lang.String address)
    {
        SpmWS_address = address;
    }

    public SpmWS_PortType getSpmWS() throws javax.xml.rpc.ServiceException
    {
        java.net.URL endpoint;
        try
        {
            endpoint = new java.net.URL(SpmWS_address);
        }
        catch (java.net.MalformedURLException e)
        {
            // A malformed address is reported as the ServiceException the getters declare.
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getSpmWS(endpoint);
    }

    public SpmWS_PortType getSpmWS(java.net.URL portAddress) throws javax.xml.rpc.ServiceException
    {
        return (SpmWS_PortType) getPort(portAddress.toString(), SpmWS_PortType.class);
    }
}
