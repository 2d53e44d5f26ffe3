/*
 * Advisor whose pointcut is created together with the advisor and configured only through its
 * setters. The operation source and an optional class filter both go straight to that pointcut,
 * which Spring asks to match methods.
 */
package com.symelin.logkit.sdk.aop;

import com.symelin.logkit.sdk.parser.LogOperationSource;

import org.springframework.aop.ClassFilter;
import org.springframework.aop.Pointcut;
import org.springframework.aop.support.AbstractBeanFactoryPointcutAdvisor;

public class BeanFactoryLogAdvisor extends AbstractBeanFactoryPointcutAdvisor {

    private LogOperationSource logRecordOperationSource;

    /**
     * Final and created with the advisor, so the setters can be called in any order before the
     * advisor is used.
     */
    private final LogOperationSourcePointcut pointcut = new LogOperationSourcePointcut();

    /**
     * Set the {@link ClassFilter} to use for this pointcut.
     */
    public void setClassFilter(ClassFilter classFilter) {
        this.pointcut.setClassFilter(classFilter);
    }

    @Override
    public Pointcut getPointcut() {
        return this.pointcut;
    }

    public void setLogRecordOperationSource(LogOperationSource logRecordOperationSource) {
        this.pointcut.setLogRecordOperationSource(logRecordOperationSource);
    }
}
