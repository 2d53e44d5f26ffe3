/*
 * Fallback LogRecordService used when the application defines none: it writes each result as one
 * JSON string at info level, so nothing is kept beyond the log.
 */
package com.symelin.logkit.sdk.service.impl;

import com.symelin.logkit.sdk.beans.LogResult;
import com.symelin.logkit.sdk.service.LogRecordService;
import com.symelin.logkit.sdk.util.JsonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultLogRecordServiceImpl implements LogRecordService {
    private static final Logger log = LoggerFactory.getLogger(DefaultLogRecordServiceImpl.class);

    @Override
    public void apply(LogResult recordResult) {
        log.info(JsonUtil.toJson(recordResult));
    }
}
