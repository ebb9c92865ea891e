package com.ralnoro.bi.dashboard.link;

/**
 * Immutable pair of the href and the anchor target. Either value may be null; for example,
 * ExternalLinkHandler passes a null url when the template has no URL.
 */
public class Hyperlink {

	/**
	 * url is the URL to use when creating the anchor tag.
	 */
	String url = null;

	/**
	 * target is the target to specify when creating the anchor tag.  For instance "_top".
	 */
	String target = null;

	/**
	 * Constructor for the Hyperlink class.  Sets the URL and target.
	 * @param url the URL to use when creating the anchor tag.
	 * @param target the target to specify when creating the anchor tag.  For instance "_top".
	 */
	public Hyperlink( String url, String target) {
		this.url = url;
		this.target = target;
	}

	/**
	 * Returns the URL to use when creating the anchor tag.
	 * @return the URL to use when creating the anchor tag.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Returns the target to specify when creating the anchor tag (for instance, "_top")
	 * @return the target to specify when creating the anchor tag (for instance, "_top")
	 */
	public String getTarget() {
		return target;
	}

}
