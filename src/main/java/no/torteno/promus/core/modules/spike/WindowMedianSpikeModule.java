/*
 * Configures the window-median spike filter over log Sv in the matrix buffer.
 * WindowMedianSpikeComputation reads the three window half-sizes once, at construction, and reads
 * the threshold, delta, debug switch and fan range on each sample.
 */
package no.torteno.promus.core.modules.spike;

import java.util.List;

import no.torteno.korona.computation.BaseMatrixModule;
import no.torteno.korona.computation.BaseMatrixModule.ValueType;
import no.torteno.korona.computation.BaseMatrixModuleComputation;
import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.tools.UnionList;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.RangeParameter;
import no.torteno.tools.parameter.Unit;
import no.privenix.lsss.api.util.parameters.ValueConstraints;

public final class WindowMedianSpikeModule extends BaseMatrixModule {

    /**
     * Passed as the first argument to BaseMatrixModule; the computation itself reads orders 0, -1
     * and +1.
     */
    private static final int BASE_ORDER = 1;

    /**
     * Samples below this dB value are never tested, and the -120 dB default sets a very low bar.
     */
    public final FloatParameter spikeThreshold = new FloatParameter(new Name("SpikeThreshold", "Spike threshold"),
            -120.0f, Unit.DB, "The sample to be removed must have a value higher than this value");
    public final FloatParameter totalDelta = new FloatParameter(new Name("TotalDelta", "Total delta"),
            15.0f, Unit.DB, ValueConstraints.gte(0f), "Spike candidate if center value > median + TotalDelta");
    /**
     * A half-height of 10 gives 21 samples per beam in the window and also leaves 10 samples
     * unfiltered at each end of the range.
     */
    public final IntParameter windowMedianSearchHeight = new IntParameter(new Name("WindowMedianSearchHeight", "Window median search height"),
            10, Unit.COUNT, ValueConstraints.gte(0), "Height in samples (range along beam) of window median search");
    /**
     * Half-widths in grid columns and rows; at 0 the grid part of the window holds only the beam
     * itself.
     */
    public final IntParameter windowMedianHorizontalSearchWidth = new IntParameter(new Name("WindowMedianHorizontalSearchWidth", "Window median horizontal search width"),
            0, Unit.COUNT, ValueConstraints.gte(0), "Horizontal width of window median search");
    public final IntParameter windowMedianVerticalSearchWidth = new IntParameter(new Name("WindowMedianVerticalSearchWidth", "Window median vertical search width"),
            0, Unit.COUNT, ValueConstraints.gte(0), "Vertical width of window median search");
    public final BooleanParameter debug = new BooleanParameter(new Name("Debug"),
            false, "Sets value to 0 where spikes are detected");
    /**
     * Both bounds are inclusive, and the fan number tested is the beam's grid row plus one.
     */
    public final RangeParameter validFanRange = new RangeParameter(new Name("ValidFanRange", "Valid fans"),
            1f, 20f, Unit.NONE, "Do the filtering only for fans with number within the specified min/max. The deepest reaching fans have low numbers, and the fans closest to the surface have high numbers.");

    public WindowMedianSpikeModule() {
        super(BASE_ORDER, ValueType.LOG_SV,  false);
    }

    @Override
    public List<? extends BaseParameter<?>> getParameters() {
        // Combines the base module's parameters with this module's own.
        return new UnionList<>(super.getParameters(),
                List.of(spikeThreshold,
                        totalDelta, windowMedianSearchHeight,
                        windowMedianHorizontalSearchWidth, windowMedianVerticalSearchWidth,
                        debug, validFanRange));
    }

    @Override
    public BaseMatrixModuleComputation createComputation(ComputationContext context, PingSource source) {
        return new WindowMedianSpikeComputation(this, context, source);
    }

}
