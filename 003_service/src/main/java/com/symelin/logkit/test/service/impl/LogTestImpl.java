package com.symelin.logkit.test.service.impl;

import com.symelin.logkit.sdk.annotation.BizLogRecord;
import com.symelin.logkit.test.beans.User;
import com.symelin.logkit.test.service.LogTest;

import org.springframework.stereotype.Service;

/**
 * Calls must come from another bean through the proxy; calls from inside this class are not
 * recorded.
 */
@Service
public class LogTestImpl implements LogTest {

    /**
     * Does nothing itself; each call is recorded under "user" with the user's name.
     */
    @Override
    @BizLogRecord(bizType = "user", data = "#user.name")
    public void test(User user) {
    }
}
