package no.torteno.tools.logging;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Logs each warning once per key (such as a data file), however often it comes.
 */
public final class LogOnce {

	private LogOnce() {
	}

	private static final Set<List<Object>> logged = ConcurrentHashMap.newKeySet();

	public static void warning(String message, Object key) {
		if (logged.add(List.of(message, key)))
			Log.global.warning(message);
	}
}
