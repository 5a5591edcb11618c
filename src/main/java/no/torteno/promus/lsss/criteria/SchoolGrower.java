/*
 * Decides whether one grid cell of a ping may join a school that is being grown. canGrowAt first
 * checks whether the cell is already grown, then runs six tests in a fixed order: Sv range,
 * vertical fan, horizontal fan, range from the transducer, depth and detected depth. Without
 * message collection it returns FAILURE at the first miss; with it, every miss is added as info to
 * one report. checkGrown rejects the whole school instead when another school in the mask source
 * has equal settings. Sv values come from getLogSv, which can smooth over neighbouring samples and
 * beams.
 */
package no.torteno.promus.lsss.criteria;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.promus.display.PingBeamMask;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.ping.ChannelDepthDatagram;
import no.torteno.promus.lsss.growth.GrowthContext;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.engine.options.EngineOptions;

import org.jspecify.annotations.Nullable;

/**
 * Checks whether/where a school can grow
 */
public final class SchoolGrower {

    /**
     * Returned in place of an Sv value when no sample exists for the requested channel and sample
     * index.
     */
    private static final float MISSING_SV = -9999;

    private final GrowParameters settings;
    private final BeamGridPingItem layout;
    private final DepthSource depthProvider;
    private final EngineOptions environment;
    private final Optional<GrowthContext> maskSource;
    private final Optional<School> previousSchool;
    private final GrowCheck growthCheck;

    public SchoolGrower(GrowParameters settings, BeamGridPingItem layout, DepthSource depthProvider, EngineOptions environment, Optional<GrowthContext> maskSource, Optional<School> previousSchool, @Nullable GrowCheck growthCheck
    ) {
        this.settings = settings;
        this.layout = layout;
        this.depthProvider = depthProvider;
        this.environment = environment;
        this.maskSource = maskSource;
        this.previousSchool = previousSchool;
        // A null check is replaced by one built from the mask source. Without a mask source, that
        // check treats every cell as not yet grown.
        this.growthCheck = growthCheck != null ? growthCheck : createGrowthCheck(maskSource);
    }

    private static GrowCheck createGrowthCheck(Optional<GrowthContext> maskSource) {
        if (maskSource.isPresent()) {
            // The cache belongs to one grower and is never emptied, so each ping's masks are
            // fetched from the context once and then reused for its other cells.
            Map<PingIndex, PingBeamMask> maskCache = new HashMap<>();

            return (ping, point) -> {
                PingBeamMask masks = maskCache.get(ping.getPingIndex());
                if (masks == null) {
                    masks = maskSource.get().getBeamMasks(ping);
                    maskCache.put(ping.getPingIndex(), masks);
                }
                // A cell counts as grown when its layer is in the beam mask at its column and row.
                return masks.peekBeamMaskAt(point.column(), point.row()).contains(point.layer());
            };
        } else {
            return (ping, point) -> false;
        }
    }

    /**
     * With smoothing on, this delegates to averageLogSv. Otherwise it reads one value, shifting
     * sampleIndex by the power data's offset. For example, offset 100 and sampleIndex 105 give
     * local index 5, while sampleIndex 99 gives -1 and so MISSING_SV.
     */
    public static float getLogSv(Ping ping, int channelIndex, int sampleIndex, GrowParameters settings, BeamGridPingItem layout) {
        if (settings.doSmoothing.getBooleanValue()) {
            return averageLogSv(ping, channelIndex, sampleIndex, layout);
        }
        PowerData powerData = ping.getPowerData(channelIndex);
        if (powerData == null) {
            return MISSING_SV;
        }
        int localIndex = sampleIndex - powerData.getOffset();
        float[] logSv = powerData.getLogSv();
        if (localIndex < 0 || localIndex >= logSv.length) {
            return MISSING_SV;
        }
        return logSv[localIndex];
    }

    /**
     * Averages the centre sample, up to two neighbours along the same beam, and the same sample in
     * up to four adjacent beams. If the centre channel has data but the sample lies outside it,
     * MISSING_SV is returned at once and the neighbours are not used. If the centre channel has no
     * power data, the neighbouring beams alone form the average.
     */
    private static float averageLogSv(Ping ping, int channelIndex, int sampleIndex, BeamGridPingItem layout) {
        @Nullable ChannelData[] datas = ping.getChannelDatas();
        float sum = 0;
        int count = 0;

        PowerData pData = powerDataAt(datas, channelIndex);
        if (pData != null) {
            int localIndex = sampleIndex - pData.getOffset();
            float[] logSv = pData.getLogSv();
            if (localIndex < 0 || localIndex >= logSv.length) {
                return MISSING_SV;
            }
            sum += logSv[localIndex];
            count++;
            // A sample at either end of the array has only one neighbour along the beam, so the
            // centre contributes 2 values there instead of 3.
            if (localIndex > 0) {
                sum += logSv[localIndex - 1];
                count++;
            }
            if (localIndex < logSv.length - 1) {
                sum += logSv[localIndex + 1];
                count++;
            }
        }

        // Neighbour beams that are out of range or have no data are skipped by powerDataAt, so at
        // the grid edges fewer than four are used.
        int[] fanIndices = new int[]{
            layout.previousInRow(channelIndex),
            layout.nextInRow(channelIndex),
            layout.previousRow(channelIndex),
            layout.nextRow(channelIndex)
        };
        for (int fanIndex : fanIndices) {
            pData = powerDataAt(datas, fanIndex);
            if (pData == null) {
                continue;
            }
            int localIndex = sampleIndex - pData.getOffset();
            float[] logSv = pData.getLogSv();
            if (localIndex < 0 || localIndex >= logSv.length) {
                continue;
            }
            sum += logSv[localIndex];
            count++;
        }
        // Happens only when the centre channel has no power data and no neighbouring beam covers
        // the sample.
        if (count == 0) {
            return MISSING_SV;
        }

        return sum / count;
    }

    /**
     * Channel indices are one-based here: index 1 reads datas[0], while 0, negative values or
     * values above the array length give null.
     */
    private static @Nullable PowerData powerDataAt(@Nullable ChannelData[] datas, int channelIndex) {
        channelIndex = channelIndex - 1;
        if (channelIndex < 0 || channelIndex >= datas.length) {
            return null;
        }
        ChannelData cData = datas[channelIndex];
        return cData != null ? cData.getPowerData() : null;
    }

    /**
     * The previous school is skipped, so only other schools in the context are compared. Settings
     * equal to another school's config mean the school is already grown.
     */
    public GrowReport checkGrown(boolean collectMessages) {
        if (maskSource.isPresent()) {
            @Nullable School check = null;
            if (previousSchool.isPresent()) {
                check = previousSchool.get();
            }

            final Set<School> schools = maskSource.get().getSchools();
            for (School school : schools) {
                if (school.equals(check)) {
                    continue;
                }
                if (settings.equals(school.getConfig())) {
                    if (collectMessages) {
                        // A fresh report is created so that the shared NONE and FAILURE instances
                        // stay unchanged.
                        GrowReport report = new GrowReport();
                        report.addWarning("School is already grown");
                        return report;
                    } else {
                        return GrowReport.FAILURE;
                    }
                }
            }
        }
        return GrowReport.NONE;
    }

    public GrowReport canGrowAt(GridCell point, boolean collectMessages, Ping ping) {

        // This returns early even when messages are collected, so none of the later tests are
        // recorded for a cell that is already grown.
        if (growthCheck.isAlreadyGrown(ping, point)) {
            if (collectMessages) {
                GrowReport report = new GrowReport();
                report.addWarning("School is already grown");
                return report;
            } else {
                return GrowReport.FAILURE;
            }
        }
        final int row = point.row();
        final int column = point.column();
        final int layer = point.layer();

        // The report is null only when messages are not collected. In that case every failing
        // branch returns FAILURE first, so the report is used only when it exists.
        @Nullable GrowReport report = collectMessages ? new GrowReport() : null;

        int channel = layout.indexOf(column, row);
        ChannelData cData = ping.getChannelData(channel);

        // Is inside Sv range
        float sv = getLogSv(ping, channel, layer, settings, layout);
        // The fan number for the Sv range is counted from the last row. With 5 rows, row 0 passes
        // 5 and row 4 passes 1.
        if (!settings.isSvInRangeForFan(sv, layout.getRowCount() - row)) {
            if (collectMessages) {
                report.addInfo("Not in valid Sv range. LogSv = " + sv + " dB");
            } else {
                return GrowReport.FAILURE;
            }
        }

        // Is inside vertical fan range
        int verticalFanNumber = column + 1;
        if (!settings.isVerticalFanIncluded(verticalFanNumber)) {
            if (collectMessages) {
                report.addInfo("Not in valid vertical fan range. Fan = " + verticalFanNumber);
            } else {
                return GrowReport.FAILURE;
            }
        }

        // Is inside fan range
        int horisontalFanNumber = row;
        if (!settings.isHorizontalFanIncluded(horisontalFanNumber)) {
            if (collectMessages) {
                report.addInfo("Not in valid fan range. Fan = " + (horisontalFanNumber + 1));
            } else {
                return GrowReport.FAILURE;
            }
        }

        // Range is the sample distance times the layer; with no channel data it becomes 0. For
        // example, 0.2 m at layer 50 gives 10 m.
        float range = cData != null ? cData.getSampleDistance() * layer : 0;
        // Is inside range range
        if (!settings.isInGrowingRange(range)) {
            if (collectMessages) {
                report.addInfo("Not in valid range from transducer. Range = " + range + " m");
            } else {
                return GrowReport.FAILURE;
            }
        }

        // The depth source converts the layer into a depth, using the channel data, which may be
        // null here.
        float depth = depthProvider.depthAt(ping, cData, layer, layout);
        // Is inside depth range
        if (!settings.isDepthInRange(depth, ping.getPingIndex(), environment)) {
            if (collectMessages) {
                report.addInfo("Not in valid depth range. Depth = " + depth + " m ");
            } else {
                return GrowReport.FAILURE;
            }
        }

        // Is inside detected depth (if applicable)
        if (!passesDetectedDepth(settings, ping, channel, layer)) {
            if (collectMessages) {
                report.addInfo("Not above detected depth.");
            } else {
                return GrowReport.FAILURE;
            }
        }

        // When messages are collected, the report is returned even if no test failed; callers can
        // tell the cases apart with hasMessages.
        return (report != null) ? report : GrowReport.NONE;
    }

    /**
     * Passes when the option is off or the channel has no depth datagram. Otherwise the settings
     * compare the datagram with the sample's range.
     */
    private static boolean passesDetectedDepth(GrowParameters settings, Ping ping, int channel, int sampleNumber) {
        if (!settings.growAboveDetectedDepth.getBooleanValue()) {
            return true;
        }
        ChannelDepthDatagram item = getDatagram(ping, channel);
        return item == null || settings.isDeeperThan(item, getRange(ping, channel, sampleNumber));
    }

    private static @Nullable ChannelDepthDatagram getDatagram(Ping ping, int channel) {
        return ping.getPerChannelDatagram(ChannelDepthDatagram.class, channel);
    }

    /**
     * Gives 0 when the ping has no power data for the channel. Like the range used in canGrowAt,
     * it is sample number times sample distance, but here the distance comes from the power data.
     */
    private static float getRange(Ping ping, int channelIndex, int sampleNumber) {
        PowerData powerDatagram = ping.getPowerData(channelIndex);
        return powerDatagram != null ? sampleNumber * powerDatagram.getSampleDistance() : 0.0f;
    }
}
