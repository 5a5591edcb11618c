/*
 * Section grid visualizer. Its start and stop distances, footprint and opening angle are read by
 * SectionGridComputation, and the display is always flipped and transposed, with a DepthRangeAxis
 * strip on its east side. When auto-fit is on, creating a computation resets xDimension and the
 * axis extent from the stop distance and channel 1's beam angles.
 */
package no.torteno.promus.beamgrid;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.tools.UnionList;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;

public final class SectionGridModule extends AbstractGridVisualizer {

    // Settings parameters
    public final FloatParameter startDistance = new FloatParameter(new Name("StartDistance", "Start distance"), 0f, Unit.METER, "The start distance from the boat for assigning values to this section");
    public final FloatParameter stopDistance = new FloatParameter(new Name("StopDistance", "Stop distance"), 100f, Unit.METER, "The stop distance from the boat for assigning values to this section");
    public final BooleanParameter useFootprint = new BooleanParameter(new Name("UseFootPrint", "Use footprint"), false, "Check if the footprint should be used in the grid filling");
    public final FloatParameter openingAngle = new FloatParameter(new Name("OpeningAngle", "Opening angle"), 3f, Unit.DEGREES, "The opening angle of the beams");
    public final BooleanParameter autoFitDepthRange = new BooleanParameter(new Name("AutoFitDepthRange", "Auto-fit depth range"), true, "Will auto-fit the depth range if checked");

    /**
     * isFlipX always returns true, so the axis is always built with false for that argument.
     */
    private final DepthRangeAxis range = new DepthRangeAxis(grid, 0f, xDimension.getFloatValue(), !isFlipX(), false);

    /**
     * Create modules with parameters and listeners.
     */
    public SectionGridModule() {
        // Clamps the axis bounds once at construction; unlike the plan-view module, no parameter
        // listeners are registered here.
        applyParameters();
    }

    @Override
    public List<? extends BaseParameter<?>> getParameters() {
        return new UnionList<>(super.getParameters(), List.of(startDistance, stopDistance, useFootprint, openingAngle, autoFitDepthRange));
    }

    @Override
    protected boolean isFlipX() {
        return true;
    }

    @Override
    protected boolean isTransposed() {
        return true;
    }

    public JComponent getComponent() {
        final JComponent component = new JPanel(new BorderLayout());
        component.add(renderer.createComponent(grid), BorderLayout.CENTER);
        final JComponent component1 = range.createComponent();
        // A 50 by 500 strip to the right of the grid.
        component1.setPreferredSize(new Dimension(50, 500));
        component.add(component1, BorderLayout.EAST);
        return component;
    }

    @Override
    protected void applyParameters() {
        super.applyParameters();
        // The same clamp to 0 to xDimension; Math.clamp throws if xDimension is negative.
        final float min = Math.clamp(range.getLower(), 0f, xDimension.getFloatValue()), max = Math.clamp(range.getUpper(), 0f, xDimension.getFloatValue());
        range.setLower(min);
        range.setUpper(max);
    }

    /**
     * Sets the depth extent to where channel 1 reaches the stop distance. Solving d * sin(x) *
     * cos(y) = stop gives d = stop / (sin(x) * cos(y)), and gliderX = -d * cos(x) is the value
     * stored. For example, stop 100, x 60 degrees and y 0 give d about 115.5 and a stored value of
     * about -57.7.
     */
    private void fitDepthToEcho(BeamGridPingItem promusData) {
        final double x = promusData.beamXRadians(1);
        final float maxX = (float) (-stopDistance.getFloatValue() * Math.cos(x) / (Math.cos(-promusData.beamYRadians(1)) * Math.sin(x)));
        xDimension.setFloatValue(maxX);
        // The axis is rebound to the grid before its extent is set.
        range.setGrid(grid);
        range.setExtent(maxX);
    }

    protected SimplePingModuleComputation createPlayboxComputation(ComputationContext context, PingSource pingSource) {
        // The fit needs the computation's promusData, so it runs after construction and before the
        // computation is returned.
        final SectionGridComputation computation = new SectionGridComputation(this, context, pingSource);
        if (autoFitDepthRange.getBooleanValue()) {
            fitDepthToEcho(computation.promusData);
        }
        return computation;
    }


}
