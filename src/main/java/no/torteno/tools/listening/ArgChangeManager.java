package no.torteno.tools.listening;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import no.privenix.lsss.api.util.observing.Observable;
import no.privenix.lsss.api.util.observing.Subscription;

/**
 * Keeps the listeners of a change that carries a value, and passes each notified value on to all of them.
 */
public class ArgChangeManager<T> implements Observable<T> {

	private final List<Consumer<? super T>> listeners = new CopyOnWriteArrayList<>();

	public void addListener(Consumer<? super T> listener) {
		listeners.add(listener);
	}

	public void addListener(Listener listener) {
		listeners.add(_ -> listener.listen());
	}

	@Override
	public Subscription subscribe(Consumer<? super T> consumer) {
		listeners.add(consumer);
		return () -> listeners.remove(consumer);
	}

	public void notifyListeners(T value) {
		for (Consumer<? super T> listener : listeners)
			listener.accept(value);
	}
}
