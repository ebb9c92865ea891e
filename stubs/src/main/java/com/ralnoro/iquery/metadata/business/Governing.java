/*
 * Stand-in for the outside platform: the limits set on a data selection (output observations), held as set.
 */
package com.ralnoro.iquery.metadata.business;

public class Governing
{
    private int outputObservations = -1;

    public void setOutputObservations(int outputObservations)
    {
        this.outputObservations = outputObservations;
    }
}
