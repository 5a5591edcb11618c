package no.torteno.tools.time;

/**
 * Estimates the time left of a job from the rate at which its work has been done since it started.
 */
public final class RemainingTimeEstimator {

	private final int totalWork;
	private final long start = System.nanoTime();
	private int remainingWork;

	public RemainingTimeEstimator(int totalWork) {
		this.totalWork = totalWork;
		this.remainingWork = totalWork;
	}

	public void setRemainingWork(int remainingWork) {
		this.remainingWork = remainingWork;
	}

	/** @return an HTML table of the elapsed and the estimated remaining time */
	public String getHtmlTable() {
		double elapsed = (System.nanoTime() - start) * 1e-9;
		int done = totalWork - remainingWork;
		String remaining = done > 0 ? format(elapsed / done * remainingWork) : "unknown";
		return "<table><tr><td>Elapsed:</td><td>" + format(elapsed) + "</td></tr><tr><td>Remaining:</td><td>"
				+ remaining + "</td></tr></table>";
	}

	private static String format(double seconds) {
		long s = Math.round(seconds);
		return s >= 3600 ? (s / 3600) + " h " + (s % 3600 / 60) + " min"
				: s >= 60 ? (s / 60) + " min " + (s % 60) + " s" : s + " s";
	}
}
