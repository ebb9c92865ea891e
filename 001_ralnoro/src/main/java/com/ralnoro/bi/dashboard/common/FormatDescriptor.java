/*
 * Empty DashboardFrameworkEntity subtype that adds no fields or behaviour.
 */
package com.ralnoro.bi.dashboard.common;

public class FormatDescriptor extends DashboardFrameworkEntity {
    public FormatDescriptor() {
    }


}
