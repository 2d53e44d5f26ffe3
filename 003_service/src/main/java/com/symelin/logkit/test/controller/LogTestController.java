/*
 * Exposes POST /test: binds the JSON body to User and passes it to the LogTest bean, whose
 * annotated method is where the call is recorded.
 */
package com.symelin.logkit.test.controller;

import com.symelin.logkit.test.beans.User;
import com.symelin.logkit.test.service.LogTest;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class LogTestController {

    private final LogTest logTest;

    public LogTestController(LogTest logTest) {
        this.logTest = logTest;
    }

    @PostMapping("/test")
    public void test(@RequestBody User user) {
        logTest.test(user);
    }
}
