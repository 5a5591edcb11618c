package no.privenix.privenix;

import tools.jackson.core.JacksonException;
import tools.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import no.torteno.tools.adm.AppEventHandler;
import no.torteno.tools.concurrent.Exec;
import no.torteno.tools.concurrent.SerialExecutor;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.listening.Listeners;
import no.torteno.tools.logging.Log;
import no.torteno.tools.misc.JsonUtils;
import no.torteno.tools.web.WebUtils;

/**
 * A queue of limited size, persisted to a file, for posting application events to the server.
 */
final class EventQueue implements AppEventHandler {

	/**
	 * Above this the oldest events are dropped, so the file and the backlog stay bounded.
	 */
	private static final int MAX_QUEUED_EVENTS = 1_000;

	private final Path file;
	/**
	 * All queue access runs on this serial executor, apart from the load in the constructor before
	 * any task is submitted. ArrayDeque is not thread-safe.
	 */
	private final SerialExecutor executor = new SerialExecutor(Exec.CACHED_THREAD_POOL);
	private final Listener flushListener = Listeners.coalescingInExecutor(executor, this::sendPending);
	private final Queue<Map<String, Object>> queue = new ArrayDeque<>();

	EventQueue(Path file) {
		this.file = file;
		if (Files.exists(file))
			load();

		// Events left from an earlier run are posted at start.
		if (!queue.isEmpty())
			flushListener.listen();
	}

	@Override
	public void handle(Map<String, Object> event) {
		executor.execute(() -> {
			queue.add(event);
			while (queue.size() > MAX_QUEUED_EVENTS)
				queue.remove();

			save();
			flushListener.listen();
		});
	}

	private void sendPending() {
		try {
			while (true) {
				var p = queue.peek();
				if (p == null)
					return;

				// An event is removed only after its post succeeded, and the file is saved each
				// time, so a failure keeps it for the retry.
				postEvent(p);
				queue.remove();
				save();
			}
		} catch (IOException ex) {
			// Try again in a minute
			Exec.schedule(flushListener::listen, 1, TimeUnit.MINUTES);
		}
	}

	private static void postEvent(Map<String, Object> event) throws IOException {
		var data = JsonUtils.JSON_MAPPER.writeValueAsBytes(event);
		WebUtils.post(URI.create(PrivenixUrls.EVENT_URL), data);
	}

	private void load() {
		try {
			var t = TypeFactory.createDefaultInstance().constructCollectionType(ArrayList.class, Object.class);
			List<Map<String, Object>> l = JsonUtils.JSON_MAPPER.readValue(file.toFile(), t);
			// A file that cannot be read as JSON is logged, and the queue starts empty.
			queue.addAll(l);
		} catch (JacksonException ex) {
			Log.global.log(Level.WARNING, "Error loading " + file, ex);
		}
	}

	private void save() {
		try {
			JsonUtils.writeValuePrettily(file, queue);
		} catch (IOException ex) {
			Log.global.log(Level.WARNING, "Error saving " + file, ex);
		}
	}
}
