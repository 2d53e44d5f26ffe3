package com.symelin.logkit.sdk.beans;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * One recorded call, as handed to LogRecordService.
 */
@Getter
@Setter
@Accessors(chain = true)
public class LogResult {
    private String bizType;
    /**
     * Holds whatever the data expression yields. That can be text, the argument object itself, or
     * null when the condition is false.
     */
    private Object data;
    private Date createTime;
    private String errorMsg;
    private Long spendTime;
    private String targetMethod;
    private String targetClass;
    // True when the call raised no error message.
    private boolean flag;
}
