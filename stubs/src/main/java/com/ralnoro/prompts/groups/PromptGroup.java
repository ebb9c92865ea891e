/*
 * Stand-in for the outside platform: holds a group's prompt definitions in memory, in the order they were added.
 */
package com.ralnoro.prompts.groups;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

import java.util.ArrayList;
import java.util.List;

public class PromptGroup implements PromptGroupInterface
{
    private final List<PromptDefinitionInterface> definitions = new ArrayList<PromptDefinitionInterface>();

    public synchronized void addPromptDefinition(PromptDefinitionInterface definition)
    {
        definitions.add(definition);
    }

    public synchronized List<PromptDefinitionInterface> getPromptDefinitions(boolean includeSubgroups)
    {
        return new ArrayList<PromptDefinitionInterface>(definitions);
    }
}
