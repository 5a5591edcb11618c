/*
 * Holds one value for getValue and hands it, through an ArgChangeManager, to subscribers when
 * setValue changes it; the listeners run on the thread that calls setValue.
 */
package no.torteno.tools.listening;

import java.util.Objects;
import java.util.function.Consumer;

import no.privenix.lsss.api.util.observing.ObservableValue;
import no.privenix.lsss.api.util.observing.Subscription;

/**
 * A value that tells its subscribers each time it is set to a different value.
 */
public final class ListenableProperty<T> implements ObservableValue<T> {

	private final ArgChangeManager<T> changes = new ArgChangeManager<>();
	private volatile T value;

	public ListenableProperty(T value) {
		this.value = value;
	}

	@Override
	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		// Objects.equals also treats two nulls as equal, so setting null again does not notify.
		if (Objects.equals(this.value, value))
			return;
		this.value = value;
		changes.notifyListeners(value);
	}

	@Override
	public Subscription subscribe(Consumer<? super T> consumer) {
		return changes.subscribe(consumer);
	}
}
