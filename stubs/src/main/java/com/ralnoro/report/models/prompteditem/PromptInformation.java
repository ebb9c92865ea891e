/*
 * Stand-in for the outside platform: one prompt of a report: its id and label.
 */
package com.ralnoro.report.models.prompteditem;

public class PromptInformation
{
    private final PromptedItemID id;
    private final String label;

    public PromptInformation(PromptedItemID id, String label)
    {
        this.id = id;
        this.label = label;
    }

    public PromptedItemID getID()
    {
        return id;
    }

    public String getIDString()
    {
        return id.getEntityAttributeId();
    }

    public String getLabel()
    {
        return label;
    }
}
