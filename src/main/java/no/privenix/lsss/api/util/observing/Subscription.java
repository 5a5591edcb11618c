package no.privenix.lsss.api.util.observing;

/**
 * A listener's registration with an {@link Observable}: unsubscribing it stops the notifications.
 */
@FunctionalInterface
public interface Subscription {

	/** Removes the listener from the observable; later calls do nothing. */
	void unsubscribe();
}
