/*
 * Decides once per method, without looking at arguments, which methods get the log advice: a
 * method matches when the operation source gives a non-empty collection, and with the annotation
 * source an unannotated method yields null and is skipped.
 */
package com.symelin.logkit.sdk.aop;

import com.symelin.logkit.sdk.parser.LogOperationSource;

import java.lang.reflect.Method;

import org.springframework.aop.support.StaticMethodMatcherPointcut;
import org.springframework.util.CollectionUtils;

/**
 * Matches the methods that the operation source gives operations for.
 */
public class LogOperationSourcePointcut extends StaticMethodMatcherPointcut {

    private LogOperationSource logRecordOperationSource;

    /**
     * Must be set before matches is first called, since matches uses the source with no null
     * check.
     */
    public void setLogRecordOperationSource(LogOperationSource logRecordOperationSource) {
        this.logRecordOperationSource = logRecordOperationSource;
    }

    @Override
    public boolean matches(Method method, Class<?> targetClass) {
        return !CollectionUtils.isEmpty(logRecordOperationSource.getLogOperations(method, targetClass));
    }
}
