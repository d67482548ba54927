package com.renvalor.common.shiro;

import java.util.Map;

import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.Subject;

public class NickNameUtil {

	/**
	 * 从用户的属性表（CasRealm放在主体之后的Map）中取nickname；没有时返回默认值。
	 */
	public static String getNickName(Subject subject, String defaultValue) {
		PrincipalCollection principals = subject == null ? null : subject.getPrincipals();
		if (principals == null) {
			return defaultValue;
		}
		for (Object principal : principals) {
			Object nickname = principal instanceof Map ? ((Map<?, ?>) principal).get("nickname") : null;
			if (nickname != null) {
				return String.valueOf(nickname);
			}
		}
		return defaultValue;
	}
}
