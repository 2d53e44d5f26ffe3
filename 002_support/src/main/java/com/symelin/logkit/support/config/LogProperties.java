package com.symelin.logkit.support.config;

import lombok.Getter;
import lombok.Setter;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Where LogAppender writes each topic's file, and how the files roll.
 */
@Getter
@Setter
@ConfigurationProperties(prefix = "logkit.log")
public class LogProperties {

	// Folder of the topic files, with or without a trailing slash.
	private String filePath = "logs";

	/**
	 * Parsed as a logback FileSize string such as 5MB; a file rolls over once past it.
	 */
	private String maxFileSize = "100MB";

	// Days of archives kept.
	private int maxHistory = 30;

	/**
	 * Also a FileSize string; caps the total size of kept archives.
	 */
	private String totalSizeCap = "1GB";
}
