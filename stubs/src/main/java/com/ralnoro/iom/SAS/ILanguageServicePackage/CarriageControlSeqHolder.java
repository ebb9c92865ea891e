/*
 * Stand-in for the outside platform: an out-parameter holder of the language service's log calls.
 */
package com.ralnoro.iom.SAS.ILanguageServicePackage;

public final class CarriageControlSeqHolder
{
    public int[] value;

    public CarriageControlSeqHolder()
    {
    }
}
