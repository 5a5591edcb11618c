package no.torteno.lsss.plugins;

import no.torteno.lsss.LSSS;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.swing.svg.SvgIcon;

/**
 * A feature of LSSS that java.util.ServiceLoader finds: it says whether the licence lets it be used and
 * creates its plugin.
 */
public abstract class FeatureService {

	private final Name name;

	protected FeatureService(Name name) {
		this.name = name;
	}

	public Name getName() {
		return name;
	}

	public abstract SvgIcon getIcon();

	/** Whether the licence grants this feature; a plugin is only created when it does. */
	public abstract boolean canBeUsed();

	public abstract FeaturePlugin createPlugin(LSSS lsss);

	@Override
	public String toString() {
		return name.displayName();
	}
}
