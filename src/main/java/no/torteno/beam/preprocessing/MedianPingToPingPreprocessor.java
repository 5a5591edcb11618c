/*
 * Configurable step that replaces each masked sample of a ping with the median of the matching
 * samples in neighbouring pings, which it finds through the supplied navigator. The work runs on
 * the shared fork-join pool, and the call blocks until the grid is ready.
 */
package no.torteno.beam.preprocessing;

import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.data.FloatGrid;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.PingNavigator;
import no.torteno.tools.concurrent.Exec;
import no.torteno.tools.parameter.Configurable;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;
import no.privenix.lsss.api.util.parameters.ValueConstraints;

public final class MedianPingToPingPreprocessor extends BeamPreprocessor {

    /**
     * The window is up to 2 × radius + 1 pings, so 2 gives the ping itself plus two before and two
     * after. Fewer pings are used near the ends of the data.
     */
    public final IntParameter radius = new IntParameter(new Name("Radius"), 2, Unit.COUNT,
            ValueConstraints.gte(0), "Number of pings used: 2 × Radius + 1");
    /** The radius, under the name the viewer's model sets it by. */
    public final IntParameter colorIndex = radius;
    /**
     * Called once per direction on every run.
     */
    final Supplier<PingNavigator> pingSupplier;
    final ProfosTransducerParameters context;

    public MedianPingToPingPreprocessor(Supplier<PingNavigator> supplier,
            ProfosTransducerParameters context) {
        super(new Name("MedianPingToPingAlgorithm", "Median ping to ping"));
        this.pingSupplier = supplier;
        this.context = context;
    }

    @Override
    public Collection<? extends Configurable> getSubConfigurables() {
        return List.of(radius);
    }

    @Override
    public FloatGrid compute(Ping p, BeamPreprocessor id) {
        return Exec.FORK_JOIN_POOL.invoke(new MedianPingToPingTask(this, p, id));
    }

}
