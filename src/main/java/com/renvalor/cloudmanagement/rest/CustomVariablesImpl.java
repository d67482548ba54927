/*
 * Supplies template variables: a fixed settings map plus per-call values taken from the current
 * Shiro subject.
 */
package com.renvalor.cloudmanagement.rest;

import com.google.common.collect.Maps;
import com.renvalor.common.shiro.NickNameUtil;

import java.util.Collections;
import java.util.Map;

import org.apache.shiro.util.ThreadContext;

public class CustomVariablesImpl implements CustomVariables {
	private Map<String, Object> settings = Collections.emptyMap(); // 自定义设置

	public void setSettings(Map<String, Object> value) {
		// Stores a read-only copy, so later changes to the caller's map have no effect.
		settings = Collections.unmodifiableMap(Maps.newHashMap(value));
	}

	@Override
	public Map<String, Object> get() {

		Map<String, Object> result = Maps.newHashMap();
		result.putAll(settings);
		result.put("nickname", NickNameUtil.getNickName(ThreadContext.getSubject(), "GUEST"));
		result.put("isSuperMapOL", true);
		return result;
	}
}
