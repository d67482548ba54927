/*
 * Supplies the map TemplateFilter copies into templates as customVariables.
 */
package com.renvalor.cloudmanagement.rest;

import java.util.Map;

public interface CustomVariables {
	Map<String, Object> get();
}
