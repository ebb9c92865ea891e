/*
 * Dashboard exception that carries only a message, passed to its superclass.
 */
package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.common.DashboardException;

public class AnalyzeModelException extends DashboardException{
	
	public AnalyzeModelException(String msg){
		super(msg);
	}

}
