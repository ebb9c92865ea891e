/*
 * Stand-in for the outside platform: one item of an import (promotion): its name, the id it gets and its target
 * folders. This program runs no promotion; the platform's promotion tool makes these (here PromotionExample).
 */
package com.ralnoro.metadata.promotion;

public class DefaultImportItem
{
    private final String name;
    private final String targetId;
    private final String[] targetPath;

    public DefaultImportItem(String name, String targetId, String[] targetPath)
    {
        this.name = name;
        this.targetId = targetId;
        this.targetPath = targetPath;
    }

    public String getName()
    {
        return name;
    }

    public String getTargetID()
    {
        return targetId;
    }

    public String[] getTargetPath()
    {
        return targetPath.clone();
    }
}
