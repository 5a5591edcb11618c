package no.torteno.tools;

import java.util.concurrent.atomic.AtomicLong;

import no.torteno.tools.listening.Listener;

/**
 * Receives the progress of a job, as a fraction from 0 to 1.
 */
@FunctionalInterface
public interface ProgressHandler {

	void setProgress(double fraction);

	/** A listener to call once per finished part of a job of {@code total} parts; it reports the fraction done. */
	default Listener asCountingListener(long total) {
		var done = new AtomicLong();
		return () -> setProgress(total > 0 ? (double) done.incrementAndGet() / total : 1);
	}

	/** A handler for jobs whose progress nobody shows. */
	static ProgressHandler ignore() {
		return _ -> {
		};
	}
}
