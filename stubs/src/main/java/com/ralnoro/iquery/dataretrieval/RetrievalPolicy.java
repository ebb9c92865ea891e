/*
 * Stand-in for the outside platform: how a query retrieves its data (policy value and connection settings); held as set.
 */
package com.ralnoro.iquery.dataretrieval;

public class RetrievalPolicy
{
    private final ConnectionConfiguration connectionConfiguration = new ConnectionConfiguration();
    private int policyValue;

    public void setPolicyValue(int policyValue)
    {
        this.policyValue = policyValue;
    }

    public ConnectionConfiguration getConnectionConfiguration()
    {
        return connectionConfiguration;
    }
}
