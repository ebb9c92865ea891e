/*
 * DashboardException subtype with a message-only constructor and a message-plus-cause constructor,
 * and nothing else.
 */
package com.ralnoro.bi.dashboard.context;

import com.ralnoro.bi.dashboard.common.DashboardException;

public class NoChannelFoundException extends DashboardException {

    public NoChannelFoundException(String msg) {
        super(msg);
    }

    public NoChannelFoundException(String msg, Throwable t) {
        super(msg, t);
    }

}
