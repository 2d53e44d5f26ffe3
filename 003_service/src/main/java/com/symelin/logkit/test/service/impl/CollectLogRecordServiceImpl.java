/*
 * Links the SDK to the support module: each LogResult is written as JSON through LogCollectService
 * with its bizType as the topic, so results land in that topic's file.
 */
package com.symelin.logkit.test.service.impl;

import com.symelin.logkit.sdk.beans.LogResult;
import com.symelin.logkit.sdk.service.LogRecordService;
import com.symelin.logkit.sdk.util.JsonUtil;
import com.symelin.logkit.support.api.LogCollectService;

import org.springframework.stereotype.Service;

/**
 * Stores each result as one JSON line in the file of its bizType.
 */
@Service
public class CollectLogRecordServiceImpl implements LogRecordService {

    private final LogCollectService logCollectService;

    public CollectLogRecordServiceImpl(LogCollectService logCollectService) {
        this.logCollectService = logCollectService;
    }

    @Override
    public void apply(LogResult recordResult) {
        // The whole result is serialized, data, error message and timing included; the sample's
        // "user" bizType gives user.log.
        logCollectService.store(recordResult.getBizType(), JsonUtil.toJson(recordResult));
    }
}
