/*
 * Plan-view grid visualizer. Its public parameters for orientation, footprint, opening angle,
 * single-fan selection and a depth filter are read directly by BeamGridComputation, which
 * createPlayboxComputation binds to this module. getComponent stacks the grid renderer above a
 * DepthRangeAxis strip, and applyParameters keeps that axis's bounds inside 0 to xDimension.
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
import no.torteno.tools.UnionList;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;

public final class BeamGridModule extends AbstractGridVisualizer {

    // Settings parameters
    public final BooleanParameter rightFacing = new BooleanParameter(new Name("RightFacing", "Right facing"), true, "Check if you want the origin to be at the left side of the screen");
    public final BooleanParameter useFootprint = new BooleanParameter(new Name("UseFootPrint", "Use footprint"), false, "Check if the footprint should be used in the grid filling");
    public final FloatParameter openingAngle = new FloatParameter(new Name("OpeningAngle", "Opening angle"), 3f, Unit.DEGREES, "The opening angle of the beams");
    public final BooleanParameter useSingleFan = new BooleanParameter(new Name("UseSingleFan", "Use single fan"), false, "Grid only a single horizontal fan");
    public final IntParameter fanNumber = new IntParameter(new Name("FanNumber", "Fan number"), 0, Unit.NONE, "The fan number");
    public final FloatParameter minDepth = new FloatParameter(new Name("MinDepth", "Min depth"), 0f, Unit.METER, "Upper limit in range filter");
    public final FloatParameter maxDepth = new FloatParameter(new Name("MaxDepth", "Max depth"), 1000f, Unit.METER, "Lower limit in range filter");

    /**
     * Built during field initialisation, so it depends on rightFacing being declared above it,
     * because isFlipX reads that parameter here. The axis spans 0 to xDimension's value at
     * construction.
     */
    private final DepthRangeAxis range = new DepthRangeAxis(grid, 0f, xDimension.getFloatValue(), !isFlipX(), true);

    /**
     * Create modules with parameters and listeners.
     */
    public BeamGridModule() {
        // Orientation changes rerun applyParameters, which also reclamps the axis.
        rightFacing.addListenerAndNotify(v -> applyParameters());
        // The fan number is editable only while single-fan mode is on.
        useSingleFan.addListenerAndNotify(fanNumber::setEnabled);
    }

    @Override
    public List<? extends BaseParameter<?>> getParameters() {
        // Base parameters come first, followed by this module's own.
        return new UnionList<>(super.getParameters(), List.of(rightFacing, useFootprint, openingAngle, useSingleFan, fanNumber, minDepth, maxDepth));
    }

    @Override
    protected boolean isFlipX() {
        // Right facing means no flip, which puts the origin on the left.
        return !rightFacing.getBooleanValue();
    }

    public JComponent getComponent() {
        final JComponent component = new JPanel(new BorderLayout());
        component.add(renderer.createComponent(grid), BorderLayout.CENTER);
        final JComponent component1 = range.createComponent();
        // A 500 by 50 strip under the grid.
        component1.setPreferredSize(new Dimension(500, 50));
        component.add(component1, BorderLayout.SOUTH);
        return component;
    }

    @Override
    protected void applyParameters() {
        super.applyParameters();
        // Clamps both axis bounds into 0 to xDimension; for example, with xDimension 50, bounds -3
        // and 80 become 0 and 50. Math.clamp throws if xDimension is negative.
        final float min = Math.clamp(range.getLower(), 0f, xDimension.getFloatValue()), max = Math.clamp(range.getUpper(), 0f, xDimension.getFloatValue());
        range.setLower(min);
        range.setUpper(max);
    }

    protected SimplePingModuleComputation createPlayboxComputation(ComputationContext context, PingSource pingSource) {
        return new BeamGridComputation(this, context, pingSource);
    }
}
