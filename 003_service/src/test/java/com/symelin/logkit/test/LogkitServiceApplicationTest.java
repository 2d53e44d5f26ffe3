/*
 * Starts the whole sample service with its log folder moved to a temporary directory, posts a user
 * through MockMvc and waits for the recorded JSON line in user.log. The @TempDir is static so the
 * dynamic property can supply the folder before the shared context starts.
 */
package com.symelin.logkit.test;

import com.symelin.logkit.test.service.impl.LogTestImpl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

import static org.awaitility.Awaitility.await;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

@SpringBootTest
@AutoConfigureMockMvc
class LogkitServiceApplicationTest {

    @TempDir
    static Path dir;

    @DynamicPropertySource
    static void filePath(DynamicPropertyRegistry registry) {
        // The supplier reads dir only when the property is resolved, after JUnit has set the
        // static field.
        registry.add("logkit.log.file-path", dir::toString);
    }

    @Autowired
    MockMvc mockMvc;

    @Test
    void postedUserLandsInUserLog() throws Exception {
        mockMvc.perform(post("/test").contentType(MediaType.APPLICATION_JSON).content("{\"id\":1,\"name\":\"Ann\"}"))
                .andExpect(status().isOk());
        Path file = dir.resolve("user.log");
        // One line must hold the evaluated data, the method name, the implementation class name
        // and a true flag; other fields such as times vary, so they are not matched.
        await().atMost(Duration.ofSeconds(5)).until(() -> Files.exists(file) && Files.readAllLines(file).stream()
                .anyMatch(line -> line.contains("\"data\":\"Ann\"") && line.contains("\"targetMethod\":\"test\"")
                        && line.contains(LogTestImpl.class.getName()) && line.contains("\"flag\":true")));
    }
}
