package no.torteno.tools.time;

/**
 * Paces the replay of timed data (such as pings) to the wall clock at a given speed.
 */
public final class RealtimeSyncer {

	private boolean started;
	private long lastDataTime;
	private long lastWallTime;

	/**
	 * @param dataTime the time (ms) of the next item
	 * @param speed replay speed: data milliseconds per wall-clock millisecond
	 * @param restart true to show the item at once, as after a jump
	 * @return the milliseconds to wait before the item is due, 0 or less if it is due now
	 */
	public long getSleepTime(long dataTime, float speed, boolean restart) {
		if (!started || restart || !(speed > 0))
			return 0;
		long due = lastWallTime + Math.round((dataTime - lastDataTime) / (double) speed);
		return due - System.currentTimeMillis();
	}

	/** Notes that the item of the given time is shown now. */
	public void update(long dataTime) {
		started = true;
		lastDataTime = dataTime;
		lastWallTime = System.currentTimeMillis();
	}
}
