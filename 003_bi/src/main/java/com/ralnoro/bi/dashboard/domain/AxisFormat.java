/*
 * Serializable entity carrying one format string for an axis, null until setFormat stores a value,
 * which is not checked.
 */
package com.ralnoro.bi.dashboard.domain;

public class AxisFormat extends DomainEntityObject {
    private static final long serialVersionUID = 1L;
    private String format = null;

    public AxisFormat() {
        super();
    }

    public void setFormat(String formatStr) {
        this.format = formatStr;
    }

    public String getFormat() {
        return format;
    }

}
