/*
 * Callback given each LogResult built after a recorded method call returns or throws.
 */
package com.symelin.logkit.sdk.service;

import com.symelin.logkit.sdk.beans.LogResult;

public interface LogRecordService {
    /**
     * 日志解析后的数据
     *
     * @param recordResult 结果
     */
    void apply(LogResult recordResult);
}
