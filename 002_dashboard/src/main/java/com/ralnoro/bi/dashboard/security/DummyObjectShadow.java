/*
 * Answers every ObjectShadow authorization check with true without consulting the
 * DashboardContext, and gives each instance the same empty shadow key.
 */
package com.ralnoro.bi.dashboard.security;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.persistence.ObjectShadow;

/**
 * All permissions allowed.
 */
class DummyObjectShadow implements ObjectShadow {
    @Override
    public String getShadowKey() {
        return "";
    }

    @Override
    public boolean isReadAuthorized(DashboardContext ctx) {
        // The context is never read, so even a null ctx still yields true here and in the other
        // checks.
        return true;
    }

    @Override
    public boolean isWriteAuthorized(DashboardContext ctx) {
        return true;
    }

    @Override
    public boolean isDeleteAuthorized(DashboardContext ctx) {
        return true;
    }

    @Override
    public boolean isCreateAuthorized(DashboardContext ctx) {
        return true;
    }
}
