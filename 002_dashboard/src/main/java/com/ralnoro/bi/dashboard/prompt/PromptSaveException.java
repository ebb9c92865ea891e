/*
 * PromptManager throws this exception when saving or deleting prompt content fails; the
 * two-argument form keeps the underlying cause.
 */
package com.ralnoro.bi.dashboard.prompt;

import com.ralnoro.bi.dashboard.common.DashboardException;

/**
 * PromptSaveException
 */
public class PromptSaveException extends DashboardException {
	/**
	 * The serial version UID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * PromptSaveException constructor.
	 */
	public PromptSaveException(String msg){
		super(msg);
	}
	
	/**
	 * PromptSaveException constructor.
	 */
	public PromptSaveException(String msg, Throwable t){
		super(msg, t);
	}
}
