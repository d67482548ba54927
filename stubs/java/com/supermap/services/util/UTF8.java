// Stand-in for the host server's library class of this name: only the members this module calls.
package com.supermap.services.util;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class UTF8 {

	public static String decodeUrl(String url) {
		return URLDecoder.decode(url, StandardCharsets.UTF_8);
	}
}
