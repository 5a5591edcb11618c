package no.torteno.korona.data.datamanager;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.Timer;

import no.torteno.korona.data.ping.PingIndex;

import org.jspecify.annotations.Nullable;

/**
 * Plays pings in the Swing thread: it moves the current ping forward or backward as time passes,
 * at the real pace of the pings times a factor, until the first or last ping or {@link #stop()}.
 */
public final class PingIndexAnimation {

	private final Supplier<? extends List<? extends PingIndex>> pings;
	private final Supplier<? extends @Nullable PingIndex> current;
	private final Consumer<PingIndex> select;
	private final Runnable onStop;
	private final Timer timer = new Timer(40, e -> step());
	private boolean forward = true;
	private float realtimeFactor = 1f;
	private long startWallMillis;
	private long startPingMillis;

	public PingIndexAnimation(Supplier<? extends List<? extends PingIndex>> pings, Supplier<? extends @Nullable PingIndex> current,
			Consumer<PingIndex> select, Runnable onStop) {
		this.pings = pings;
		this.current = current;
		this.select = select;
		this.onStop = onStop;
	}

	public void setForward(boolean forward) {
		this.forward = forward;
	}

	/** How many times faster than the pings were recorded they are played. */
	public void setRealtimeFactor(float realtimeFactor) {
		this.realtimeFactor = realtimeFactor;
		restartClock();
	}

	public void start() {
		restartClock();
		timer.start();
	}

	public void stop() {
		if (timer.isRunning()) {
			timer.stop();
			onStop.run();
		}
	}

	private void restartClock() {
		PingIndex index = current.get();
		startWallMillis = System.currentTimeMillis();
		startPingMillis = index != null ? index.getTimeInMillis() : 0;
	}

	private void step() {
		List<? extends PingIndex> list = pings.get();
		PingIndex index = current.get();
		if (list.isEmpty() || index == null) {
			stop();
			return;
		}
		long target = startPingMillis + (long) ((System.currentTimeMillis() - startWallMillis) * realtimeFactor) * (forward ? 1 : -1);
		int i = list.indexOf(index);
		int next = i;
		while (forward ? next + 1 < list.size() && list.get(next + 1).getTimeInMillis() <= target
				: next > 0 && list.get(next - 1).getTimeInMillis() >= target) {
			next += forward ? 1 : -1;
		}
		if (next != i && next >= 0) {
			select.accept(list.get(next));
		}
		if (forward ? next >= list.size() - 1 : next <= 0) {
			stop();
		}
	}
}
