/*
 * Stand-in for the outside platform: the values given to a group of prompt definitions.
 */
package com.ralnoro.prompts;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroupInterface;

public interface PromptValuesInterface
{
    PromptGroupInterface getPromptGroup();

    /** The definition of the named prompt; searchSubgroups is accepted for the callers (groups are flat here). */
    PromptDefinitionInterface getPromptDefinition(String promptName, boolean searchSubgroups);

    void setPromptValue(PromptDefinitionInterface definition, Object value) throws InvalidPromptValueException;
}
