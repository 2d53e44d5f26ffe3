/*
 * Imports LogSupportConfig and binds LogProperties from configuration properties, so loading this
 * class enables the log support setup.
 */
package com.symelin.logkit.support.config;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(LogSupportConfig.class)
@EnableConfigurationProperties(LogProperties.class)
public class LogSupportAutoConfiguration {

}
