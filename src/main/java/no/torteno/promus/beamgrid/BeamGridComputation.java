/*
 * Projects each ping into a plan-view grid. First, every channel's reported depth is marked as a
 * crossing. Then each channel's sv values are downsampled to about two per cell width and added,
 * either at a single point or across a wedge-shaped footprint. Beam angles come from the inherited
 * promusData, with the Y angle negated in both passes so crossings and samples share one frame.
 * Module parameters are read on every call, so changes to fan selection, depth limits, footprint
 * and opening angle take effect on the next ping.
 */
package no.torteno.promus.beamgrid;

import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.data.datagrams.subdatagrams.echoline.EchoLineData;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.promus.ping.ChannelDepthDatagram;
import no.torteno.tools.math.GeometryUtils;
import no.torteno.tools.math.linalg.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Maps the downsampled samples of each beam onto the grid.
 */
final class BeamGridComputation extends GridComputation {

    private final BeamGridModule module;

    BeamGridComputation(BeamGridModule module, ComputationContext context, PingSource pingSource) {
        super(module, context, pingSource);
        this.module = module;
    }

    @Override
    protected void processChannels(List<@Nullable ChannelData> channels, List<ChannelDepthDatagram> depths) {
        for (ChannelDepthDatagram depth : depths) {
            final int channel = depth.getChannel();
            // In single-fan mode, only channels whose blockCount equals the selected fan number
            // are gridded; the same test guards the sample loop below.
            if (module.useSingleFan.getBooleanValue() && blockCount(channel) != module.fanNumber.getIntValue()) {
                continue;
            }
            final float distance = depth.getDepth();
            final Vec3 position = GeometryUtils.sphericalToCartesian(distance, -promusData.beamYRadians(channel), promusData.beamXRadians(channel));
            // Crossings are kept only when the reported value lies within the module's min and max
            // depth, inclusive at both ends.
            if (distance < module.minDepth.getFloatValue() || distance > module.maxDepth.getFloatValue()) {
                continue;
            }
            // Only the horizontal components are used, since the grid is a plan view.
            module.grid.addCrossing(position.x(), position.y());
        }
        for (ChannelData channel : channels) {
            if (channel == null) {
                continue;
            }
            final int chn = channel.getChannel();
            if (module.useSingleFan.getBooleanValue() && blockCount(chn) != module.fanNumber.getIntValue()) {
                continue;
            }
            // Range of the first stored sample: the channel's offset in samples times the sample
            // spacing.
            float sampleOffset = channel.getOffset() * channel.getSampleDistance();
            final double y = -promusData.beamYRadians(chn);
            final double x = promusData.beamXRadians(chn);
            final float sampleDistance = channel.getSampleDistance();
            // Picks a factor that gives about two downsampled values per cell. For example, cell
            // width 0.5 and sample distance 0.05 give 0.5 / 0.1 = 5. The cast truncates, so
            // samples spaced wider than half a cell give 0, which is raised to 1 below.
            int downsampleFactor = (int) (module.grid.getCellWidth() / (2f * sampleDistance));
            if (downsampleFactor < 1) {
                downsampleFactor = 1;
            }
            final float openingAngle = (float) Math.toRadians(module.openingAngle.getFloatValue());
            // Echo-line data holds separate runs of samples, each starting at its own sample
            // index, so each run's range starts at the offset plus its start. For example, offset
            // 0, startSample 100, spacing 0.05 and factor 5 put value i = 2 at 5.0 + 2 * 0.25 =
            // 5.5.
            if (channel instanceof EchoLineData setup) {
                for (EchoLineData.EchoLine line : setup.getEchoLines()) {
                    final int startSample = line.startSample();
                    final float[] sv = line.sv();
                    float startDistance = startSample * sampleDistance;
                    final float[] downsampled = AbstractGridVisualizer.downsample(sv, downsampleFactor);
                    final float lineSampleDistance = sampleDistance * downsampleFactor;
                    for (int i = 0; i < downsampled.length; i++) {
                        final float distance = sampleOffset + startDistance + i * lineSampleDistance;
                        // Point mode adds each value at the beam centre; footprint mode spreads it
                        // over the cells covered by the beam's opening angle.
                        if (!module.useFootprint.getBooleanValue()) {
                            addPoint(distance, (float) y, (float) x, module.grid, downsampled[i]);
                        } else {
                            addWedge(distance, lineSampleDistance, (float) y, (float) x, openingAngle, module.grid, downsampled[i]);
                        }
                    }
                }
            } else {
                // Other channels use their whole power sv array, starting at the channel offset.
                final float[] downsampled = AbstractGridVisualizer.downsample(channel.getPowerData().getSv(), downsampleFactor);
                final float lineSampleDistance = sampleDistance * downsampleFactor;
                for (int i = 0; i < downsampled.length; i++) {
                    final float distance = sampleOffset + i * lineSampleDistance;
                    if (!module.useFootprint.getBooleanValue()) {
                        addPoint(distance, (float) y, (float) x, module.grid, downsampled[i]);
                    } else {
                        addWedge(distance, lineSampleDistance, (float) y, (float) x, openingAngle, module.grid, downsampled[i]);
                    }
                }
            }
        }
    }

    /**
     * Projects the sample to Cartesian coordinates and drops it when -z, used as depth, lies
     * outside the depth limits; otherwise the value goes into the cell under its horizontal
     * position.
     */
    private void addPoint(float distance, float y, float x, Grid grid, float s) {
        final Vec3 position = GeometryUtils.sphericalToCartesian(distance, y, x);
        if (-position.z() < module.minDepth.getFloatValue() || -position.z() > module.maxDepth.getFloatValue()) {
            return;
        }
        grid.addSample(position.x(), position.y(), s);
    }

    /**
     * Covers a beam sample's footprint. The horizontal radii, sin(x) times the range minus and
     * plus half the sample spacing, are swept across y plus and minus half the opening angle,
     * giving the four corners of a ring segment. For example, range 10 and spacing 0.2 give radii
     * sin(x) * 9.9 and sin(x) * 10.1. The value is added to every cell in the quadrilateral's
     * bounding box, not only to cells inside it.
     */
    private void addWedge(float distance, float sampleDistance, float y, float x, float openingAngle, Grid grid, float s) {
        final double cosX = Math.cos(x), sinX = Math.sin(x);
        // Depth here is -distance * cos(x), filtered with the same limits as addPoint.
        final double depth = -distance * cosX;
        if (depth < module.minDepth.getFloatValue() || depth > module.maxDepth.getFloatValue()) {
            return;
        }
        final float minD = sampleDistance / 2f, maxD = sampleDistance / 2f, minX = (float) (sinX * (distance - minD)), maxX = (float) (sinX * (distance + maxD));
        float minRayX = maxX * (float) Math.cos(y + openingAngle / 2f), minRayY = maxX * (float) Math.sin(y + openingAngle / 2f);
        float maxRayX = minX * (float) Math.cos(y + openingAngle / 2f), maxRayY = minX * (float) Math.sin(y + openingAngle / 2f);
        float minRayX2 = maxX * (float) Math.cos(y - openingAngle / 2f), minRayY2 = maxX * (float) Math.sin(y - openingAngle / 2f);
        float maxRayX2 = minX * (float) Math.cos(y - openingAngle / 2f), maxRayY2 = minX * (float) Math.sin(y - openingAngle / 2f);
        final Path2D.Float path = new Path2D.Float(Path2D.WIND_NON_ZERO, 5);
        path.moveTo(minRayX, minRayY);
        path.lineTo(maxRayX, maxRayY);
        path.lineTo(maxRayX2, maxRayY2);
        path.lineTo(minRayX2, minRayY2);
        path.closePath();
        final Rectangle2D bounds = path.getBounds2D();
        // Column and row indices are widened by one on each side so that cells the corners only
        // partly reach are included.
        grid.addSampleRange(grid.columnIndexOf((float) bounds.getMinX()) - 1, grid.columnIndexOf((float) bounds.getMaxX()) + 1, grid.rowIndexOf((float) bounds.getMinY()) - 1, grid.rowIndexOf((float) bounds.getMaxY()) + 1, s);
    }


}
