/*
 * Configurable step that median-filters each beam along its samples inside the transducer's mask.
 * The work runs on the shared fork-join pool, and the call blocks until the filtered grid is
 * ready.
 */
package no.torteno.beam.preprocessing;

import java.util.Collection;
import java.util.List;

import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.data.FloatGrid;
import no.torteno.profos.data.Ping;
import no.torteno.tools.concurrent.Exec;
import no.torteno.tools.parameter.Configurable;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;
import no.privenix.lsss.api.util.parameters.ValueConstraints;

public final class MedianBeamPreprocessor extends BeamPreprocessor {

    /**
     * The window is 2 × radius + 1 samples, so 10 gives 21 and 0 gives a single sample.
     */
    final IntParameter radius = new IntParameter(new Name("Radius"), 10, Unit.COUNT,
            ValueConstraints.gte(0), "Number of pixels used: 2 × Radius + 1");
    final ProfosTransducerParameters context;

    public MedianBeamPreprocessor(ProfosTransducerParameters context) {
        super(new Name("MedianBeamAlgorithm", "Median beam"));
        this.context = context;
    }

    @Override
    public Collection<? extends Configurable> getSubConfigurables() {
        return List.of(radius);
    }

    @Override
    public FloatGrid compute(Ping p, BeamPreprocessor id) {
        // id is the stage whose output gets filtered; when called through process, it is the
        // manager's identity step.
        return Exec.FORK_JOIN_POOL.invoke(new MedianBeamTask(this, p, id));
    }

}
