package com.ralnoro.bi.dashboard.link;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.param.DashboardParam;
import com.ralnoro.bi.dashboard.param.TypedParamResolver;

import java.util.List;

// This class determines the URL used to link to arbitrary external resources.
public class ExternalLinkHandler extends AbstractLinkHandler {

	private String defaultTarget = "_blank";

	// No init necessary for this class.
	public void init() throws Exception {	}

    // Use the template from the HyperlinkTemplate to construct a valid URL.
    public Hyperlink resolveLink(HyperlinkTemplate template,
			TypedParamResolver paramResolver,
			String returnUrl, String returnUrlLabel, String returnUrlTooltip,
			DashboardContext ctx) {

		// Use the associated parameters to construct the URL.
		String url = resolveParams(template, paramResolver, ctx);

		// getText() comes from the LINK_TARGET enum, and every constant carries a non-null string,
		// so defaultTarget is reached only if that text were null. A template whose link target
		// was set to null throws here.
		String target = template.getLinkTarget().getText();
		target = target != null ? target : defaultTarget;

		// Return the constructed link.
		return new Hyperlink(url, target);

	}

	// Construct a valid URL using the base template and the params from the link template.
	protected String resolveParams(HyperlinkTemplate template, TypedParamResolver paramResolver,
			DashboardContext ctx) {

        // Scans left to right for "{name}" tokens and splices each in place, so the string changes
        // length while the scan runs.
        String url = template.getUrlTemplate();
        if (url != null && url.trim().length() != 0) {

            // loop through url looking for possible params
            int urlPos = 0;
            while(urlPos < url.length()) {

                int startPos = url.indexOf("{", urlPos);

                if(startPos == -1) {  // no more "{" so stop
                    break;
                }
                // A "{" preceded by a backslash is left as text. The backslash itself stays in the
                // result.
                if (startPos >= 1 && url.charAt(startPos - 1) == '\\') {  // escaped "{" so move on
                    urlPos = startPos + 1;
                    continue;
                }

                // The search for "}" starts after startPos, so "{}" is seen with endPos - 1 ==
                // startPos.
                int endPos = url.indexOf("}", startPos + 1); // find the end of param name

                // An unclosed "{" stops the whole scan. Any later "{name}" tokens are left
                // unresolved.
                if (endPos == -1) {  // missing closing "}" so ignore param and break
                    break;
                }
                // Skips a "}" with a backslash before it, and the empty token "{}". The scan
                // resumes past that "}" without looking for a later closing brace.
                if (url.charAt(endPos - 1) == '\\' || url.charAt(endPos - 1) == '{') {  // escaped "}" or empty name so move on
                    urlPos = endPos + 1;
                    continue;
                }

                // Get the param name between the braces
                String token = url.substring(startPos + 1, endPos);
                // getParam matches on the param's target name. An unknown name is put back
                // unchanged, so the scan simply passes over it.
                DashboardParam param = template.getParam(token);

                String replaceToken = "{" + token + "}";

                int diffPos = 0; // current pos will need to be adjusted by diff length

                // get the actual value
                if (param != null) {
                    String value = paramResolver.resolveParameter(param);

                    // substitute the value for the parameter name
                    if(value == null) {
                        value = "";  // missing value gets substituted as blank string
                    }

                    // Shift from swapping the token for its value. For example, "{id}" (4 chars)
                    // replaced by "12345" gives diffPos = 1.
                    diffPos = value.length() - replaceToken.length();
                    replaceToken = value;
                }
                // else replaceToken is already set to when there is no actual param

                // replace the param with the value
                if(endPos == url.length() - 1) { // param is at end of url so don't use endPos+1
                    url = url.substring(0, startPos) + replaceToken;

                }
                else {
                    // Substituted values are not URL-encoded here, unlike in IndicatorLinkHandler.
                    url = url.substring(0, startPos) + replaceToken + url.substring(endPos + 1);
                }

                // move cur pos based on new string space consumed, need to use endPos as starting point
                // since actual param length varies from length of reference.

                urlPos = endPos + diffPos + 1; // handle the +1 of incrementing endPos

            }
        } else  // no template
            url = null;

        return url;
    }

    /**
     * The default link editor is used, so there is no custom pane.
     */
    public String getEditorPane(String type) {
        // Returns null because the ExternalLinkHandler always
        // uses the default link editor.
        return null;
    }

    /**
     * Callers must not ask this handler for a link info list.
     */
    public List getLinkInfoList(DashboardContext ctx, String type) {
        throw new IllegalStateException("ExternalLinkResolver doesn't support getLinkInfoList.");
    }

}
