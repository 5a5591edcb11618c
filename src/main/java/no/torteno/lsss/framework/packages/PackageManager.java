package no.torteno.lsss.framework.packages;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.KeyStroke;

import no.torteno.tools.listening.ChangeManager;

/**
 * The packages of actions that LSSS and its plugins offer.
 */
public final class PackageManager {

	private final List<LsssPackage> packages = new CopyOnWriteArrayList<>();
	private final ChangeManager changes = new ChangeManager();

	public void addPackage(LsssPackage lsssPackage) {
		packages.add(lsssPackage);
		changes.notifyListeners();
	}

	public List<LsssPackage> getPackages() {
		return List.copyOf(packages);
	}

	/** Tells when a package is added. */
	public ChangeManager getChangeManager() {
		return changes;
	}

	/** Runs what the packages bind to {@code key} in the view named {@code viewName}. */
	public boolean execute(String viewName, KeyStroke key) {
		boolean any = false;
		for (LsssPackage p : packages)
			any |= p.execute(viewName, key);
		return any;
	}
}
