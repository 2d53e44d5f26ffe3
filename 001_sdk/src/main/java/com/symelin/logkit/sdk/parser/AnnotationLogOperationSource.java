package com.symelin.logkit.sdk.parser;

import java.lang.reflect.Method;
import java.util.Collection;

import org.springframework.aop.support.AopUtils;

/**
 * Gives the operations of the most specific method of the target class.
 */
public class AnnotationLogOperationSource implements LogOperationSource {

    private final LogParser logParser = new BizLogRecordParser();

    @Override
    public Collection<LogOperation> getLogOperations(Method method, Class<?> targetClass) {
        // Resolving to the target class's method lets its annotations count even when the call
        // arrives through an interface method.
        return logParser.parseLogRecordAnnotations(AopUtils.getMostSpecificMethod(method, targetClass));
    }
}
