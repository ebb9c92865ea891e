/*
 * Stand-in for the outside platform: a value that a prompt does not accept.
 */
package com.ralnoro.prompts;

public class InvalidPromptValueException extends Exception
{
    public InvalidPromptValueException(String message)
    {
        super(message);
    }
}
