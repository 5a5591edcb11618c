package no.torteno.promus.lsss.engine.state;

import no.torteno.promus.lsss.engine.candidates.SchoolCandidate;
import no.torteno.tools.listening.ChangeManager;

import org.jspecify.annotations.Nullable;

/**
 * The school candidate selected on the map, as the candidate navigator and the cluster overlay share it.
 */
public final class MapState {
	private final ChangeManager changeManager = new ChangeManager();
	private volatile @Nullable SchoolCandidate selectedCandidate;

	public @Nullable SchoolCandidate getSelectedCandidate() {
		return selectedCandidate;
	}

	public void setSelectedCandidate(@Nullable SchoolCandidate candidate) {
		selectedCandidate = candidate;
		changeManager.notifyListeners();
	}

	public ChangeManager getChangeManager() {
		return changeManager;
	}
}
