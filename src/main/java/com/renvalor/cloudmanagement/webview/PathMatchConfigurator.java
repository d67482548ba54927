/*
 * Splits path-to-template pairs into exact literal paths and Restlet URI templates, then installs
 * both on a PathMatcher.
 */
package com.renvalor.cloudmanagement.webview;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.renvalor.cloudmanagement.webview.config.PathPatternTemplateConfigPair;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.restlet.routing.Template;
import org.restlet.routing.Variable;

public class PathMatchConfigurator {

	public void config(List<PathPatternTemplateConfigPair> pairs, PathMatcher pathMatcher) {
		Map<String, MatchResult> literalMap = Maps.newHashMap();
		List<PathTemplateMatchItem> templateItems = Lists.newLinkedList();
		for (PathPatternTemplateConfigPair pair : pairs) {
			// Any pattern without "{" is a literal path; for duplicate literal patterns the last
			// pair wins.
			if (StringUtils.indexOf(pair.pattern, '{') == -1) {
				literalMap.put(pair.pattern, new MatchResult(pair.templateName));
			} else {
				PathTemplateMatchItem item = new PathTemplateMatchItem();
				item.pathTemplate = new Template(pair.pattern);
				// Variables default to the token type, so a value such as {id} cannot span a "/".
				item.pathTemplate.getDefaultVariable().setType(Variable.TYPE_TOKEN);
				item.freemarkerTemplateName = pair.templateName;
				// Template items keep config order, which is the order PathMatcher tries them.
				templateItems.add(item);
			}
		}

		pathMatcher.setLiteralMatchResults(literalMap);

		pathMatcher.setPathTemplateMatcherItems(templateItems);
	}
}
