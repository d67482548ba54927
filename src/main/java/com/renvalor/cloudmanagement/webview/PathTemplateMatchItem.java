/*
 * Pairs a Restlet URI template with the FreeMarker template it selects.
 */
package com.renvalor.cloudmanagement.webview;

import org.restlet.routing.Template;

public class PathTemplateMatchItem {
	public Template pathTemplate;
	public String freemarkerTemplateName;
}
