package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.i18n.RB;

/**
 * The link back to the page the dashboard is shown on, offered by the targets of an indicator's
 * hyperlinks: the page that sent the request, with a label and tooltip in the user's language.
 */
public class ReturnHyperlink {

	private final String url;

	private final String label;

	private final String tooltip;

	public ReturnHyperlink(DashboardContext ctx) {
		// All three values are fixed here: the referer of this request, and the label and tooltip
		// in the locale the context has now.
		url = ctx.getReferer();
		label = RB.getStringResource("ReturnHyperlink.label.txt", ctx.getLocale());
		tooltip = RB.getStringResource("ReturnHyperlink.tooltip.txt", ctx.getLocale());
	}

	public String getUrl() {
		return url;
	}

	public String getLabel() {
		return label;
	}

	public String getTooltip() {
		return tooltip;
	}
}
