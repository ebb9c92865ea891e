package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.bi.dashboard.param.ParamNameValue;

import java.util.Iterator;
import java.util.List;

/**
 * This PdvHandler returns an HTML page for an iframe that posts a form to the
 * configured "action", carrying the configured parameters and the parameters
 * of the call as hidden fields.
 */
public class StpIframeReloaderPdvHandler implements PdvHandler {
	private List<ParamNameValue> paramList = null;
	private PdvHandlerConfig config = null;

	public void init(PdvHandlerConfig config, PdvManager mgr)
			throws PdvHandlerInitException {
		this.config = config;
		if (config != null) {
			paramList = config.getParameters();
		}
	}

	public String getId() {
		return "StpIframeReloaderPdvHandler";
	}

	public PdvResponse getPdvResponse(int threadSig, PdvCall pdvCall) {

		Integer heightI = pdvCall.getHeight();
		Integer widthI = pdvCall.getWidth();
		// Falls back to 250 when the call gives no height or width.
		int h = heightI != null ? heightI.intValue() : 250;
		int w = widthI != null ? widthI.intValue() : 250;
		BinaryResponseImpl response = new BinaryResponseImpl();

		StringBuffer sb = new StringBuffer();

		Iterator paramNames = pdvCall.getParameterNames();

		sb.append("<html>");

		String action = config.getParameter("action");

		sb.append("<form name=\"iframeForm\" method=\"POST\" action=\"");
		sb.append(action);
		sb.append("\">");
		if (paramList != null) {
			// Then put out all of the args from the context.xml file if they
			// were configured.
			Iterator itor = paramList.iterator();
			while (itor.hasNext()) {
				ParamNameValue paramNameValue = (ParamNameValue) itor.next();
				String name = paramNameValue.getName();
				// "action" is the form target, so it is not repeated as a hidden field.
				if ("action".equals(name)) {
					continue;
				}
				String value = paramNameValue.getValue();
				sb.append("<input type=\"hidden\" name=\"").append(name)
						.append("\" value=\"").append(value).append("\"/>");
			}
		}
		// Now, put out all of the parameters passed into this call
		if (paramNames != null) {
			while (paramNames.hasNext()) {
				String paramName = (String) paramNames.next();
				String[] paramVals = pdvCall
						.getParameterValues(paramName);
				if (paramVals != null) {
					// Each value gets its own hidden input with the same name, so multi-valued
					// parameters post every value.
					for (int i = 0; i < paramVals.length; i++) {
						sb.append("<input type=\"hidden\" name=\"");
						sb.append(escapeAttribute(paramName));
						sb.append("\" value=\"");
						sb.append(escapeAttribute(paramVals[i]));
						sb.append("\"/><br>\n");
					}
				}
			}
		}
		sb.append("</form>");

		sb.append("<script>");
		// The script refers to the form by its name, so the two must stay in step. The post
		// happens as soon as the iframe loads.
		sb.append("iframeForm.submit();");
		sb.append("</script>");

		sb.append("</html>");

		response.setDisplayInIframe(true);
		response.setContentType("text/html");
		// getBytes uses the platform default charset, and no charset is declared in the content
		// type.
		response.setBytes(new String(sb).getBytes());
		response.setPdvResponseKey(pdvCall);
		return response;
	}

	/** Escapes a request value for use inside a quoted HTML attribute. */
	private static String escapeAttribute(String value) {
		// A null value is written as the text "null".
		String text = String.valueOf(value);
		StringBuffer escaped = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				escaped.append("&amp;");
				break;
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			case '\'':
				escaped.append("&#39;");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

	public boolean isCachedPdvResponseValid(PdvResponse resp) {
		return true;
	}

	public boolean isCachingAllowed() {
		return true;
	}

	public Object makeCacheKeyForRequest(PdvCall pdvCall) {
		return pdvCall;
	}
}
