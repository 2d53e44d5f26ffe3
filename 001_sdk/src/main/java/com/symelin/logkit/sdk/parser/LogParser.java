/*
 * Parses a method's log record annotations into operations; the result may be null.
 */
package com.symelin.logkit.sdk.parser;

import java.lang.reflect.Method;
import java.util.Collection;

import org.springframework.lang.Nullable;

@SuppressWarnings("all")
public interface LogParser {
    @Nullable
    Collection<LogOperation> parseLogRecordAnnotations(Method method);
}
