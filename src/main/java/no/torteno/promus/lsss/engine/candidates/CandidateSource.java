package no.torteno.promus.lsss.engine.candidates;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.promus.ping.TransducerPoseDatagram;
import no.torteno.tools.concurrent.CoalescingExecutor;
import no.torteno.tools.concurrent.Exec;
import no.torteno.tools.listening.ChangeManager;

/**
 * The school candidates of the PROMUS data: the clusters that the clustering module of the preprocessing wrote, one
 * candidate for each run of consecutive pings with clusters. They are read in the background when the data change.
 */
public final class CandidateSource {
	private final ChangeManager changeManager = new ChangeManager();
	private volatile List<SchoolCandidate> candidates = List.of();
	// One scan at a time, the newest next: the candidates are those of the files last loaded
	private final CoalescingExecutor loader = new CoalescingExecutor(Exec.CACHED_THREAD_POOL);

	/** Reads the candidates of the data files in the background. */
	public void load(DataFileSet files) {
		// Each scan starts from an empty list and replaces the whole result, so a newer load never
		// mixes with the candidates of the files scanned before.
		loader.execute(() -> {
			List<SchoolCandidate> found = new ArrayList<>();
			SchoolCandidate current = null;
			// The end of the total range is exclusive; the scan also stops early when nextOrNull
			// runs out of pings.
			for (PingIndex index = files.getTotalRange().begin(); index != null
					&& index.compareTo(files.getTotalRange().end()) < 0; index = files.nextOrNull(index)) {
				TransducerPoseDatagram cluster = files.getPing(index).getPingItem(TransducerPoseDatagram.class);
				if (cluster == null) {
					// A ping without a cluster ends the run, so the next ping with a cluster
					// starts a new candidate.
					current = null;
				} else {
					if (current == null) {
						current = new SchoolCandidate();
						found.add(current);
					}
					current.getPings().put(index, new SchoolCandidate.Cluster(cluster));
				}
			}
			// The list is published only once the scan is done, so readers never see a candidate
			// list that is only partly built.
			candidates = found;
			changeManager.notifyListeners();
		});
	}

	public List<SchoolCandidate> getCandidates() {
		return candidates;
	}

	public ChangeManager getChangeManager() {
		return changeManager;
	}
}
