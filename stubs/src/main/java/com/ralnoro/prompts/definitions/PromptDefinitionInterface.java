/*
 * Stand-in for the outside platform: a prompt definition (its name and default value).
 */
package com.ralnoro.prompts.definitions;

public interface PromptDefinitionInterface
{
    String getPromptName();

    boolean isDefaultValueSet();

    Object getDefaultValue();
}
