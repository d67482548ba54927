package com.renvalor.common.shiro;

import com.google.common.base.Charsets;

import org.apache.shiro.cas.CasRealm;
import org.jasig.cas.client.validation.Cas20ServiceTicketValidator;
import org.jasig.cas.client.validation.TicketValidator;

/**
 * 以UTF-8读取CAS服务器的校验结果，使非ASCII的用户属性正确解码。
 */
public class ConfigureCas20ServiceTicketValidatorCasRealm extends CasRealm {

	@Override
	protected TicketValidator createTicketValidator() {
		Cas20ServiceTicketValidator validator = new Cas20ServiceTicketValidator(getCasServerUrlPrefix());
		validator.setEncoding(Charsets.UTF_8.name());
		return validator;
	}
}
