// Stand-in for the host server's library class of this name: only the members this module calls.
package com.supermap.services.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class Tool {

	public static String getOSName() {
		return System.getProperty("os.name");
	}

	/** The JVM's data model, e.g. "64". */
	public static String getJDKbit() {
		return System.getProperty("sun.arch.data.model");
	}

	public static String encodeURLWithUTF8(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
