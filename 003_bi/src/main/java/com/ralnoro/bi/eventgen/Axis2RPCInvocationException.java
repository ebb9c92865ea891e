/*
 * Checked exception that carries an Axis2 AxisFault as its cause.
 */
package com.ralnoro.bi.eventgen;

import org.apache.axis2.AxisFault;

public class Axis2RPCInvocationException extends Exception {
	public Axis2RPCInvocationException(AxisFault fault) {
		super(fault);
	}
}
