package no.torteno.tools;

import org.jspecify.annotations.Nullable;

/**
 * A value that is set once, after construction, and read only after that.
 */
public final class LateInit<T> {

	private volatile @Nullable T value;

	/** @throws IllegalStateException if the value was set before */
	public synchronized void init(T value) {
		if (this.value != null)
			throw new IllegalStateException("Already initialized");
		this.value = value;
	}

	/** @throws IllegalStateException if the value is not set yet */
	public T get() {
		T v = value;
		if (v == null)
			throw new IllegalStateException("Not initialized");
		return v;
	}
}
