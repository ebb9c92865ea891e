/*
 * Stand-in for the outside platform: narrows a connection's object to a workspace. The workspace server is not
 * rebuilt: an object that is no workspace yet gets a plain workspace stand-in (Workspace) for this machine.
 */
package com.ralnoro.iom.SAS;

public final class IWorkspaceHelper
{
    private IWorkspaceHelper()
    {
    }

    public static IWorkspace narrow(org.omg.CORBA.Object obj)
    {
        if (obj == null) {
            return null;
        }
        if (obj instanceof IWorkspace) {
            return (IWorkspace) obj;
        }
        return new Workspace();
    }
}
