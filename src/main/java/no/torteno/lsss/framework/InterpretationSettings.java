package no.torteno.lsss.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.datamanager.DataManager;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.tools.concurrent.Exec;
import no.torteno.tools.concurrent.SerialExecutor;
import no.torteno.tools.listening.ChangeManager;

/**
 * The state of interpretation that all views share: the echosounder data, the ping range the echogram shows,
 * where the mouse points, and what the map shows.
 */
public final class InterpretationSettings {

	private final DataManager dataManager;
	private final ChangeManager pingRangeChanges = new ChangeManager();
	private final Mouseover mouseover = new Mouseover();
	private final MapSettings mapSettings = new MapSettings();
	private final PingSampler pingSampler = new PingSampler();
	private volatile PingRange pingRange;
	private volatile boolean interactiveMode;

	public InterpretationSettings(DataManager dataManager) {
		this.dataManager = dataManager;
		this.pingRange = dataManager.getDataFileSet().getTotalRange();
		dataManager.getDataFileSetChangeManager().addListener((DataFileSet files) -> {
			mapSettings.setBoundingBox(this, files);
			setPingRange(files.getTotalRange());
		});
	}

	/** The echosounder data of the survey. */
	public DataFileSet getDataFileSet() {
		return dataManager.getDataFileSet();
	}

	/** The pings that the echogram shows. */
	public PingRange getPingRange() {
		return pingRange;
	}

	public void setPingRange(PingRange range) {
		pingRange = range;
		pingRangeChanges.notifyListeners();
	}

	public ChangeManager getPingRangeChangeManager() {
		return pingRangeChanges;
	}

	public Mouseover mouseover() {
		return mouseover;
	}

	public MapSettings getMapSettings() {
		return mapSettings;
	}

	public PingSampler getPingSampler() {
		return pingSampler;
	}

	/** Whether a user works the window; false while LSSS runs without one, so nothing asks questions. */
	public boolean isInteractiveMode() {
		return interactiveMode;
	}

	public void setInteractiveMode(boolean interactive) {
		interactiveMode = interactive;
	}

	/** The executor for work that reads this state. */
	public Executor getObservingExecutor() {
		return Exec.CACHED_THREAD_POOL;
	}

	/** An executor that runs such work one task at a time. */
	public SerialExecutor createObservingSerialExecutor() {
		return new SerialExecutor(getObservingExecutor());
	}

	/**
	 * Picks the pings that the echogram draws: at most one per pixel column of its width.
	 */
	public final class PingSampler {

		private volatile int columns = 1000;

		public void setColumns(int columns) {
			this.columns = Math.max(1, columns);
		}

		/** The sampled pings of the current ping range, in order. */
		public List<PingIndex> getRequestedPingIndices() {
			return sample(pingRange, columns);
		}

		/** At most {@code columns} pings of {@code range}, evenly spread, in order. */
		public List<PingIndex> sample(PingRange range, int columns) {
			List<PingIndex> result = new ArrayList<>();
			if (range.isEmpty())
				return result;
			DataFileSet files = getDataFileSet();
			long first = range.begin().getPingNumber();
			int count = range.getPingCount();
			int n = Math.min(count, Math.max(1, columns));
			for (int i = 0; i < n; i++) {
				PingIndex ping = files.getPingIndexOrNullExcludingEnd(first + (long) i * count / n);
				if (ping != null)
					result.add(ping);
			}
			return result;
		}
	}
}
