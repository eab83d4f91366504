/*
 * Stand-in for the platform's Log: writes to java.util.logging; "{}" places in the message take
 * the arguments in turn, a last Throwable argument is logged with its stack.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
	private Logger logger;

	Log(String name) {
		this.logger = Logger.getLogger(name);
	}

	public void debug(String msg, Object... args) {
		log(Level.FINE, msg, args);
	}

	public void info(String msg, Object... args) {
		log(Level.INFO, msg, args);
	}

	public void error(String msg, Object... args) {
		log(Level.SEVERE, msg, args);
	}

	public void error(Throwable e) {
		logger.log(Level.SEVERE, e.getMessage(), e);
	}

	private void log(Level level, String msg, Object[] args) {
		if (!logger.isLoggable(level)) {
			return;
		}
		Throwable thrown = null;
		int count = args.length;
		if (count > 0 && args[count - 1] instanceof Throwable) {
			thrown = (Throwable) args[--count];
		}
		StringBuilder text = new StringBuilder();
		int start = 0;
		int argIndex = 0;
		int pos;
		while (argIndex < count && (pos = msg.indexOf("{}", start)) >= 0) {
			text.append(msg, start, pos).append(args[argIndex++]);
			start = pos + 2;
		}
		text.append(msg.substring(start));
		logger.log(level, text.toString(), thrown);
	}
}
