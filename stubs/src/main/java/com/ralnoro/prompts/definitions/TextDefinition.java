/*
 * Stand-in for the outside platform: a text prompt definition, held in memory: its name, default value and the
 * special values (all, other, missing) it supports.
 */
package com.ralnoro.prompts.definitions;

public class TextDefinition implements PromptDefinitionInterface
{
    private final String promptName;
    private final SupportedSpecialValues supportedSpecialValues = new SupportedSpecialValues();
    private Object defaultValue;
    private boolean defaultValueSet;

    public TextDefinition(String promptName)
    {
        this.promptName = promptName;
    }

    public String getPromptName()
    {
        return promptName;
    }

    public boolean isDefaultValueSet()
    {
        return defaultValueSet;
    }

    public Object getDefaultValue()
    {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue)
    {
        this.defaultValue = defaultValue;
        this.defaultValueSet = true;
    }

    public SupportedSpecialValues getSupportedSpecialValues()
    {
        return supportedSpecialValues;
    }
}
