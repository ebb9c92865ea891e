/*
 * Inherits every `DataSourceDef` setting unchanged and adds no members.
 */
package com.ralnoro.bi.dashboard.provider;

public class InfoMapDataSourceDef extends DataSourceDef {
}
