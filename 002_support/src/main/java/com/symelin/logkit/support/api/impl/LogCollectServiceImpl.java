package com.symelin.logkit.support.api.impl;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;

import com.symelin.logkit.support.api.LogCollectService;
import com.symelin.logkit.support.appender.LogAppender;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.LoggerFactory;

/**
 * Writes each topic's messages through its own logger into the topic's rolling file.
 */
public class LogCollectServiceImpl implements LogCollectService {

	private final LogAppender logAppender;

	/**
	 * computeIfAbsent builds each topic's logger once, so its appender is never added twice.
	 */
	private final Map<String, Logger> loggers = new ConcurrentHashMap<>();

	public LogCollectServiceImpl(LogAppender logAppender) {
		this.logAppender = logAppender;
	}

	@Override
	public void store(String topic, String message) {
		loggers.computeIfAbsent(topic, this::topicLogger).info(message);
	}

	private Logger topicLogger(String topic) {
		Logger logger = ((LoggerContext) LoggerFactory.getILoggerFactory()).getLogger(topic);
		// The topic's lines land in topic.log under filePath, for example order.log.
		logger.addAppender(logAppender.asyncAppender(topic, topic, Level.INFO));
		logger.setLevel(Level.INFO);
		// Only the topic's file gets the lines, not the console.
		logger.setAdditive(false);
		return logger;
	}
}
