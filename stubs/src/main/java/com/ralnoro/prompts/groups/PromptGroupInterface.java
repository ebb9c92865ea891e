/*
 * Stand-in for the outside platform: a group of prompt definitions.
 */
package com.ralnoro.prompts.groups;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

import java.util.List;

public interface PromptGroupInterface
{
    /** The group's definitions; includeSubgroups is accepted for the callers (groups are flat here). */
    List<PromptDefinitionInterface> getPromptDefinitions(boolean includeSubgroups);
}
