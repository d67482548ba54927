/*
 * Holds the chosen template name and the path variables; parameter stays empty unless template
 * matching fills it.
 */
package com.renvalor.cloudmanagement.webview;

import java.util.Collections;
import java.util.Map;

public class MatchResult {
	public final String templateName;
	public Map<String, String> parameter = Collections.emptyMap();

	public MatchResult(String templateName) {
		this.templateName = templateName;
	}
}
