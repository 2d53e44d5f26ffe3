/*
 * Looks up a method's log operations on a target class; a null or empty result makes the aspect
 * skip recording.
 */
package com.symelin.logkit.sdk.parser;

import java.lang.reflect.Method;
import java.util.Collection;

import org.springframework.lang.Nullable;

public interface LogOperationSource {
    @Nullable
    Collection<LogOperation> getLogOperations(Method method, @Nullable Class<?> targetClass);
}
