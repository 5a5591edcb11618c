package no.torteno.tools.time;

/**
 * Measures the time since it was started.
 */
public final class Stopwatch {

	private long start = System.nanoTime();

	private Stopwatch() {
	}

	public static Stopwatch createStarted() {
		return new Stopwatch();
	}

	public void restart() {
		start = System.nanoTime();
	}

	/** @return the seconds since the start */
	public double seconds() {
		return (System.nanoTime() - start) * 1e-9;
	}
}
