package no.torteno.tools.listening;

import java.util.function.Consumer;

import no.privenix.lsss.api.util.observing.Observable;
import no.privenix.lsss.api.util.observing.Subscription;

import org.jspecify.annotations.Nullable;

/**
 * Keeps the listeners of a change and tells all of them when it happens. Being a listener itself,
 * it can be subscribed to other sources to pass their changes on.
 */
public class ChangeManager implements Listener, Observable<@Nullable Void> {

	private final ArgChangeManager<@Nullable Void> changes = new ArgChangeManager<>();

	public void addListener(Listener listener) {
		changes.addListener(listener);
	}

	@Override
	public Subscription subscribe(Consumer<? super @Nullable Void> consumer) {
		return changes.subscribe(consumer);
	}

	public void notifyListeners() {
		changes.notifyListeners(null);
	}

	@Override
	public void listen() {
		notifyListeners();
	}
}
