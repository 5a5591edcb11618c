/*
 * Declares the user-editable settings of the phantom beam module and hands the module to a
 * PhantomComputation created per computation run. The constructor wires listeners so that the
 * chosen direction mode shows only the parameters that mode uses. A beam count above one enables
 * the last-beam start position, and any fan aggregation other than NONE enables the half-width.
 * updateVerticalPlaneRange lets a caller limit the plane angle to the angles spanned by a beam
 * grid.
 */
package no.torteno.promus.phantom;

import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ConcurrentPingModule;
import no.torteno.korona.computation.ConcurrentPingModuleComputation;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.promus.config.PromusTransducerFileConfig;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.ObjectParameter;
import no.torteno.tools.parameter.Unit;
import no.privenix.lsss.api.util.parameters.ValueConstraints;

public final class PhantomBeamModule extends ConcurrentPingModule {

    /**
     * Defaults to VERTICAL. The constructor's listener on this parameter shows or hides the
     * mode-specific parameters below.
     */
    final ObjectParameter<BeamDirType> beamDirType = new ObjectParameter<>(
            new Name("BeamDirType", "Beam direction type"),
            BeamDirType.VERTICAL,
            BeamDirType.values(),
            "Type of beam direction"
    );

    /**
     * Visible in both HORIZONTAL and VERTICAL modes. Its allowed range is replaced by
     * updateVerticalPlaneRange using a grid's beam angles.
     */
    final FloatParameter verticalPlaneAngle = new FloatParameter(
            new Name("VerticalPlaneAngle", "Vertical plane angle"),
            0f,
            Unit.DEGREES,
            "Horizontal angle of vertical cut plane"
    );

    /**
     * Visible only in HORIZONTAL mode, together with lowerDepth. The defaults give a depth band
     * from 25 to 200 metres.
     */
    final FloatParameter upperDepth = new FloatParameter(
            new Name("UpperDepth", "Upper depth"),
            25f,
            Unit.METER,
            "Depth of uppermost phantom beam"
    );

    final FloatParameter lowerDepth = new FloatParameter(
            new Name("LowerDepth", "Lower depth"),
            200f,
            Unit.METER,
            "Depth of lowermost phantom beam"
    );

    /**
     * Visible only in VERTICAL mode, together with outerDist and startDepth. The defaults span 25
     * to 400 metres from the transducer.
     */
    final FloatParameter innerDist = new FloatParameter(
            new Name("InnerDist", "Inner distance"),
            25f,
            Unit.METER,
            "Distance from transducer of innermost phantom beam"
    );

    final FloatParameter outerDist = new FloatParameter(
            new Name("OuterDist", "Outer distance"),
            400f,
            Unit.METER,
            "Distance from transducer of outermost phantom beam"
    );

    final FloatParameter startDepth = new FloatParameter(
            new Name("StartDepth", "Start depth"),
            0f,
            Unit.METER,
            "Start depth of vertical phantom beams"
    );

    /**
     * This position and the y and z positions, last-start positions and direction components below
     * are visible only in GENERAL mode.
     */
    final FloatParameter xPosition = new FloatParameter(
            new Name("X position", "X position"),
            0f,
            Unit.METER,
            "X pos for start of beam, X is alongship direction"
    );

    final FloatParameter yPosition = new FloatParameter(
            new Name("Y position", "Y position"),
            -300f,
            Unit.METER,
            "Y pos for start of beam, Y is athwartship direction, positive to starboard"
    );

    final FloatParameter zPosition = new FloatParameter(
            new Name("Z position", "Z position"),
            0f,
            Unit.METER,
            "Z pos for start of beam, positive downwards"
    );

    /**
     * Constrained to at least 1 and, unlike the other parameters, public. Any value above one
     * enables the three last-start-position fields.
     */
    public final IntParameter numBeams = new IntParameter(
            new Name("NumBeams", "Number of phantom beams"),
            1,
            Unit.COUNT,
            ValueConstraints.gte(1),
            "The number of phantom beams"
    );

    /**
     * Visibility follows GENERAL mode while enabling follows numBeams above one, so both must hold
     * for this field to be shown and enabled.
     */
    final FloatParameter lastBeamStartX = new FloatParameter(
            new Name("LastBeamStartX", "Last X position"),
            0f,
            Unit.METER,
            "Last X pos for start of beam. X is alongship direction"
    );

    final FloatParameter lastBeamStartY = new FloatParameter(
            new Name("LastBeamStartY", "Last Y position"),
            -300f,
            Unit.METER,
            "Last Y pos for start of beam. Y is athwartship direction, positive to starboard"
    );

    final FloatParameter lastBeamStartZ = new FloatParameter(
            new Name("LastBeamStartZ", "Last Z position"),
            0f,
            Unit.METER,
            "Last Z pos for start of beam, positive downwards"
    );

    /**
     * Components of a direction vector with no constraint forcing unit length. The defaults point
     * straight down along positive z.
     */
    final FloatParameter xDir = new FloatParameter(
            new Name("X dir", "X dir"),
            0f,
            Unit.DIMENSIONLESS,
            "X direction of knife, positive alongship against bow (usually 0)"
    );

    final FloatParameter yDir = new FloatParameter(
            new Name("Y dir", "Y dir"),
            0f,
            Unit.DIMENSIONLESS,
            "Y direction of knife, positive athwartship starboard (0 for vertical, 1 for horizontal)"
    );

    final FloatParameter zDir = new FloatParameter(
            new Name("Z dir", "Z dir"),
            1f,
            Unit.DIMENSIONLESS,
            "Z direction of knife, positive downwards (1 for vertical, 0 for horizontal)"
    );

    /**
     * No value constraint is declared here, unlike numBeams and the half-width, which both carry
     * gte bounds.
     */
    final FloatParameter sampleDistance = new FloatParameter(
            new Name("Sample distance", "Sample distance"),
            1f,
            Unit.METER,
            "Distance between phantom samples"
    );

    final ObjectParameter<FanAggregationType> fanAggregationType = new ObjectParameter<>(
            new Name("FanAggregationType", "Fan aggregation type"),
            FanAggregationType.NONE,
            FanAggregationType.values(),
            "Type of fan aggregation"
    );

    /**
     * Constrained to at least 0, and enabled only while the aggregation type is not NONE.
     */
    final IntParameter fanAggregationHalfWidth = new IntParameter(
            new Name("FanAggregationHalfWidth", "Half width of fan aggregation window"),
            0,
            Unit.COUNT,
            ValueConstraints.gte(0),
            "Half width of fan aggregation window in number of fans"
    );

    public PhantomBeamModule() {
        beamDirType.addListenerAndNotify(this::updateVisibility);
        // When notified with the default values, these listeners leave the VERTICAL-mode fields
        // shown. They also disable the last-start fields for a single beam and disable the
        // half-width for NONE.
        numBeams.addListenerAndNotify(num -> {
            boolean enabled = num > 1;
            lastBeamStartX.setEnabled(enabled);
            lastBeamStartY.setEnabled(enabled);
            lastBeamStartZ.setEnabled(enabled);
        });
        fanAggregationType.addListenerAndNotify(
                type -> fanAggregationHalfWidth.setEnabled(type != FanAggregationType.NONE)
        );
    }

    /**
     * Returns the inherited active and comment parameters first, then all twenty parameters
     * declared in this class.
     */
    public List<? extends BaseParameter<?>> getParameters() {
        return List.of(
                active,
                comment,
                beamDirType,
                verticalPlaneAngle,
                upperDepth,
                lowerDepth,
                innerDist,
                outerDist,
                startDepth,
                xPosition,
                yPosition,
                zPosition,
                numBeams,
                lastBeamStartX,
                lastBeamStartY,
                lastBeamStartZ,
                xDir,
                yDir,
                zDir,
                sampleDistance,
                fanAggregationType,
                fanAggregationHalfWidth
        );
    }

    /**
     * Declares that this module depends on the transducer file configuration service.
     */
    public List<Name> getRequiredConfigFileServiceNames() {
        return List.of(
                PromusTransducerFileConfig.name
        );
    }

    /**
     * The three mode flags are mutually exclusive, so exactly one group is visible. HORIZONTAL
     * shows the depth band, VERTICAL shows the distance band and start depth, and GENERAL shows
     * the explicit positions and direction. The plane angle is shared by the first two modes.
     */
    private void updateVisibility(BeamDirType beamDirType) {
        boolean isGeneral = beamDirType == BeamDirType.GENERAL;
        boolean isHorizontal = beamDirType == BeamDirType.HORIZONTAL;
        boolean isVertical = beamDirType == BeamDirType.VERTICAL;

        verticalPlaneAngle.setVisible(isHorizontal || isVertical);

        upperDepth.setVisible(isHorizontal);
        lowerDepth.setVisible(isHorizontal);

        innerDist.setVisible(isVertical);
        outerDist.setVisible(isVertical);
        startDepth.setVisible(isVertical);

        xPosition.setVisible(isGeneral);
        yPosition.setVisible(isGeneral);
        zPosition.setVisible(isGeneral);
        lastBeamStartX.setVisible(isGeneral);
        lastBeamStartY.setVisible(isGeneral);
        lastBeamStartZ.setVisible(isGeneral);
        xDir.setVisible(isGeneral);
        yDir.setVisible(isGeneral);
        zDir.setVisible(isGeneral);
    }

    /**
     * Each grid y value goes through Math.toDegrees before rotation is added. For example, a
     * lastBeamY of -1 radian with rotation 10 gives a minimum of about -47.3. The minimum comes
     * from lastBeamY and the maximum from firstBeamY.
     */
    void updateVerticalPlaneRange(BeamGridPingItem grid, float rotation) {
        final double firstY = grid.lastBeamY();
        final double lastY = grid.firstBeamY();
        final float minAlpha = (float) (Math.toDegrees(firstY) + rotation);
        final float maxAlpha = (float) (Math.toDegrees(lastY) + rotation);
        verticalPlaneAngle.setRange(minAlpha, maxAlpha);
    }

    /**
     * Passes this module itself, with the context and ping source, to the new computation.
     */
    @Override
    public ConcurrentPingModuleComputation createComputation(
            ComputationContext context,
            PingSource pingSource
    ) {
        return new PhantomComputation(this, context, pingSource);
    }
}
