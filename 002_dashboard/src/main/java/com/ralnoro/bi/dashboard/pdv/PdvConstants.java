package com.ralnoro.bi.dashboard.pdv;

/**
 * Holds the names of the request parameters that select a pdv handler and program.
 */
public class PdvConstants
{
    /** Parameter name for the pdv handler. */
    public static String PDV_HANDLER = "_pdv_handler";

    /** Parameter name for the pdv program. */
    public static String PDV_PROGRAM = "_pdv_program";
}
