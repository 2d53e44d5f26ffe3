/*
 * Marks a method whose calls are recorded: data is required, bizType defaults to "default", and an
 * empty condition means every call is recorded.
 */
package com.symelin.logkit.sdk.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface BizLogRecord {
    String bizType() default "default";

    String data();

    String condition() default "";
}
