/*
 * Carries one annotation's bizType, data and condition strings, still unevaluated, for the aspect
 * support.
 */
package com.symelin.logkit.sdk.parser;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * The attributes of one @BizLogRecord.
 */
@Getter
@Setter
@Accessors(chain = true)
public class LogOperation {
    private String bizType;
    private String data;
    private String condition;
}
