package no.torteno.lsss.framework;

import no.torteno.lsss.framework.packages.LsssPackage;
import no.torteno.lsss.framework.packages.ToggleLsssAction;

/**
 * The actions of LSSS itself.
 */
public final class LsssActions {

	public final LsssPackage lsssPackage = new LsssPackage("lsss", "LSSS");

	/** Whether echograms show what is stored in the database. */
	public final ToggleLsssAction showStoredMasking = new ToggleLsssAction("showStoredMasking",
			"Show stored interpretation", true);

	public LsssActions() {
		lsssPackage.addAction(showStoredMasking);
	}
}
