/*
 * Post-processes the parent CAS realm's authentication so the principals become the user's email
 * followed by the CAS attribute map, keeping the parent's credentials and naming the info after
 * this realm.
 */
package com.renvalor.cloudmanagement.webview.security;

import com.renvalor.common.shiro.ConfigureCas20ServiceTicketValidatorCasRealm;

import java.util.List;
import java.util.Map;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.util.CollectionUtils;

public class CasRealm extends ConfigureCas20ServiceTicketValidatorCasRealm {

	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(
			AuthenticationToken token) throws AuthenticationException {
		AuthenticationInfo result = super.doGetAuthenticationInfo(token);
		List<Object> userAttr = result.getPrincipals().asList();
		// Relies on the parent placing the attribute map at index 1 of the principal list; the
		// cast is unchecked.
		Map<String,String> map = (Map<String,String>)userAttr.get(1);
		// Without an email attribute, the primary principal is the empty string.
		String username = "";
		if(map.containsKey("email")){
			username = map.get("email");
		}
		userAttr = CollectionUtils.asList(new Object[]{username,map});
		return new SimpleAuthenticationInfo(userAttr,result.getCredentials(),getName());
	}
	
}
