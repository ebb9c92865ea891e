/*
 * Stand-in for the outside platform: holds, in memory, the values given to the prompt definitions of one group.
 */
package com.ralnoro.prompts;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroupInterface;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PromptValues implements PromptValuesInterface
{
    private final PromptGroupInterface promptGroup;
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public PromptValues(PromptGroupInterface promptGroup)
    {
        this.promptGroup = promptGroup;
    }

    public PromptGroupInterface getPromptGroup()
    {
        return promptGroup;
    }

    public PromptDefinitionInterface getPromptDefinition(String promptName, boolean searchSubgroups)
    {
        List<PromptDefinitionInterface> definitions = promptGroup.getPromptDefinitions(searchSubgroups);
        if (definitions != null && promptName != null) {
            for (PromptDefinitionInterface definition : definitions) {
                if (promptName.equals(definition.getPromptName())) {
                    return definition;
                }
            }
        }
        return null;
    }

    public synchronized void setPromptValue(PromptDefinitionInterface definition, Object value)
            throws InvalidPromptValueException
    {
        if (definition == null || getPromptDefinition(definition.getPromptName(), true) != definition) {
            throw new InvalidPromptValueException("not a prompt of this group: "
                    + (definition == null ? null : definition.getPromptName()));
        }
        values.put(definition.getPromptName(), value);
    }

    public synchronized Object getPromptValue(PromptDefinitionInterface definition)
    {
        return values.get(definition.getPromptName());
    }
}
