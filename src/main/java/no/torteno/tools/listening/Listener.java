package no.torteno.tools.listening;

import java.util.Collection;

import no.privenix.lsss.api.util.observing.Observable;

/**
 * Something that is told that a change happened, without being told what changed.
 */
@FunctionalInterface
public interface Listener {

	void listen();

	/** Returns the listener itself; lets a lambda or method reference be used where a Listener is wanted. */
	static Listener of(Listener listener) {
		return listener;
	}

	static Listener doNothing() {
		return () -> {
		};
	}

	/** Subscribes this listener to each of the sources. */
	default void addTo(Observable<?>... sources) {
		for (Observable<?> source : sources)
			source.subscribe(this);
	}

	default void addTo(Collection<? extends Observable<?>> sources) {
		sources.forEach(source -> source.subscribe(this));
	}

	/** Subscribes this listener to each of the sources, then calls it once. */
	default void addToAndNotify(Observable<?>... sources) {
		addTo(sources);
		listen();
	}
}
