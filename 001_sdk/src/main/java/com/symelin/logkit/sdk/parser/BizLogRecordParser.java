/*
 * Turns a method's merged @BizLogRecord into a one-element list of LogOperation that copies
 * bizType, data and condition, or null when the method has no such annotation.
 */
package com.symelin.logkit.sdk.parser;

import com.symelin.logkit.sdk.annotation.BizLogRecord;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;

import org.springframework.core.annotation.AnnotatedElementUtils;

/**
 * Reads @BizLogRecord from a method, or from the interface method it implements.
 */
public class BizLogRecordParser implements LogParser {

    @Override
    public Collection<LogOperation> parseLogRecordAnnotations(Method method) {
        BizLogRecord record = AnnotatedElementUtils.findMergedAnnotation(method, BizLogRecord.class);
        if (record == null) {
            // Null, not an empty list, means no annotation; the pointcut treats both alike through
            // CollectionUtils.isEmpty.
            return null;
        }
        return Collections.singletonList(new LogOperation()
                .setBizType(record.bizType())
                .setData(record.data())
                .setCondition(record.condition()));
    }
}
