/*
 * Geometry for a beam-grid ping, whose beams are laid out in rows and columns. From a PingBeamMask
 * it can build a marching-cubes surface mesh, sum the volume of masked samples, or rasterize
 * masked sample runs into a GridMask as pyramid segments. The fill methods treat each channel as
 * an angular cell of horizontalSpacing by verticalSpacing around its beam center. Rasterizing is
 * either direct or narrowed by beam-width corrections found with a NeighbourWalker. The volume and
 * fill methods loop over channels numbered from 1 to the transducer count, and fillAll repeats the
 * plain fill over every ping of a school.
 */
package no.torteno.promus.lsss.school.aspects;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.data.ping.items.configuration.RawFileTransducer;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.korona.util.masking.grid.GridMask;
import no.torteno.korona.util.masking.grid.GridMaskUtils;
import no.torteno.promus.lsss.growth.Direction;
import no.torteno.promus.lsss.growth.NeighbourWalker;
import no.torteno.promus.lsss.growth.SampleVolumeCorrection;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.morphology.SurfaceMesh;
import no.torteno.promus.display.PingBeamMask;
import no.torteno.promus.display.TransducerPose;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.jogl.volumetric.MarchingCube;
import no.torteno.tools.logging.Log;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Transform;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.range.FloatRange;

import org.jspecify.annotations.Nullable;

public final class VolumeCalculator {

    /**
     * Masked corners get 2 and open corners get 3, so ISO_LEVEL 2.5 places the mesh surface
     * halfway between a masked sample and an open one.
     */
    private static final float INSIDE_VALUE = 2f;
    private static final float OUTSIDE_VALUE = 3f;
    private static final float ISO_LEVEL = 2.5f;

    private final double horizontalSpacing;
    private final double verticalSpacing;
    private final double angleSine;

    /**
     * The spans are split evenly over beams per row and over rows, so a spanY of 0.6 with 6 beams
     * per row gives a horizontalSpacing of 0.1. The spacings are added to beamYRadians and
     * beamXRadians results, so they share those angular units. angleSine is the sine of half the
     * vertical spacing and is used only by sampleVolume.
     */
    public VolumeCalculator(BeamGridPingItem configuration) {
        horizontalSpacing = configuration.spanY() / configuration.getBeamsPerRow();
        verticalSpacing = configuration.spanX() / configuration.getRowCount();
        angleSine = Math.sin(verticalSpacing / 2);
    }

    public double getHorizontalSpacing() {
        return horizontalSpacing;
    }

    public double getVerticalSpacing() {
        return verticalSpacing;
    }

    /**
     * Returns an empty mesh when the ping has no beam-grid configuration, and the mesh built so
     * far when the handle is cancelled.
     */
    public static SurfaceMesh buildMesh(PingBeamMask maskSet, Ping ping, int resolution, AsyncHandle handle) {
        SurfaceMesh mesh = new SurfaceMesh();

        var configuration = ping.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
        if (configuration == null) {
            return mesh;
        }

        // Stops one short of the last beam and the last row, because each cell also reads its
        // right, lower and lower-right neighbours.
        for (int h = 0; h < configuration.getBeamsPerRow() - 1; h++) {
            for (int v = 0; v < configuration.getRowCount() - 1; v++) {
                int topLeft = configuration.indexOf(h, v);
                int topRight = configuration.nextInRow(topLeft);
                int bottomLeft = configuration.nextRow(topLeft);
                int bottomRight = configuration.nextRow(topRight);

                ChannelData topLeftData = ping.getChannelData(topLeft);

                // A cell is meshed when any of its four channels has a mask, so the surface also
                // closes over open neighbours next to masked ones. The top-left channel must have
                // data, since its sample count bounds the loop.
                if (maskSet.hasBeamMask(topLeft)
                        || maskSet.hasBeamMask(topRight)
                        || maskSet.hasBeamMask(bottomLeft)
                        || maskSet.hasBeamMask(bottomRight)) {
                    if (topLeftData != null) {
                        ChannelData topRightData = ping.getChannelData(topRight);
                        ChannelData bottomRightData = ping.getChannelData(bottomRight);
                        ChannelData bottomLeftData = ping.getChannelData(bottomLeft);
                        // Steps along the samples by resolution, with each cell spanning i to i +
                        // resolution; for example, 10 samples at resolution 2 give i = 0, 2, 4, 6,
                        // since i must stay below 7.
                        for (int i = 0; i < topLeftData.getCount() - resolution - 1; i += resolution) {
                            if (handle.isCancelled()) {
                                return mesh;
                            }
                            MarchingCube cell = buildCell(maskSet, topLeftData, topRightData, bottomRightData, bottomLeftData, i, resolution, configuration);
                            var polys = cell.getPolys();
                            if (!polys.isEmpty()) {
                                mesh.addPolygons(polys);
                            }
                        }
                    }
                }
            }
        }
        return mesh;
    }

    /**
     * Corners 0 to 3 lie at sample index1 and corners 4 to 7 at index1 + resolution, each set
     * ordered top-left, top-right, bottom-right, bottom-left. The non-short-circuit & runs all
     * eight samplings, but any channel without data still yields an empty MarchingCube.
     */
    private static MarchingCube buildCell(
            PingBeamMask maskSet,
            @Nullable ChannelData topLeftData,
            @Nullable ChannelData topRightData,
            @Nullable ChannelData bottomRightData,
            @Nullable ChannelData bottomLeftData,
            int index1, int resolution, BeamGridPingItem configuration) {

        Vec3[] corners = new Vec3[8];
        float[] values = new float[8];

        if (!(sampleCorner(maskSet, topLeftData, index1, corners, values, 0, configuration)
                & sampleCorner(maskSet, topRightData, index1, corners, values, 1, configuration)
                & sampleCorner(maskSet, bottomRightData, index1, corners, values, 2, configuration)
                & sampleCorner(maskSet, bottomLeftData, index1, corners, values, 3, configuration)
                & sampleCorner(maskSet, topLeftData, index1 + resolution, corners, values, 4, configuration)
                & sampleCorner(maskSet, topRightData, index1 + resolution, corners, values, 5, configuration)
                & sampleCorner(maskSet, bottomRightData, index1 + resolution, corners, values, 6, configuration)
                & sampleCorner(maskSet, bottomLeftData, index1 + resolution, corners, values, 7, configuration))) {
            return new MarchingCube();
        }
        return new MarchingCube(ISO_LEVEL, corners, values);
    }

    /**
     * Writes the grid vertex and the inside or outside value into slot i and reports whether the
     * channel had data; a null channel leaves the slot unset.
     */
    private static boolean sampleCorner(PingBeamMask maskSet,
            @Nullable ChannelData channelData, int index, Vec3[] corners, float[] values, int i, BeamGridPingItem configuration) {
        if (channelData == null) {
            return false;
        }
        corners[i] = configuration.getGrid().vertexAt(channelData, index);
        values[i] = !maskSet.isOpen(channelData.getChannel(), index) ? INSIDE_VALUE : OUTSIDE_VALUE;
        return true;
    }

    /**
     * Sums the volumes of all masked samples in the ping.
     */
    public double computeVolume(PingBeamMask maskSet, Ping ping) {
        // Returns zero without a beam-grid configuration, and channels with no mask or no power
        // data add nothing.
        var configuration = ping.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
        if (configuration == null) {
            return 0;
        }

        double volume = 0;
        int transducerCount = ping.getRawFileConfiguration().getTransducerCount();
        for (int t = 1; t < transducerCount + 1; t++) {
            PowerData powerData = ping.getPowerData(t);
            if (maskSet.hasBeamMask(t) && powerData != null) {
                int offset = powerData.getOffset();
                // pairs of start (inclusive) and end (exclusive) sample indexes
                int[] indexes = maskSet.peekBeamMask(t).getCompactBeamMask().getIndexes();

                // Indexes come in start/end pairs, so i advances by two per run; a run 5..8
                // contributes samples 5, 6 and 7.
                int i = 0;
                while (i < indexes.length) {
                    int start = indexes[i++];
                    int end = indexes[i++];
                    for (int s = start; s < end; s++) {
                        // Each sample index is shifted by the power data offset before its volume
                        // is computed, and the beam's X angle is passed as the angle.
                        volume += sampleVolume(powerData, s - offset, (float) configuration.beamXRadians(t));
                    }
                }
            }
        }
        return volume;
    }

    /**
     * Each masked run becomes one pyramid segment, radially from start times the sample distance
     * to end times the sample distance, and angularly one spacing wide around the beam center.
     * With a sample distance of 0.1, run 20..30 spans 2.0 to 3.0. Empty solids are skipped, and
     * nothing is filled without a beam-grid configuration.
     */
    public void fillMask(GridMask mask, PingBeamMask maskSet,
                         Ping ping, Transform transform) {
        double sampleHalfSpanH = horizontalSpacing / 2;
        double sampleHalfSpanV = verticalSpacing / 2;

        var configuration = ping.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
        if (configuration == null) {
            return;
        }

        int transducerCount = ping.getRawFileConfiguration().getTransducerCount();
        for (int t = 1; t <= transducerCount; t++) {
            PowerData powerData = ping.getPowerData(t);
            if (maskSet.hasBeamMask(t) && powerData != null) {
                double beamCenterH = configuration.beamYRadians(t);
                double beamCenterV = configuration.beamXRadians(t);

                // pairs of start (inclusive) and end (exclusive) sample indexes
                int[] indexes = maskSet.peekBeamMask(t).getCompactBeamMask().getIndexes();
                int i = 0;
                while (i < indexes.length) {
                    int start = indexes[i++];
                    int end = indexes[i++];
                    var solids = GridMaskUtils.createPyramidSegment(transform,
                            FloatRange.of(powerData.getSampleDistance() * start, powerData.getSampleDistance() * end),
                            FloatRange.of(beamCenterH - sampleHalfSpanH, beamCenterH + sampleHalfSpanH),
                            FloatRange.of(beamCenterV - sampleHalfSpanV, beamCenterV + sampleHalfSpanV)
                    );

                    if (!solids.isEmpty()) {
                        mask.add(solids);
                    }
                }
            }
        }
    }

    /**
     * Works in two passes. The first copies the mask with each run shortened at its far end by the
     * pulse length, dropping runs shorter than one pulse. The second turns each remaining sample
     * into its own pyramid segment. That segment's angular extent is narrowed on each side by
     * corrections derived from the step counts the walker returns within half a beam width.
     */
    public void fillCorrectedMask(GridMask mask,
                                  PingBeamMask maskSet,
                                  Ping ping,
                                  Transform transform,
                                  float widthScale,
                                  float heightScale) {
            
        double sampleHalfSpanH = horizontalSpacing / 2;
        double sampleHalfSpanV = verticalSpacing / 2;

        var rawConfig = ping.getRawFileConfiguration();
        
        var configuration = ping.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
        if (configuration == null) {
            return;
        }

        int transducerCount = ping.getRawFileConfiguration().getTransducerCount();

        /*
        Make transducers masks by removing samples near the end of the mask.
        */
        PingBeamMask smallMaskSet = new PingBeamMask(ping);
        for (int t = 1; t <= transducerCount; t++) {
            PowerData powerData = ping.getPowerData(t);
            if (maskSet.hasBeamMask(t) && powerData != null) {
                // Pulse length in samples: at 4.6 sample intervals a run 10..14 (length 4) is
                // dropped, and run 10..20 is trimmed to 10..16 because the fraction is truncated.
                float pulseDurationInSamples = powerData.getPulseDuration()
                        / powerData.getSampleInterval();
                BeamMask beamMask = maskSet.peekBeamMask(t);
                BeamMask sbm = smallMaskSet.getOrCreateBeamMask(t);
                int[] indexes = beamMask.getCompactBeamMask().getIndexes();
                int i = 0;
                while (i < indexes.length) {
                    int segmentStart = indexes[i++];
                    int segmentEnd = indexes[i++];
                    if (segmentEnd - segmentStart < pulseDurationInSamples) {
                        continue;
                    }
                    int start = segmentStart;
                    int end = segmentEnd - (int) pulseDurationInSamples;
                    for (int s = start; s < end; s++) {
                        sbm.add(start, end);
                    }
                }
            }
        }

        // The walker reads the original, untrimmed mask, so its neighbour counts also see samples
        // that the first pass removed.
        NeighbourWalker walker = new NeighbourWalker(maskSet, configuration);

        for (int index = 1; index <= transducerCount; index++) {
            PowerData powerData = ping.getPowerData(index);
            if (smallMaskSet.hasBeamMask(index) && powerData != null) {
                // Channels are 1-based while the transducer list is 0-based, hence index - 1.
                RawFileTransducer rawFileTransducer = rawConfig.getTransducers().get(index - 1);
                double beamWidthH = rawFileTransducer.getBeamWidthAthwartship();
                double beamWidthV = rawFileTransducer.getBeamWidthAlongship();

                // Beam width is expressed in channel spacings: degrees are converted to radians,
                // scaled, then divided by the full spacing, and the alongship width is first
                // divided by the square root of two. For example, 7 degrees (about 0.122 rad) with
                // scale 1 and spacing 0.1 gives about 1.22.
                float beamWidthSamplesH = (float) Math.toRadians(beamWidthH) * widthScale / (float) (sampleHalfSpanH * 2);
                float beamWidthSamplesV = (float) (Math.toRadians(beamWidthV) / Math.sqrt(2)) * heightScale / (float) (sampleHalfSpanV * 2);

                // A width of three spacings or more only logs at the finer level; the calculation
                // continues unchanged.
                if (beamWidthSamplesH >= 3) {
                    Log.global.finer("Horizontal beam width is more than 3 samples wide. (BeamWidthToSampleWidth = " + (beamWidthSamplesH) + ") Expect problems with corrected volume calculation.");
                }
                if (beamWidthSamplesV >= 3) {
                    Log.global.finer("Vertical beam width is more than 3 samples wide. (BeamWidthToSampleWidth = " + (beamWidthSamplesV) + ") Expect problems with corrected volume calculation.");
                }

                double beamCenterH = configuration.beamYRadians(index);
                double beamCenterV = configuration.beamXRadians(index);

                int[] indexes = smallMaskSet.peekBeamMask(index).getCompactBeamMask().getIndexes();
                int i = 0;
                while (i < indexes.length) {
                    int segmentStart = indexes[i++];
                    int segmentEnd = indexes[i++];
                    for (int sampleNumber = segmentStart; sampleNumber < segmentEnd; sampleNumber++) {
                        // The walk limit is half the beam width plus one, truncated, so a width of
                        // 2.4 spacings passes a limit of 2 to each walk.
                        SampleVolumeCorrection correction = new SampleVolumeCorrection();

                        // Start with Theta as positive and negative to compute 1 direction correction each.
                        // Then switch Theta positive and negative to compute the other direction correction
                        // for each direction.
                        int pos1 = walker.stepsWithin(Direction.THETA_POS, index, sampleNumber, (int) (beamWidthSamplesH * 0.5 + 1));
                        int neg1 = walker.stepsWithin(Direction.THETA_NEG, index, sampleNumber, (int) (beamWidthSamplesH * 0.5 + 1));

                        correction.setThetaPosCorrection(SampleVolumeCorrection.computeCorrection(pos1, neg1, beamWidthSamplesH));
                        correction.setThetaNegCorrection(SampleVolumeCorrection.computeCorrectionSwapped(pos1, neg1, beamWidthSamplesH));

                        // Start with Phi as negative and positive to compute 1 direction correction each.
                        // Then switch Phi negative and positive to compute the other direction correction
                        // for each direction.
                        int neg2 = walker.stepsWithin(Direction.PHI_NEG, index, sampleNumber, (int) (beamWidthSamplesV * 0.5 + 1));
                        int pos2 = walker.stepsWithin(Direction.PHI_POS, index, sampleNumber, (int) (beamWidthSamplesV * 0.5 + 1));

                        correction.setPhiPosCorrection(SampleVolumeCorrection.computeCorrection(pos2, neg2, beamWidthSamplesV));
                        correction.setPhiNegCorrection(SampleVolumeCorrection.computeCorrectionSwapped(pos2, neg2, beamWidthSamplesV));

                        // Each correction is multiplied by the full spacing and moves one edge
                        // inward from the uncorrected cell: thetaMin rises by the negative-side
                        // correction and thetaMax falls by the positive-side one, and the same
                        // holds for phi. A cell that is corrected away entirely, or inverted, is
                        // skipped below.
                        float thetaMin = (float) (beamCenterH - sampleHalfSpanH + sampleHalfSpanH * 2 * correction.getThetaNegCorrection());
                        float thetaMax = (float) (beamCenterH + sampleHalfSpanH - sampleHalfSpanH * 2 * correction.getThetaPosCorrection());
                        float phiMin = (float) (beamCenterV - sampleHalfSpanV + sampleHalfSpanV * 2 * correction.getPhiNegCorrection());
                        float phiMax = (float) (beamCenterV + sampleHalfSpanV - sampleHalfSpanV * 2 * correction.getPhiPosCorrection());

                        if (!(thetaMin < thetaMax && phiMin < phiMax)) {
                            continue;
                        }

                        // Unlike fillMask, each sample is its own segment, from sampleNumber to
                        // sampleNumber + 1 sample distances.
                        var solids = GridMaskUtils.createPyramidSegment(transform,
                                FloatRange.of(powerData.getSampleDistance() * sampleNumber,
                                        powerData.getSampleDistance() * (sampleNumber + 1)
                                ),
                                FloatRange.of(thetaMin, thetaMax),
                                FloatRange.of(phiMin, phiMax));

                        if (!solids.isEmpty()) {
                            mask.add(solids);
                        }
                    }
                }
            }
        }

    }

    /**
     * Uses the uncorrected fillMask for every ping mask of the school and skips masks whose ping
     * cannot be found by NtDate; all pings are added to the one GridMask passed in.
     */
    public void fillAll(GridMask mask, School school, TransducerPose pt) {
        var pr = school.getPingSet().getMasks();
        for (PingBeamMask prr : pr) {
            Ping ping = school.getPingSet().getPingAtNtDate(prr.getNtDate());
            if (ping == null) {
                continue;
            }
            TRS t = pt.computeWorldTransform(ping);

            fillMask(mask, prr, ping, t);
        }
    }

    /**
     * Volume of one sample as a piece of a spherical shell. The radial part integrates r squared
     * across the sample, giving ((r + d/2)^3 - (r - d/2)^3) / 3. That is multiplied by the angular
     * factor 2 * horizontalSpacing * sin(angle) * angleSine. For range r = 10 and sample distance
     * d = 2, the radial part is (1331 - 729) / 3, about 200.7.
     */
    public double sampleVolume(PowerData powerData, int i, float angle) {
        double height0 = horizontalSpacing * 2 * (Math.sin(angle) * angleSine);

        float position = powerData.getSampleRange(i);
        double volume0 = height0 * (Math.pow(position + powerData.getSampleDistance() / 2f, 3) - Math.pow(position - powerData.getSampleDistance() / 2f, 3)) / 3;

        return volume0;
    }

    /**
     * Returns false as soon as any masked sample lies in a channel that configuration.isEdge
     * reports, or sits at index beamMask.size() - 1. An empty mask set counts as fully covered.
     * The channel from indexOf is used only for the edge test, while masks are looked up by column
     * and row.
     */
    public static boolean isFullyCovered(PingBeamMask maskSet, BeamGridPingItem configuration) {
        for (int h = 0; h < configuration.getBeamsPerRow(); h++) {
            for (int v = 0; v < configuration.getRowCount(); v++) {
                int channel = configuration.indexOf(h, v);
                if (maskSet.hasMaskAt(h, v)) {
                    BeamMask beamMask = maskSet.getBeamMaskAt(h, v);
                    int[] indexes = beamMask.getCompactBeamMask().getIndexes();
                    int s = 0;
                    while (s < indexes.length) {
                        int start = indexes[s++];
                        int end = indexes[s++];
                        for (int i = start; i < end; i++) {
                            if (configuration.isEdge(channel)
                                    || (i == (beamMask.size() - 1))) {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

}
