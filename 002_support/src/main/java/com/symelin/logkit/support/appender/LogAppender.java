/*
 * Builds logback appenders that write log events to files under the configured directory.
 * rollingFileAppender assembles a rolling file appender from three parts: a level filter, a
 * size-and-time rolling policy and a message-only encoder. asyncAppender wraps that appender in a
 * queued AsyncAppender. Both methods share the normalized directory and the size and history
 * limits from LogProperties. Each part is started before the appender that uses it is started.
 */
package com.symelin.logkit.support.appender;

import ch.qos.logback.classic.AsyncAppender;
import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.filter.LevelFilter;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy;
import ch.qos.logback.core.spi.FilterReply;
import ch.qos.logback.core.util.FileSize;
import ch.qos.logback.core.util.OptionHelper;

import com.symelin.logkit.support.config.LogProperties;

import lombok.SneakyThrows;
import org.slf4j.LoggerFactory;

public class LogAppender {


	/**
	 * Always ends with "/", so appending a file name yields a path inside the directory.
	 */
	private final String filePath;
	private final LogProperties logProperties;
	/**
	 * Prefixes added to the caller's name, so a plain and an async appender built from the same
	 * name get different names.
	 */
	public static String ASYNC_FILE = "ASYNC-FILE-";
	public static String FILE = "FILE-";


	public LogAppender(LogProperties logProperties) {
		this.logProperties = logProperties;
		String filePath = logProperties.getFilePath();
		// For example, "logs" becomes "logs/", while "logs/" is kept as is.
		this.filePath = filePath.endsWith("/") ? filePath : filePath+"/";
	}


	// OptionHelper.substVars throws the checked ScanException since logback 1.3.
	@SneakyThrows
	public RollingFileAppender<ILoggingEvent> rollingFileAppender(String name, String fileName, Level level) {

		// The cast throws ClassCastException unless SLF4J is bound to logback.
		final LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();

		final RollingFileAppender<ILoggingEvent> appender = new RollingFileAppender<>();

		// The filter accepts events of exactly this level and denies all others, so each
		// appender's file holds a single level.
		final LevelFilter levelFilter = getLevelFilter(level);
		levelFilter.start();
		appender.addFilter(levelFilter);
		appender.setContext(context);
		appender.setName(FILE + name);


		// setting what file to log into
		fileName = filePath + (fileName==null? level.levelStr:fileName);
		// substVars resolves ${...} variables against the logger context's properties.
		appender.setFile(OptionHelper.substVars(fileName + ".log", context));
		appender.setAppend(true);
		appender.setPrudent(false);

		final SizeAndTimeBasedRollingPolicy<ILoggingEvent> policy = sizeAndTimeBasedRollingPolicy(fileName, context, appender);
		final PatternLayoutEncoder encoder = patternLayoutEncoder(context);

		appender.setRollingPolicy(policy);
		appender.setEncoder(encoder);

		// Started only after the policy and encoder are attached.
		appender.start();
		return appender;
	}

	private PatternLayoutEncoder patternLayoutEncoder(LoggerContext context) {
		final PatternLayoutEncoder encoder = new PatternLayoutEncoder();
		encoder.setContext(context);
		// Writes only the message and a newline, with no timestamp, level or logger name.
		encoder.setPattern("%m%n");
		encoder.start();
		return encoder;
	}

	@SneakyThrows
	private SizeAndTimeBasedRollingPolicy<ILoggingEvent> sizeAndTimeBasedRollingPolicy(String fileName,
																					   LoggerContext context,
																					   RollingFileAppender<ILoggingEvent> appender) {
		final SizeAndTimeBasedRollingPolicy<ILoggingEvent> policy = new SizeAndTimeBasedRollingPolicy<>();
		// %d rolls the file daily and %i numbers the files within a day once the size limit is
		// reached; the .zip suffix makes logback compress the archives.
		final String fp = OptionHelper.substVars(fileName + ".log.%d{yyyy-MM-dd}.%i.zip", context);

		policy.setContext(context);
		policy.setMaxFileSize(FileSize.valueOf(logProperties.getMaxFileSize())); // max single log file
		policy.setFileNamePattern(fp);
		policy.setMaxHistory(logProperties.getMaxHistory());
		policy.setTotalSizeCap(FileSize.valueOf(logProperties.getTotalSizeCap()));
		// The policy must know its parent appender before start, because it takes the active file
		// name from it.
		policy.setParent(appender);
		policy.start();
		return policy;
	}

	public AsyncAppender asyncAppender(String name, String fileName, Level level) {
		final AsyncAppender asyncAppender = new AsyncAppender();

		final RollingFileAppender<ILoggingEvent> rollingFileAppender = rollingFileAppender(name, fileName, level);

		asyncAppender.setContext(rollingFileAppender.getContext());
		asyncAppender.addAppender(rollingFileAppender);
		asyncAppender.setName(ASYNC_FILE + name);
		// Holds up to 512 events. A discarding threshold of 0 drops no events by level when the
		// queue fills; callers block instead.
		asyncAppender.setQueueSize(512);
		asyncAppender.setDiscardingThreshold(0);
		asyncAppender.start();
		return asyncAppender;
	}

	/**
	 * The filter is returned unstarted, so the caller must start it.
	 */
	private LevelFilter getLevelFilter(Level level) {
		final LevelFilter levelFilter = new LevelFilter();

		levelFilter.setLevel(level);
		levelFilter.setOnMatch(FilterReply.ACCEPT);
		levelFilter.setOnMismatch(FilterReply.DENY);
		return levelFilter;
	}
}
