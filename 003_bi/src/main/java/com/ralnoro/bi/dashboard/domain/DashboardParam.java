/*
 * Describes one dashboard parameter as four strings: a target name, a default value, and a source
 * type with its lookup. It extends the empty serializable base, so unlike the entity classes it
 * carries no id. Every field starts null, and the setters accept any value, including null,
 * without checks.
 */
package com.ralnoro.bi.dashboard.domain;

public class DashboardParam extends DomainObject {
    
    private static final long serialVersionUID = 1L;

    private String targetName = null;
    private String defaultValue = null;
    private String sourceType = null;
    private String sourceLookup = null;

    public DashboardParam() {
        super();
    }
    
    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setSourceLookup(String sourceLookup) {
        this.sourceLookup = sourceLookup;
    }

    public String getSourceLookup() {
        return sourceLookup;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceType() {
        return sourceType;
    }
}
