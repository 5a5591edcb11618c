package no.torteno.korona.computation.display;

import javax.swing.JComponent;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.korona.viewer.KoronaPlaybox;

import org.jspecify.annotations.Nullable;

/**
 * A module that shows the pings in a component of the playbox: it computes only when processing in a
 * playbox, and is told when it joins a playbox and when it leaves it.
 */
public abstract class VisualizerModule extends SimplePingModule {
	private @Nullable KoronaPlaybox playbox;

	/** The component that shows the pings. */
	public abstract JComponent getComponent();

	/** The computation that shows the pings of the source. */
	protected abstract SimplePingModuleComputation createPlayboxComputation(ComputationContext context, PingSource source);

	/** Called when the module joins a playbox. */
	protected void init(KoronaPlaybox playbox) {
	}

	/** Called when the module leaves its playbox. */
	protected void exit() {
	}

	@Override
	public @Nullable SimplePingModuleComputation createComputation(ComputationContext context, PingSource source) {
		KoronaPlaybox p = context.getPlaybox();
		if (p == null) {
			return null;
		}
		if (p != playbox) {
			close();
			playbox = p;
			init(p);
		}
		return createPlayboxComputation(context, source);
	}

	/** Leaves the playbox, if in one. */
	public void close() {
		if (playbox != null) {
			playbox = null;
			exit();
		}
	}
}
