package no.privenix.lsss.api.util.observing;

import java.util.function.Consumer;

import no.torteno.tools.listening.Listener;

/**
 * Something that announces changes, each with a value of type {@code T}, to its subscribers.
 */
public interface Observable<T> {

	/**
	 * Calls {@code consumer} with the value of each change until the returned subscription is unsubscribed.
	 */
	Subscription subscribe(Consumer<? super T> consumer);

	/**
	 * Calls {@code listener} on each change until the returned subscription is unsubscribed.
	 */
	default Subscription subscribe(Listener listener) {
		return subscribe(_ -> listener.listen());
	}
}
