/*
 * Holder for a list of format descriptors that starts empty; the setter and getter share the list
 * reference rather than copying it.
 */
package com.ralnoro.bi.dashboard.common;

import java.util.ArrayList;

public class FormatDescriptors {

    private ArrayList formatDescriptors = new ArrayList();

    public FormatDescriptors() {
    }

    public void setFormatDescriptorList(ArrayList formatDescriptors) {
        this.formatDescriptors = formatDescriptors;
    }

    public ArrayList getFormatDescriptorList() {
        return formatDescriptors;
    }
}
