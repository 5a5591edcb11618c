/*
 * Provides the morphology module: three boolean display switches (corrected box, uncorrected box,
 * school surface) and a factory for the per-school SchoolMorphology processor. The switches are
 * registered with the group's change manager, so toggling one raises a change. They are reported
 * both as the module's parameters and as excluded configurables. Views read the switches back
 * through their configurable's container to decide what to draw.
 */
package no.torteno.promus.lsss.morphology;

import java.util.List;

import no.torteno.promus.lsss.school.aspects.MaskConfigurable;
import no.torteno.promus.lsss.school.aspects.PingProcessor;
import no.torteno.promus.lsss.school.aspects.PingProcessorGroup;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.Configurable;
import no.torteno.tools.parameter.Name;
import no.privenix.lsss.api.util.observing.Observable;

public final class MorphologyModule extends PingProcessorGroup {

	/**
	 * Defaults are both boxes shown and the surface hidden; MorphologyView reads these on every
	 * getBoxes and getSurface call.
	 */
	public final BooleanParameter showCorrectedBox = new BooleanParameter(new Name("ShowCorrectedBox", "Show corrected bounding box for current ping"),true);
	public final BooleanParameter showUncorrectedBox = new BooleanParameter(new Name("ShowUncorrectedBox", "Show uncorrected bounding box for current ping"),true);
	public final BooleanParameter showSurface = new BooleanParameter(new Name("ShowSchoolSurface", "Show school surface for current ping"), false);

	public MorphologyModule() {
		super(new Name("Morphology"));
		Listener.of(this.getChangeManager()).addTo(new Observable[]{showCorrectedBox, showUncorrectedBox, showSurface});
	}

	@Override
	public List<? extends BaseParameter<?>> getParameters() {
		return  List.of(
				this.showCorrectedBox,
			this.showUncorrectedBox, 
			this.showSurface);
	}

	@Override
	protected List<? extends Configurable> getExcludedConfigurables() {
		return List.of(
				this.showCorrectedBox,
			this.showUncorrectedBox, 
			this.showSurface);
	}
	
	/**
	 * Returns a new SchoolMorphology on every call, so each processor keeps its own results;
	 * createProcessor relies on this.
	 */
	public PingProcessor getOwnConfigurables() {
		return new SchoolMorphology(this);
	}

	@Override
	public MaskConfigurable createProcessor() {
		return getOwnConfigurables();
	}
	
}
