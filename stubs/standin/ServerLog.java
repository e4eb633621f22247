// Stand-in server runtime: loggers that print one plain line per record to standard output,
// "[name] message" ("[name] WARNING: message" for warnings and errors).
package standin;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.ChatColor;

public final class ServerLog {
	private ServerLog() {
	}

	public static Logger logger(String name) {
		Logger logger = Logger.getLogger("standin." + name);
		synchronized (ServerLog.class) {
			if (logger.getHandlers().length == 0) {
				logger.setUseParentHandlers(false);
				logger.addHandler(new Handler() {
					public void publish(LogRecord r) {
						String level = r.getLevel().intValue() >= Level.WARNING.intValue() ? r.getLevel().getName() + ": " : "";
						System.out.println("[" + name + "] " + level + ChatColor.stripColor(String.valueOf(r.getMessage())));
						if (r.getThrown() != null) r.getThrown().printStackTrace();
					}

					public void flush() {
						System.out.flush();
					}

					public void close() {
					}
				});
			}
		}
		return logger;
	}
}
