/*
 * Holds the settings for one info graph: its source and output types, URL, size, gauge list,
 * data-series role properties and group-by definitions. Most members are plain accessors that
 * store and return the caller's objects as given. Group-by definitions live in a list of
 * GroupByConfig entries keyed by id. The separate rowGroupBy and columnGroupBy strings are folded
 * into that list by getGroupByConfig, which also clears them, so their getters return null after
 * such a lookup. getGroupByProperty and getDataSeriesPropertyForRole do id lookups over these
 * lists.
 */
package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;

import java.util.ArrayList;
import java.util.Iterator;

public class InfoGraphConfig extends DashboardFrameworkEntity implements Cloneable {
    private String sourceType = null;
    private String outputType = "INFO_GRAPH_OUTPUT_TYPE_HTML";
    private String url = null;
    private String lookupName = null;
    private String channel = null;
    /**
     * Width and height both start at 300 and can be set to null through their setters.
     */
    private Integer width = new Integer(300);
    private Integer height = new Integer(300);
    private ArrayList gaugeIdList = null;
    private Boolean appendPdvParams = Boolean.FALSE;
    private Boolean isMultipointGraph = Boolean.TRUE;
    /**
     * Elements must be GraphDataSeriesRole, because getDataSeriesPropertyForRole casts each one
     * without checking.
     */
    private ArrayList dataSeriesProps = null;
    private Boolean canLoadPdvAsync = Boolean.FALSE;
    /**
     * A non-null value here is moved into groupByConfigs and set back to null by the first
     * getGroupByConfig call for the matching id.
     */
    private String rowGroupBy = null;
    private String columnGroupBy = null;
    private String pdvHandlerId = null;
    private ArrayList axisFormats = null;
    /**
     * Elements must be GroupByConfig. setGroupByConfig keeps at most one entry per id, but
     * setGroupByConfigs installs any list without that check.
     */
    private ArrayList groupByConfigs = null;

    public ArrayList getGroupByConfigs() {
        return this.groupByConfigs;
    }

    public void setGroupByConfigs(ArrayList groupByConfigs) {
        this.groupByConfigs = groupByConfigs;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public ArrayList getAxisFormats() {
        return this.axisFormats;
    }

    public void setAxisFormats(ArrayList formatList) {
        this.axisFormats = formatList;
    }

    public void setLookupName(String lookupName) {
        this.lookupName = lookupName;
    }

    public String getLookupName() {
        return this.lookupName;
    }

    public String getPdvHandlerId() {
        return this.pdvHandlerId;
    }

    public void setPdvHandlerId(String pdvHandlerId) {
        this.pdvHandlerId = pdvHandlerId;
    }

    public String getColumnGroupBy() {
        return this.columnGroupBy;
    }

    public String getRowGroupBy() {
        return this.rowGroupBy;
    }

    public void setColumnGroupBy(String groupBy) {
        this.columnGroupBy = groupBy;
    }

    public void setRowGroupBy(String groupBy) {
        this.rowGroupBy = groupBy;
    }

    /**
     * Returns null when no config exists for the id. Because it goes through getGroupByConfig, it
     * can trigger the migration of the legacy strings.
     */
    public String getGroupByProperty(String groupBy) {
        GroupByConfig groupByConfig = getGroupByConfig(groupBy);
        return groupByConfig != null ? groupByConfig.getGroupByProperty() : null;
    }

    /**
     * Scans the list before the legacy strings and returns the first entry whose id matches. If
     * the list already has a "COLUMN_GROUP_BY" entry, that entry wins and columnGroupBy is left
     * untouched. A null id returns null without scanning.
     */
    public GroupByConfig getGroupByConfig(String id) {
        if (id == null) {
            return null;
        } else {
            if (this.groupByConfigs != null) {
                for(int i = 0; i < this.groupByConfigs.size(); ++i) {
                    GroupByConfig someGroupBy = (GroupByConfig)this.groupByConfigs.get(i);
                    String someId = someGroupBy.getId();
                    if (someId != null && someId.equals(id)) {
                        return (GroupByConfig)this.groupByConfigs.get(i);
                    }
                }
            }

            // Legacy row/column group-by strings are migrated into group-by configs on first lookup
            GroupByConfig someGroupBy;
            // Example: columnGroupBy is "region" and the list holds no "COLUMN_GROUP_BY" entry. A
            // config with property "region" is built, columnGroupBy becomes null and the config is
            // added to the list. Every later call finds it in the list.
            if ("COLUMN_GROUP_BY".equals(id) && this.columnGroupBy != null) {
                someGroupBy = new GroupByConfig();
                someGroupBy.setId("COLUMN_GROUP_BY");
                someGroupBy.setGroupByProperty(this.columnGroupBy);
                // The string is cleared before the store, so the migration runs once and the old
                // value cannot come back on a later lookup.
                this.columnGroupBy = null;
                this.setGroupByConfig("COLUMN_GROUP_BY", someGroupBy);
                return someGroupBy;
            } else if ("ROW_GROUP_BY".equals(id) && this.rowGroupBy != null) {
                someGroupBy = new GroupByConfig();
                someGroupBy.setId("ROW_GROUP_BY");
                someGroupBy.setGroupByProperty(this.rowGroupBy);
                this.rowGroupBy = null;
                this.setGroupByConfig("ROW_GROUP_BY", someGroupBy);
                return someGroupBy;
            } else {
                // Any other id, or a legacy id whose string is null, yields null.
                return null;
            }
        }
    }

    /**
     * A null groupBy is ignored. Otherwise the passed object's id is overwritten, the list is
     * created on first use, and the first entry with the same id is replaced in place. If none
     * matches, the object is appended. Example: storing "ROW_GROUP_BY" twice leaves one entry,
     * holding the second object.
     */
    public void setGroupByConfig(String id, GroupByConfig groupBy) {
        if (groupBy != null) {
            groupBy.setId(id);
            if (this.groupByConfigs == null) {
                this.groupByConfigs = new ArrayList();
            }

            for(int i = 0; i < this.groupByConfigs.size(); ++i) {
                GroupByConfig someGroupBy = (GroupByConfig)this.groupByConfigs.get(i);
                String someId = someGroupBy.getId();
                if (someId != null && someId.equals(id)) {
                    this.groupByConfigs.set(i, groupBy);
                    return;
                }
            }

            this.groupByConfigs.add(groupBy);
        }
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return this.channel;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getOutputType() {
        return this.outputType;
    }

    public void setOutputType(String outputType) {
        this.outputType = outputType;
    }

    public String getSourceType() {
        return this.sourceType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public Integer getWidth() {
        return this.width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return this.height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    /**
     * Reads and writes the gaugeIdList field despite the role-list name. The caller's list is
     * stored as given.
     */
    public void setGaugeRoleList(ArrayList gaugeIdList) {
        this.gaugeIdList = gaugeIdList;
    }

    public ArrayList getGaugeRoleList() {
        return this.gaugeIdList;
    }

    public Boolean getAppendPdvParams() {
        return this.appendPdvParams;
    }

    public void setAppendPdvParams(Boolean b) {
        this.appendPdvParams = b;
    }

    public void setIsMultipointGraph(Boolean b) {
        this.isMultipointGraph = b;
    }

    public Boolean getIsMultipointGraph() {
        return this.isMultipointGraph;
    }

    public void setDataSeriesSourceRoleProperties(ArrayList props) {
        this.dataSeriesProps = props;
    }

    public ArrayList getDataSeriesSourceRoleProperties() {
        return this.dataSeriesProps;
    }

    /**
     * Returns the property of the first role whose id equals the given role, or null if the list
     * or role is null or nothing matches. Calling equals on the role tolerates entries with null
     * ids.
     */
    public String getDataSeriesPropertyForRole(String role) {
        if (this.dataSeriesProps != null && role != null) {
            Iterator itor = this.dataSeriesProps.iterator();

            while(itor.hasNext()) {
                GraphDataSeriesRole dataSeriesRole = (GraphDataSeriesRole)itor.next();
                if (role.equals(dataSeriesRole.getId())) {
                    return dataSeriesRole.getDataSeriesProperty();
                }
            }

            return null;
        } else {
            return null;
        }
    }

    public Boolean getCanLoadPdvAsync() {
        return this.canLoadPdvAsync;
    }

    public void setCanLoadPdvAsync(Boolean b) {
        this.canLoadPdvAsync = b;
    }
}
