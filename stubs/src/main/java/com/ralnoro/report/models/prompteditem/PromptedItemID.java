/*
 * Stand-in for the outside platform: the id of a report's prompted item (the entity attribute it sets).
 */
package com.ralnoro.report.models.prompteditem;

public class PromptedItemID
{
    private final String entityAttributeId;

    public PromptedItemID(String entityAttributeId)
    {
        this.entityAttributeId = entityAttributeId;
    }

    public String getEntityAttributeId()
    {
        return entityAttributeId;
    }
}
