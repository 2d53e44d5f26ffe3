/*
 * Registers a LogAppender built from LogProperties and a LogCollectServiceImpl that writes through
 * it. LogProperties is not registered here; that bean must already exist.
 */
package com.symelin.logkit.support.config;

import com.symelin.logkit.support.api.LogCollectService;
import com.symelin.logkit.support.api.impl.LogCollectServiceImpl;
import com.symelin.logkit.support.appender.LogAppender;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class LogSupportConfig {

	@Bean
	public LogAppender logAppender(LogProperties logProperties) {
		return new LogAppender(logProperties);
	}

	@Bean
	public LogCollectService logCollectService(LogAppender logAppender) {
		return new LogCollectServiceImpl(logAppender);
	}
}
