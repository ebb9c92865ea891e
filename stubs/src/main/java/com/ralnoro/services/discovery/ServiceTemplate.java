/*
 * Stand-in for the outside platform: what a discovery lookup asks for (the interfaces a service must have).
 */
package com.ralnoro.services.discovery;

public class ServiceTemplate
{
    private final Class[] serviceTypes;

    public ServiceTemplate(Class[] serviceTypes)
    {
        this.serviceTypes = serviceTypes == null ? new Class[0] : serviceTypes.clone();
    }

    public boolean matches(Object service)
    {
        for (Class type : serviceTypes) {
            if (!type.isInstance(service)) {
                return false;
            }
        }
        return true;
    }
}
