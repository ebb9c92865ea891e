/*
 * Link handler for free-form URLs. It fills {name} placeholders in the template with values from
 * paramResolver for the template's matching parameters. The target defaults to _blank, and listing
 * link choices is not supported.
 */
package com.ralnoro.bi.dashboard.link;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.param.DashboardParam;
import com.ralnoro.bi.dashboard.param.TypedParamResolver;

import java.util.List;
import java.util.Properties;

public class ExternalLinkHandler extends AbstractLinkHandler {
    private String defaultTarget = "_blank";

    public void init(Properties props) throws Exception {}

    /**
     * A null or blank template gives a Hyperlink with a null URL, not a null link.
     */
    public Hyperlink resolveLink(HyperlinkTemplate template, TypedParamResolver paramResolver, DashboardContext ctx) {
        String url = this.resolveParams(template, paramResolver, ctx);
        String target = template.getLinkTarget();
        target = target != null ? target : this.defaultTarget;
        return new Hyperlink(url, target);
    }

    private String resolveParams(HyperlinkTemplate template, TypedParamResolver paramResolver, DashboardContext ctx) {
        String url = template.getUrlTemplate();
        if (url != null && url.trim().length() != 0) {
            int urlPos = 0;

            // Replace each unescaped {token} with the resolved parameter value
            while(urlPos < url.length()) {
                int startPos = url.indexOf("{", urlPos);
                if (startPos == -1) {
                    break;
                }

                // A backslash right before '{' skips that brace. The backslash itself stays in the
                // URL.
                if (startPos >= 1 && url.charAt(startPos - 1) == '\\') {
                    urlPos = startPos + 1;
                } else {
                    int endPos = url.indexOf("}", startPos + 1);
                    if (endPos == -1) {
                        break;
                    }

                    // A "{}" pair or a closing brace preceded by a backslash is skipped unchanged.
                    if (url.charAt(endPos - 1) == '\\' || url.charAt(endPos - 1) == '{') {
                        urlPos = endPos + 1;
                    } else {
                        String token = url.substring(startPos + 1, endPos);
                        DashboardParam param = template.getParam(token);
                        String replaceToken = "{" + token + "}";
                        int diffPos;
                        // A placeholder with no matching template parameter stays in the URL as
                        // written, so diffPos is 0. A resolved null value becomes an empty string.
                        if (param != null) {
                            String value = paramResolver.resolveParameter(param);
                            if (value == null) {
                                value = "";
                            }

                            // Example: "a?x={id}&y=1" with id resolving to "42" gives startPos 4
                            // and endPos 7. diffPos is 2 minus 4, which is -2. The URL becomes
                            // "a?x=42&y=1" and the scan resumes at index 6, just past the inserted
                            // value.
                            diffPos = value.length() - replaceToken.length();
                            replaceToken = value;
                        } else {
                            diffPos = 0;
                        }

                        if (endPos == url.length() - 1) {
                            url = url.substring(0, startPos) + replaceToken;
                        } else {
                            url = url.substring(0, startPos) + replaceToken + url.substring(endPos + 1);
                        }

                        // Scanning restarts after the inserted value, so braces inside a
                        // substituted value are never expanded.
                        urlPos = endPos + diffPos + 1;
                    }
                }
            }

            return url;
        } else {
            return null;
        }
    }

    public String getEditorPane(String type) {
        return null;
    }

    public List getLinkInfoList(DashboardContext ctx, String type) {
        // Always throws IllegalStateException; callers must not ask this handler for link choices.
        throw new IllegalStateException("ExternalLinkResolver doesn't support getLinkInfoList.");
    }
}
