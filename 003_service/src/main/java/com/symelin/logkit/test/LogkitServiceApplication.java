/*
 * Starts the sample Spring Boot service with business-log recording switched on for its
 * @BizLogRecord methods.
 */
package com.symelin.logkit.test;

import com.symelin.logkit.sdk.annotation.EnabledBizLogRecord;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
@EnabledBizLogRecord
public class LogkitServiceApplication {

    public static void main(String[] args) {
        SpringApplication.run(LogkitServiceApplication.class, args);
    }
}
