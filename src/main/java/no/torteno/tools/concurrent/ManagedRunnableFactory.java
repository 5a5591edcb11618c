package no.torteno.tools.concurrent;

/**
 * Wraps tasks so that something, such as an {@link AsyncHandle}, keeps track of them.
 */
@FunctionalInterface
public interface ManagedRunnableFactory {

	Runnable createManagedRunnable(Runnable task);
}
