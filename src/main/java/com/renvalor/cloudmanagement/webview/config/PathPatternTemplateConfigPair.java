/*
 * Mutable holder pairing one path pattern with its template name.
 */
package com.renvalor.cloudmanagement.webview.config;

public class PathPatternTemplateConfigPair {

	/**
	 * 模式
	 */
	public String pattern;
	
	/**
	 * 模板名称
	 */
	public String templateName;
}
