package com.symelin.logkit.sdk.annotation;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Role;

/**
 * Marked as infrastructure so its beans are kept apart from application beans; it adds nothing
 * beyond the import metadata handling of its parent.
 */
@Configuration
@Role(BeanDefinition.ROLE_INFRASTRUCTURE)
public class AspectjLogConfiguration extends AbstractLogConfiguration {

}
