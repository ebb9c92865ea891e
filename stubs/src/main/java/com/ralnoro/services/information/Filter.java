/*
 * Stand-in for the outside platform: a search filter of the metadata repository: the metadata type, a name and a
 * filter component. The in-memory repository (MetadataRepository) keeps the stored objects it matches.
 */
package com.ralnoro.services.information;

import com.ralnoro.metadata.remote.impl.MdObject;

public class Filter implements FilterInterface
{
    private String type;
    private String name;
    private FilterComponent component;

    public Filter()
    {
    }

    /** A filter with one component: attribute, relation and value (see FilterComponent). */
    public Filter(String attribute, int relation, String value)
    {
        component = new FilterComponent();
        component.setFilter(attribute, relation, value);
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setFilterComponent(FilterComponent component)
    {
        this.component = component;
    }

    /** True when the stored object is of the type, has the name and matches the component (each when set). */
    public boolean matches(MdObject object)
    {
        return (type == null || type.equalsIgnoreCase(object.getType()))
            && (name == null || name.equals(object.getName()))
            && (component == null || component.matches(object));
    }
}
