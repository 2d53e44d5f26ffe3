/*
 * Put on a configuration class to import the log configuration through LogConfigurationSelector;
 * AbstractLogConfiguration reads these attributes from the importing class, with the mode
 * defaulting to PROXY.
 */
package com.symelin.logkit.sdk.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.AdviceMode;
import org.springframework.context.annotation.Import;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Documented
@Import({LogConfigurationSelector.class})
public @interface EnabledBizLogRecord {
    AdviceMode mode() default AdviceMode.PROXY;
}
