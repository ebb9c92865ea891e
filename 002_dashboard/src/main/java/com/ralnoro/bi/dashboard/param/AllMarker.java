/*
 * Empty marker; to MultiValMapParamResolver, a map value of this type means all values.
 */
package com.ralnoro.bi.dashboard.param;

import java.io.Serializable;

public class AllMarker implements Serializable
{
    private static final long serialVersionUID = 1;
}
