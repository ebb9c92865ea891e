package com.ralnoro.bi.dashboard.link;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.param.TypedParamResolver;

import java.util.List;

/**
 * A link handler that behaves like {@link ExternalLinkHandler} except that it
 * removes all non-digits from the resolved link and prefixes it with the
 * <code>tel:</code> url scheme, so telephone numbers can be passed to browsers
 * that support it.
 */
public class TelephoneNumberLinkHandler extends ExternalLinkHandler {

    @Override
    protected String resolveParams(HyperlinkTemplate template,
            TypedParamResolver paramResolver, DashboardContext ctx) {
        String superString = super.resolveParams(template, paramResolver, ctx);

        // Every non-digit is removed, a leading '+' included. For example, "+1 (555) 010-2030"
        // becomes "tel:15550102030". A null from the superclass stays null.
        if (superString != null) {
            return "tel:" + superString.replaceAll("\\D", "");
        } else {
            return null;
        }
    }

    /**
     * no support for link info list operations for telephone type handler
     *
     * @throws IllegalStateException method not supported
     */
    public List getLinkInfoList(DashboardContext ctx, String type) {
        // This throws rather than returning null, so callers must not ask this handler for a link
        // info list.
        throw new IllegalStateException(TelephoneNumberLinkHandler.class.getSimpleName() +
                " doesn't support getLinkInfoList.");
    }
}
