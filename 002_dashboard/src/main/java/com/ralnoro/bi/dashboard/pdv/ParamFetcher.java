/*
 * Reads named parameters as single values, value arrays, or names.
 */
package com.ralnoro.bi.dashboard.pdv;

import java.util.Iterator;

interface ParamFetcher {

    String getParameter(String string);

    String[] getParameterValues(String string);

    Iterator getParameterNames();
}
