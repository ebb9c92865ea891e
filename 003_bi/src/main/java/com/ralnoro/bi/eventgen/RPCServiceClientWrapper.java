package com.ralnoro.bi.eventgen;

import com.ralnoro.framework.services.ServicesFacadeInterface;
import com.ralnoro.services.user.UserContextInterface;

import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.rpc.client.RPCServiceClient;

public class RPCServiceClientWrapper
    extends AuthenticatedUserServiceClientWrapper
{
    // For rpc style services.
    RPCServiceClient client;

    // Logoff url used to destroy the rpc service client session.
    // Supply using setLogoffUrl() before calling destroyServiceClientSession().
    private String logoffUrl = null;

    /**
     * The client is kept as given and the logoff url may be null here; it can be supplied later
     * through setLogoffUrl.
     */
    public RPCServiceClientWrapper(UserContextInterface userCtx, 
                    ServicesFacadeInterface _services, 
                    RPCServiceClient client, String logoffUrl) throws Exception
    {
        super(userCtx, _services);
        this.client = client;
        setLogoffUrl(logoffUrl);
    }

    @Override
    public void destroyServiceClientSession()
    {
        // Default implementation sends a message with a null payload
        // to the logoff url. Subclasses can implement a better
        // destroyServiceClientSession.
        try
        {
            // The target endpoint is replaced on the shared client options, so any later call
            // through this client also goes to the logoff url unless the target is set again.
            client.getOptions().setTo(new EndpointReference(logoffUrl));
            client.sendReceive(null);
        }
        catch (Exception ex)
        {
            // Failures during logoff are ignored.
        }
    }

    public RPCServiceClient getRPCServiceClient()
    {
        return client;
    }

    public void setLogoffUrl(String logoffUrl)
    {
        this.logoffUrl = logoffUrl;
    }

    public String getLogoffUrl()
    {
        return logoffUrl;
    }
}
