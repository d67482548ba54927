/*
 * Maps a request path to a MatchResult: an exact literal lookup first, then the URI templates in
 * list order, where the first one matching the whole path wins and supplies its variables.
 */
package com.renvalor.cloudmanagement.webview;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PathMatcher {
	private Map<String, MatchResult> literalMatchResults = Collections.emptyMap();
	private List<PathTemplateMatchItem> pathTemplateMatcherItems = Collections.emptyList();

	public void setLiteralMatchResults(Map<String, MatchResult> value) {
		// Both setters copy their input, so the caller's collections can change afterwards.
		literalMatchResults = Maps.newHashMap(value);
	}

	public void setPathTemplateMatcherItems(List<PathTemplateMatchItem> value) {
		pathTemplateMatcherItems = Lists.newArrayList(value);
	}

	private Function<Object, String> toStringFunction = new Function<Object, String>() {

		@Override
		public String apply(Object input) {
			return String.valueOf(input);
		}
	};

	/**
	 * 路径匹配
	 *
	 * @param path
	 *            待匹配的路径
	 * @return 匹配结果
	 */
	public MatchResult match(String path) {
		MatchResult result = literalMatchResults.get(path);
		if (result != null) {
			return result;
		}
		for (PathTemplateMatchItem item : pathTemplateMatcherItems) {
			// match returns the number of characters matched; requiring the full length rejects
			// templates that match only a prefix.
			if (item.pathTemplate.match(path) == path.length()) {
				Map<String, Object> parameters = Maps.newHashMap();
				item.pathTemplate.parse(path, parameters);
				result = new MatchResult(item.freemarkerTemplateName);
				// transformValues gives a read-only view whose values are converted to strings
				// with String.valueOf.
				result.parameter = Maps.transformValues(parameters, toStringFunction);
				break;
			}
		}
		// Null when neither a literal nor a template matched.
		return result;
	}
}
