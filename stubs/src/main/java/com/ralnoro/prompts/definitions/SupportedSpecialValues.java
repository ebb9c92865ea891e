/*
 * Stand-in for the outside platform: which special values (all, other, missing) a prompt definition accepts.
 */
package com.ralnoro.prompts.definitions;

public class SupportedSpecialValues
{
    private boolean allSupported;
    private boolean otherSupported;
    private boolean missingValuesSupported;

    public boolean isAllSupported()
    {
        return allSupported;
    }

    public void setAllSupported(boolean allSupported)
    {
        this.allSupported = allSupported;
    }

    public boolean isOtherSupported()
    {
        return otherSupported;
    }

    public void setOtherSupported(boolean otherSupported)
    {
        this.otherSupported = otherSupported;
    }

    public boolean isMissingValuesSupported()
    {
        return missingValuesSupported;
    }

    public void setMissingValuesSupported(boolean missingValuesSupported)
    {
        this.missingValuesSupported = missingValuesSupported;
    }
}
