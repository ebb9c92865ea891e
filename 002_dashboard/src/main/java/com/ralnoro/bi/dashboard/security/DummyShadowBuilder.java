/*
 * Attaches a shadow to an object only when it has none, using an anonymous ObjectShadow whose
 * read, write, delete and create checks each return true for any context. An existing shadow is
 * left untouched, and the call always returns true.
 */
package com.ralnoro.bi.dashboard.security;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.persistence.MutableShadowableObject;
import com.ralnoro.bi.dashboard.persistence.ObjectShadow;

public class DummyShadowBuilder implements ShadowBuilder {

    public boolean ensureShadow(MutableShadowableObject obj, String metadataType, String name) {
        // Checking for null first means a shadow set earlier, by this or another builder, is never
        // overwritten here.
        if (obj.getObjectShadow() == null) {
            obj.setObjectShadow(new ObjectShadow() {
                public String getShadowKey() {
                    return "";
                }

                public boolean isReadAuthorized(DashboardContext ctx) {
                    return true;
                }

                public boolean isWriteAuthorized(DashboardContext ctx) {
                    return true;
                }

                public boolean isDeleteAuthorized(DashboardContext ctx) {
                    return true;
                }

                public boolean isCreateAuthorized(DashboardContext ctx) {
                    return true;
                }
            });
        }
        return true;
    }

}
