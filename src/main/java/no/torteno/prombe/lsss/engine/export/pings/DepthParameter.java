/*
 * Computes, for one ping, the span of depths reached by a school's masked samples and stores it as
 * the depth range column. Each beam with a non-empty mask and power data contributes two depths.
 * These are found from the heave-corrected transducer depth, the sine of the beam angle and the
 * ranges of the first and last masked samples.
 */
package no.torteno.prombe.lsss.engine.export.pings;

import java.util.List;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.util.ExportRounding;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.prombe.lsss.engine.output.BeamMaskSet;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.prombe.lsss.engine.export.RangeValues;
import no.torteno.prombe.lsss.engine.export.accessors.FloatRangeCodec;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.range.FloatRangeBuilder;

import org.jspecify.annotations.Nullable;

/**
 * Computes the depth range covered by the masked samples of a ping.
 *
 */
public final class DepthParameter extends ParameterCalculator {

    /**
     * JSON output is rounded through ExportRounding.depth(), while XML writes unrounded min and
     * max attributes.
     */
    private static final ParameterDescriptor depth = new ParameterDescriptor(
            new Name("depth"),
            Unit.METER, new FloatRangeCodec<>(v -> v.range, (v, r) -> v.range = r,
                    ExportRounding.depth()));

    /**
     * Constructs a new parameter.
     */
    public DepthParameter() {
        super(TOP_LEVEL);
    }

    @Override
    public List<ParameterDescriptor> getColumns() {
        return List.of(depth);
    }

    @Override
    public void calculate(School school, BeamMaskSet beamMasks,
            DataFileSet set, SteeringPingItem beamAngles, Ping ping, RangeValues result) {
        FloatRangeBuilder builder = new FloatRangeBuilder();
        @Nullable
        BeamMask[] masks = beamMasks.getMasks();
        // Mask slot i matches channel i + 1 in both getPowerData and angleOfBeam.
        for (int i = 0; i < masks.length; i++) {
            BeamMask mask = masks[i];
            if (mask == null || mask.isEmpty()) {
                continue;
            }
            PowerData data = ping.getPowerData(i + 1);
            if (data == null) {
                continue;
            }
            // Depth is zb minus sine times range. For example, zb 5 m, angle -30 degrees and range
            // 20 m give 5 - (-0.5 × 20) = 15 m.
            float sinAngle = (float) Math.sin(Math.toRadians(beamAngles.angleOfBeam(i + 1)));
            // Only the first and last masked indexes are projected, as the ends of this beam's
            // extent.
            int[] indexes = mask.getCompactBeamMask().getIndexes();
            float zb = data.getHeaveCorrectedTransducerDepth();
            builder.expand(zb - sinAngle * data.getSampleRange(indexes[0]));
            builder.expand(zb - sinAngle * data.getSampleRange(indexes[indexes.length - 1]));
        }
        // The range combines every contributing beam's endpoints for this ping.
        result.range = builder.toFloatRange();
    }

}
