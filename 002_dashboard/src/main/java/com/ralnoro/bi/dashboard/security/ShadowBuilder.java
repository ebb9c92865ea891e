/*
 * Contract for attaching an ObjectShadow to a mutable shadowable object identified by a uri and a
 * name.
 */
package com.ralnoro.bi.dashboard.security;

import com.ralnoro.bi.dashboard.persistence.MutableShadowableObject;

public interface ShadowBuilder {

    public boolean ensureShadow(MutableShadowableObject obj, String uri, String name);

}
