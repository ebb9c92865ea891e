package com.ralnoro.bi.dashboard.common;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives the theme files of the mobile application, for example
 * "/themes/bb/blue/largeres/bid_mobile_application_themes.xml". The files ship on the class path of
 * the web application; each is read once and then kept.
 */
public class MobileTheme {

	private static final MobileTheme instance = new MobileTheme();

	/**
	 * Concurrent map, so lookups need no lock.
	 */
	private final Map<String, String> themes = new ConcurrentHashMap<String, String>();

	private MobileTheme() {
	}

	public static MobileTheme getInstance() {
		return instance;
	}

	/**
	 * @param fileName the path of the theme file, starting with "/"
	 * @return the content of the theme file
	 * @throws IOException when the file does not exist or cannot be read
	 */
	public String getThemeObject(String fileName) throws IOException {
		String theme = themes.get(fileName);
		// Two threads may both miss and read the same file; both store the same content, so the
		// later put only replaces equal text.
		if (theme == null) {
			InputStream in = MobileTheme.class.getResourceAsStream(fileName);
			// A missing resource is reported as FileNotFoundException rather than a null result.
			if (in == null) {
				throw new FileNotFoundException("Mobile theme not found: " + fileName);
			}
			try {
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int count;
				// read returns -1 at end of stream; with a 4096-byte buffer it never returns 0, so
				// the loop ends only at the end.
				while ((count = in.read(buffer)) > 0) {
					content.write(buffer, 0, count);
				}
				// The files are decoded as UTF-8 whatever the platform charset is.
				theme = content.toString("UTF-8");
			}
			finally {
				in.close();
			}
			// Only successful reads are cached, so a failed read is tried again on the next call.
			themes.put(fileName, theme);
		}
		return theme;
	}
}
