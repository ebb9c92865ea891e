/*
 * Stand-in for the outside platform: a prompt of a filter: its label and prompt definition.
 */
package com.ralnoro.iquery.metadata.business;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

public class Prompt
{
    private final String label;
    private final PromptDefinitionInterface promptDefinition;

    public Prompt(String label, PromptDefinitionInterface promptDefinition)
    {
        this.label = label;
        this.promptDefinition = promptDefinition;
    }

    public String getLabel()
    {
        return label;
    }

    public PromptDefinitionInterface getPromptDefinition()
    {
        return promptDefinition;
    }
}
