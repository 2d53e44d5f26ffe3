/*
 * Hands each advised call to LogAspectSupport.execute with its target, method and arguments, then
 * clears the thread's custom SpEL variables.
 */
package com.symelin.logkit.sdk.aop;

import com.symelin.logkit.sdk.context.LogSpELVarContext;
import com.symelin.logkit.sdk.service.LogRecordService;
import com.symelin.logkit.sdk.support.LogAspectSupport;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * The advice of BeanFactoryLogAdvisor: records each call through LogAspectSupport.
 */
public class LogInterceptor extends LogAspectSupport implements MethodInterceptor {

    public LogInterceptor(LogRecordService logRecordService) {
        super(logRecordService);
    }

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        // The clear sits in finally, so it runs whether execute returns or throws, and variables
        // put during a failing call can't carry into a later call on the same thread.
        try {
            return execute(invocation, invocation.getThis(), invocation.getMethod(), invocation.getArguments());
        } finally {
            // Custom variables live for one call only.
            LogSpELVarContext.clear();
        }
    }
}
