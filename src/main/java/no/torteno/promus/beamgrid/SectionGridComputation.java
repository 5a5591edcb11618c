/*
 * Projects each ping into a vertical section. A point at range d is placed at gliderX = -d *
 * cos(x) and gliderY = d * sin(x) * sin(y), and is kept only when its across distance d * sin(x) *
 * cos(y) lies within the module's start and stop distances. Reported depths are marked as
 * crossings first, then every sample is added at its point or across a footprint rectangle. Unlike
 * the plan-view computation, samples are not downsampled.
 */
package no.torteno.promus.beamgrid;

import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.data.datagrams.subdatagrams.echoline.EchoLineData;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.promus.ping.ChannelDepthDatagram;

import org.jspecify.annotations.Nullable;

/**
 * Straight mapping of sample points.
 */
final class SectionGridComputation extends GridComputation {

    private final SectionGridModule module;

    SectionGridComputation(SectionGridModule module, ComputationContext context, PingSource pingSource) {
        super(module, context, pingSource);
        this.module = module;
    }

    @Override
    protected void processChannels(List<@Nullable ChannelData> channels, List<ChannelDepthDatagram> depths) {
        // Computed once per ping; for example, an opening angle of 3 degrees gives sin(1.5
        // degrees), about 0.0262.
        final double sinHalfAngle = Math.sin((float) Math.toRadians(module.openingAngle.getFloatValue()) * 0.5);
        for (ChannelDepthDatagram depth : depths) {
            final int channel = depth.getChannel();
            final double y = -promusData.beamYRadians(channel);
            final double x = promusData.beamXRadians(channel);
            final float cosX = (float) Math.cos(x), sinX = (float) Math.sin(x);
            final double cosY = Math.cos(y);
            final float distance = depth.getDepth();
            // Across distance for the start and stop filter, inclusive at both ends.
            final double width = distance * (sinX * cosY);
            if (width < module.startDistance.getFloatValue() || width > module.stopDistance.getFloatValue()) {
                continue;
            }
            final float gliderX = -distance * cosX;
            final float gliderY = (float) (distance * sinX * Math.sin(y));
            module.grid.addCrossing(gliderX, gliderY);
        }
        for (ChannelData channel : channels) {
            if (channel == null) {
                continue;
            }
            final int chn = channel.getChannel();
            float sampleOffset = channel.getOffset() * channel.getSampleDistance();
            final double y = -promusData.beamYRadians(chn);
            final double x = promusData.beamXRadians(chn);
            // The trigonometry of x is computed once per channel and passed to both helpers.
            final float cosX = (float) Math.cos(x), sinX = (float) Math.sin(x);
            final float sampleDistance = channel.getSampleDistance();
            // Fixed at 1, so the spacing equals the raw sample distance.
            int downsampleFactor = 1;
            if (channel instanceof EchoLineData setup) {
                for (EchoLineData.EchoLine line : setup.getEchoLines()) {
                    final int startSample = line.startSample();
                    final float[] sv = line.sv();
                    // Each echo line starts at its own sample index, which is added to the channel
                    // offset.
                    float startDistance = startSample * sampleDistance;
                    final float[] downsampled = AbstractGridVisualizer.downsample(sv, downsampleFactor);
                    final float lineSampleDistance = sampleDistance * downsampleFactor;
                    for (int i = 0; i < downsampled.length; i++) {
                        final float distance = sampleOffset + startDistance + i * lineSampleDistance;
                        if (!module.useFootprint.getBooleanValue()) {
                            addPoint(distance, (float) y, cosX, sinX, module.grid, downsampled[i]);
                        } else {
                            addWedge(distance, (float) y, cosX, sinX, sinHalfAngle, module.grid, downsampled[i]);
                        }
                    }
                }
            } else {
                final float[] downsampled = AbstractGridVisualizer.downsample(channel.getPowerData().getSv(), downsampleFactor);
                final float lineSampleDistance = sampleDistance * downsampleFactor;
                for (int i = 0; i < downsampled.length; i++) {
                    final float distance = sampleOffset + i * lineSampleDistance;
                    if (!module.useFootprint.getBooleanValue()) {
                        addPoint(distance, (float) y, cosX, sinX, module.grid, downsampled[i]);
                    } else {
                        addWedge(distance, (float) y, cosX, sinX, sinHalfAngle, module.grid, downsampled[i]);
                    }
                }
            }
        }
    }

    private void addPoint(float distance, float y, double cosX, double sinX, Grid grid, float s) {
        final double width = distance * (sinX * Math.cos(y));
        if (width < module.startDistance.getFloatValue() || width > module.stopDistance.getFloatValue()) {
            return;
        }
        final float gliderX = (float) (-distance * cosX);
        final float gliderY = (float) (distance * sinX * Math.sin(y));
        grid.addSample(gliderX, gliderY, s);
    }

    /**
     * Adds the value over a rectangle around the sample's point. The half-width d * sin(half
     * angle) is divided by cos(y) for the gliderY extent and by sin(x) for the gliderX extent. For
     * example, range 20 and a 3 degree angle give 0.524, and cos(y) = 0.5 makes the row half-span
     * 1.047.
     */
    private void addWedge(float distance, float y, double cosX, double sinX, double sinHalfAngle, Grid grid, float s) {
        final double cosY = Math.cos(y);
        final double width = distance * (sinX * cosY);
        if (width < module.startDistance.getFloatValue() || width > module.stopDistance.getFloatValue()) {
            return;
        }
        final float gliderX = (float) (-distance * cosX);
        final float gliderY = (float) (distance * sinX * Math.sin(y));
        final float dSinX_ = (float) (distance * sinHalfAngle);
        final float dY_ = (float) (dSinX_ / cosY);
        final float dX = (float) (dSinX_ / sinX);
        // Columns follow gliderX and rows follow gliderY, matching the transposed section display;
        // unlike the plan-view wedge, no extra cell of padding is added.
        grid.addSampleRange(module.grid.columnIndexOf(gliderX - dX), module.grid.columnIndexOf(gliderX + dX), module.grid.rowIndexOf(gliderY - dY_), module.grid.rowIndexOf(gliderY + dY_), s);
    }


}
