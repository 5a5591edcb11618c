package no.torteno.lsss.modules.interpretation;

import java.util.Collection;

import no.torteno.korona.region.ChannelInterpretation;
import no.torteno.korona.region.ConditionalPingMask;
import no.torteno.korona.region.InterpretationContainer;
import no.torteno.tools.listening.ChangeManager;

/**
 * What an interpretation panel edits: the interpretation containers selected (schools, regions), in one
 * channel, and the backscatter of their region.
 */
public abstract class InterpretationManager {

	private final ChangeManager interpretationChanges = new ChangeManager();

	public abstract Collection<? extends InterpretationContainer> getInterpretationContainers();

	public abstract int getTransducerCount();

	/** The channel edited, numbered from 1. */
	public abstract int getChannel();

	/** The area backscattering coefficient of the selected region. */
	public abstract float getRegionSa(boolean selectedCategoriesOnly);

	/** The area backscattering coefficient of a category in a region. */
	public abstract float getRegionSa(ConditionalPingMask region, int species, boolean selectedCategoriesOnly);

	/** Tells when an assignment is edited through the panel. */
	public ChangeManager getInterpretationChangeManager() {
		return interpretationChanges;
	}

	/** Called after each change of the interpretation of the containers. */
	public void interpretationChanged() {
		interpretationChanges.notifyListeners();
	}

	/** The mean share of a category over the containers in the edited channel. */
	public float getAssignment(int categoryId) {
		// Fetched once, so the sum and the divisor use the same collection.
		Collection<? extends InterpretationContainer> containers = getInterpretationContainers();
		// An empty selection gives 0 instead of NaN from 0/0.
		if (containers.isEmpty())
			return 0;
		double sum = 0;
		for (InterpretationContainer c : containers)
			sum += channel(c).getAssignments().getOrDefault(categoryId, 0f);
		return (float) (sum / containers.size());
	}

	/** Sets the share of a category in the edited channel of every container. */
	public void setAssignment(int categoryId, float share) {
		for (InterpretationContainer c : getInterpretationContainers())
			channel(c).setAssignment(categoryId, share);
		// Listeners are notified once, after every container is set.
		interpretationChanged();
	}

	private ChannelInterpretation channel(InterpretationContainer container) {
		return container.getInterpretation().getChannelInterpretation(getChannel());
	}
}
