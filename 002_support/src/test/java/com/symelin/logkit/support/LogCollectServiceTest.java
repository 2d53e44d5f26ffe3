/*
 * Boots auto-configuration with a temporary folder as logkit.log.file-path and checks the disk:
 * each topic gets its own topic.log, a trailing slash in the path writes into the same folder, and
 * the rolling properties reach the appender's SizeAndTimeBasedRollingPolicy. Lines can appear
 * after store returns, so the file checks poll.
 */
package com.symelin.logkit.support;

import ch.qos.logback.classic.Level;
import ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy;
import ch.qos.logback.core.util.FileSize;

import com.symelin.logkit.support.api.LogCollectService;
import com.symelin.logkit.support.appender.LogAppender;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.Configuration;
import org.springframework.test.util.ReflectionTestUtils;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

class LogCollectServiceTest {

	@TempDir
	Path dir;

	private final ApplicationContextRunner runner = new ApplicationContextRunner().withUserConfiguration(App.class);

	@Test
	void storesEachTopicInItsOwnFile() {
		runner.withPropertyValues("logkit.log.file-path=" + dir).run(context -> {
			LogCollectService service = context.getBean(LogCollectService.class);
			service.store("order", "a");
			service.store("order", "b");
			service.store("pay", "c");
			// Each file is named after its topic: order gets a then b in store order, and pay gets
			// only c.
			awaitLines("order.log", "a", "b");
			awaitLines("pay.log", "c");
		});
	}

	@Test
	void trailingSlashWritesIntoTheSameFolder() {
		runner.withPropertyValues("logkit.log.file-path=" + dir + "/").run(context -> {
			context.getBean(LogCollectService.class).store("slash", "d");
			awaitLines("slash.log", "d");
		});
	}

	@Test
	void rollingSettingsReachThePolicy() {
		runner.withPropertyValues("logkit.log.file-path=" + dir, "logkit.log.max-file-size=5MB",
				"logkit.log.max-history=7", "logkit.log.total-size-cap=50MB").run(context -> {
			// Builds an appender for topic "sized" directly through rollingFileAppender and
			// inspects its policy rather than rolling real files.
			SizeAndTimeBasedRollingPolicy<?> policy = (SizeAndTimeBasedRollingPolicy<?>) context.getBean(LogAppender.class)
					.rollingFileAppender("sized", "sized", Level.INFO).getRollingPolicy();
			assertThat(policy.getMaxHistory()).isEqualTo(7);
			// maxFileSize and totalSizeCap are read reflectively and compared as strings with the
			// parsed sizes.
			assertThat(ReflectionTestUtils.getField(policy, "maxFileSize")).hasToString(FileSize.valueOf("5MB").toString());
			assertThat(ReflectionTestUtils.getField(policy, "totalSizeCap")).hasToString(FileSize.valueOf("50MB").toString());
		});
	}

	private void awaitLines(String file, String... lines) {
		Path path = dir.resolve(file);
		// Polls until the file holds exactly these lines in this order, and fails after five
		// seconds.
		await().atMost(Duration.ofSeconds(5))
				.until(() -> Files.exists(path) && Files.readAllLines(path).equals(List.of(lines)));
	}

	@Configuration
	@EnableAutoConfiguration
	static class App {
	}
}
