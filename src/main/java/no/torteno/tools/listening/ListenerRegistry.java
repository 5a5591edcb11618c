package no.torteno.tools.listening;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import no.privenix.lsss.api.util.observing.Observable;
import no.privenix.lsss.api.util.observing.Subscription;

/**
 * Collects the subscriptions that an owner makes while it is active, so that all of them can be removed at once.
 */
public final class ListenerRegistry {

	private final List<Subscription> subscriptions = new ArrayList<>();

	public synchronized <T> void add(Observable<T> source, Consumer<? super T> consumer) {
		subscriptions.add(source.subscribe(consumer));
	}

	public synchronized void add(Observable<?> source, Listener listener) {
		subscriptions.add(source.subscribe(listener));
	}

	public synchronized void add(Listener listener, Collection<? extends Observable<?>> sources) {
		sources.forEach(source -> subscriptions.add(source.subscribe(listener)));
	}

	/** Unsubscribes everything that was added. */
	public synchronized void removeAll() {
		subscriptions.forEach(Subscription::unsubscribe);
		subscriptions.clear();
	}
}
