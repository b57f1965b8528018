package kd.bos.logging;

import org.slf4j.Logger;

/**
 * A named log; hands on to SLF4J, so format takes {} placeholders.
 */
public class Log {
	
	private final Logger logger;
	
	Log(Logger logger) {
		this.logger = logger;
	}
	
	public void info(String format, Object... args) {
		logger.info(format, args);
	}
	
}
