/*
 * Stand-in for the outside platform: one condition of a metadata search (attribute, relation, value) or a group of
 * conditions joined with AND (aggregation 0, the default) or OR (aggregation 1). Relations: 0 equal, 1 equal
 * ignoring case, 2 starts with, 11 not equal.
 */
package com.ralnoro.services.information;

import com.ralnoro.metadata.remote.impl.MdObject;

import java.util.ArrayList;
import java.util.List;

public class FilterComponent
{
    private String attribute;
    private int relation;
    private String value;
    private int aggregation;
    private final List<FilterComponent> components = new ArrayList<FilterComponent>();

    public void setFilter(String attribute, int relation, String value)
    {
        this.attribute = attribute;
        this.relation = relation;
        this.value = value;
    }

    public void addComponent(FilterComponent component)
    {
        components.add(component);
    }

    public void setAggregation(int aggregation)
    {
        this.aggregation = aggregation;
    }

    boolean matches(MdObject object)
    {
        List<Boolean> results = new ArrayList<Boolean>();
        if (attribute != null) {
            results.add(test(valueOf(object, attribute)));
        }
        for (FilterComponent component : components) {
            results.add(component.matches(object));
        }
        return aggregation == 1 ? results.contains(Boolean.TRUE) : !results.contains(Boolean.FALSE);
    }

    private boolean test(String actual)
    {
        switch (relation) {
            case 0:
                return value == null ? actual == null : value.equals(actual);
            case 1:
                return value == null ? actual == null : value.equalsIgnoreCase(actual);
            case 2:
                return actual != null && value != null && actual.startsWith(value);
            case 11:
                return value == null ? actual != null : !value.equals(actual);
            default:
                throw new IllegalArgumentException("relation " + relation + " is not supported");
        }
    }

    /** The value of an object's attribute as the filters name it (Name, Desc, PublicType, TransformRole, Id, others). */
    public static String valueOf(MdObject object, String attribute)
    {
        if ("Name".equals(attribute)) {
            return object.getName();
        }
        if ("Desc".equals(attribute)) {
            return object.getDescription();
        }
        if ("PublicType".equals(attribute)) {
            return object.getPublicType();
        }
        if ("TransformRole".equals(attribute)) {
            return object.getTransformRole();
        }
        if ("Id".equals(attribute)) {
            return object.getId();
        }
        return object.getAttribute(attribute);
    }
}
