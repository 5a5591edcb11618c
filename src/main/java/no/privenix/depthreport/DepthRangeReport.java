/*
 * Builds one channel's depth range report from the pings of one file. The constructor reads the
 * blind zone from the transducer ranges config and creates one DepthRangeBucket per configured
 * range. addPing feeds bottom depth and Sv into the open window, and after pingCount pings
 * flushWindow turns that window into a PingSlice row and resets the window state: windowStart,
 * pingsInWindow, statsAccumulator and the buckets. finish must run before writeResults, or pings
 * after the last full window are missing; writeResults then prints an optional parameter comment,
 * a header and one CSV line per row.
 */
package no.privenix.depthreport;

import java.io.PrintWriter;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import no.torteno.korona.computation.offset.TransducerParameterManager;
import no.torteno.korona.computation.offset.TransducerParameters;
import no.torteno.korona.computation.offset.TransducerRangesFileService;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.tools.Utils;
import no.torteno.tools.range.FloatRange;
import no.torteno.tools.xml.XmlUtils;
import no.privenix.remote.analysis.AnalysisAccumulator;
import no.privenix.remote.analysis.PingAnalysisModule;

import lombok.SneakyThrows;

import org.jspecify.annotations.Nullable;

/**
 * Accumulator for single transducer depth range report
 */
final class DepthRangeReport extends AnalysisAccumulator
{
    private final DepthRangeReportParameters parameters;
    /**
     * Depth below the heave-corrected transducer depth where Sv sampling starts; 0 when the config
     * gives no value for this channel's frequency.
     */
    private final float blindZone;

    /**
     * Time of the first ping in the open window; null means nothing has been added since the last
     * flush, which flushWindow checks before writing a row.
     */
    private @Nullable Instant windowStart;
    private int pingsInWindow;

    /**
     * Bottom depth statistics for the open window; flushWindow replaces the accumulator rather
     * than clearing it.
     */
    private RangeStatsAccumulator statsAccumulator = new RangeStatsAccumulator();
    /**
     * Kept in parameter order, so header column group i and entry i of each row's sv list refer to
     * the same bucket.
     */
    private final List<DepthRangeBucket> depthBuckets = new ArrayList<>();
    private final List<PingSlice> rows = new ArrayList<>();

    @SneakyThrows
    DepthRangeReport(DepthRangeReportParameters parameters, PingConfiguration pingConfig)
    {
        this.parameters = parameters;

        Path configFile = parameters.getRequiredConfigFile(TransducerRangesFileService.NAME);
        TransducerParameterManager transducerParameterManager = new TransducerParameterManager(TransducerParameters.ParameterType.VERTICAL,
                XmlUtils.readDocument(configFile));
        // The channel parameter is 1-based, so it is shifted down by one to index the transducer
        // list.
        float khz = pingConfig.getRawFileConfiguration().getTransducers().get(parameters.channel.getIntValue() - 1).getKHz();
        blindZone = transducerParameterManager.getBlindZone(khz).orElse(0f);

        switch (parameters.depthRangeType.getValue())
        {
            case MANUAL ->
            {
                List<Float> depthRangeBoundaries = parameters.depthRanges.getValue();
                // Boundaries are read as consecutive pairs, so [10, 20, 30, 50] gives two buckets;
                // the parameter validator keeps the count even, so i + 1 stays in bounds.
                for (int i = 0; i < depthRangeBoundaries.size(); i += 2)
                {
                    FloatRange range = FloatRange.ofUnsorted(depthRangeBoundaries.get(i), depthRangeBoundaries.get(i + 1));
                    depthBuckets.add(new DepthRangeBucket(range));
                }
            }
            case REGULAR ->
            {
                float start = parameters.depthRangeStart.getFloatValue();
                float r = parameters.depthRangeSize.getFloatValue();
                for (int i = 0; i < parameters.depthRangeCount.getIntValue(); i++)
                {
                    // Adjacent ranges of equal size: start 0, size 10 and count 3 give ranges
                    // starting at 0, 10 and 20, each 10 wide.
                    FloatRange range = FloatRange.ofMinAndSize(start + i * r, r);
                    depthBuckets.add(new DepthRangeBucket(range));
                }
            }
        }
    }

    @Override
    public void writeResults(PrintWriter out)
    {
        // Optional first line recording the settings that shaped the columns; range settings are
        // printed only for the REGULAR type.
        if (parameters.includeParameterComment.getBooleanValue())
        {
            out.print("#PingCount=" + parameters.pingCount.getIntValue());
            if (parameters.depthRangeType.getValue() == DepthRangeType.REGULAR)
            {
                out.print(",DepthRangeStart=" + parameters.depthRangeStart.getStringValue());
                out.print(",DepthRangeSize=" + parameters.depthRangeSize.getStringValue());
                out.print(",DepthRangeCount=" + parameters.depthRangeCount.getIntValue());
            }
            if (parameters.svMeanThreshold.getValue().isPresent())
            {
                out.print(",SvMeanThreshold=" + parameters.svMeanThreshold.getStringValue());
            }
            out.print('\n');
        }
        out.print("date,time");
        if (parameters.bottomMin.getBooleanValue())
        {
            out.print(",bottomMin");
        }
        if (parameters.bottomMax.getBooleanValue())
        {
            out.print(",bottomMax");
        }
        if (parameters.bottomMean.getBooleanValue())
        {
            out.print(",bottomMean");
        }
        // flushWindow trims trailing empty ranges from each row, so the header only covers as many
        // ranges as the widest row holds.
        int nonEmptyRangesCount = rows.stream().mapToInt(r -> r.sv().size()).max().orElse(0);
        // Range labels get as many decimals as the typed depthRangeSize, e.g. "2.5" gives scale 1;
        // for MANUAL the largest scale of any finite boundary wins.
        int rangeScale = new BigDecimal(parameters.depthRangeSize.getStringValue()).scale();
        if (parameters.depthRangeType.getValue() == DepthRangeType.MANUAL)
        {
            for (Float boundary : parameters.depthRanges.getValue())
            {
                // BigDecimal cannot parse the text of an infinite or NaN float, so such boundaries
                // are skipped.
                if (Float.isFinite(boundary))
                {
                    // Float.toString(10f) is "10.0", and stripping zeros gives scale -1, which is
                    // why the scale is clamped to 0 when the format is built.
                    rangeScale = Math.max(rangeScale, new BigDecimal(Float.toString(boundary)).stripTrailingZeros().scale());
                }
            }
        }
        String rangeFormat = "%." + Math.max(0, rangeScale) + "f";
        for (int i = 0; i < nonEmptyRangesCount; i++)
        {
            // Safe because no row holds more entries than there are buckets.
            DepthRangeBucket range = depthBuckets.get(i);
            String r = formatValue(rangeFormat, range.range.min()) + '-' + formatValue(rangeFormat, range.range.max());
            if (parameters.svMin.getBooleanValue())
            {
                out.print(",min" + r);
            }
            if (parameters.svMax.getBooleanValue())
            {
                out.print(",max" + r);
            }
            if (parameters.svMean.getBooleanValue())
            {
                out.print(",mean" + r);
            }
        }
        out.print('\n');

        String bottomFormat = "%." + parameters.bottomDecimalPlaces.getValue() + "f";
        String svFormat = "%." + parameters.svDecimalPlaces.getValue() + "f";

        // Holds the last printed date across lambda calls, since a plain local would have to be
        // effectively final.
        AtomicReference<LocalDate> previousDate = new AtomicReference<>();
        rows.forEach(row -> {
            // Times are cut to whole seconds in UTC; the date is printed only on the first row of
            // each new date, leaving the date cell empty on later rows.
            ZonedDateTime zdt = ZonedDateTime.ofInstant(row.time().truncatedTo(ChronoUnit.SECONDS), ZoneOffset.UTC);
            LocalDate date = zdt.toLocalDate();
            if (!date.equals(previousDate.get()))
            {
                previousDate.set(date);
                out.print(PingAnalysisModule.dateFormatter.format(date));
            }
            out.print(',');
            out.print(PingAnalysisModule.timeFormatter.format(zdt));

            // An empty bottom still writes its commas so later columns stay aligned, with an empty
            // cell in place of the value.
            MinMaxMean bottom = row.bottom().orElse(null);

            if (parameters.bottomMin.getBooleanValue())
            {
                out.print(',');
                if (bottom != null)
                {
                    out.print(formatValue(bottomFormat, bottom.min()));
                }
            }
            if (parameters.bottomMax.getBooleanValue())
            {
                out.print(',');
                if (bottom != null)
                {
                    out.print(formatValue(bottomFormat, bottom.max()));
                }
            }
            if (parameters.bottomMean.getBooleanValue())
            {
                out.print(',');
                if (bottom != null)
                {
                    out.print(formatValue(bottomFormat, bottom.mean()));
                }
            }
            // A row with fewer ranges than the header simply ends early; a range emptied by the
            // threshold but followed by data yields empty cells.
            for (Optional<MinMaxMean> sv : row.sv())
            {
                MinMaxMean summary = sv.orElse(null);
                if (parameters.svMin.getBooleanValue())
                {
                    out.print(',');
                    if (summary != null)
                    {
                        out.print(formatValue(svFormat, summary.min()));
                    }
                }
                if (parameters.svMax.getBooleanValue())
                {
                    out.print(',');
                    if (summary != null)
                    {
                        out.print(formatValue(svFormat, summary.max()));
                    }
                }
                if (parameters.svMean.getBooleanValue())
                {
                    out.print(',');
                    if (summary != null)
                    {
                        out.print(formatValue(svFormat, summary.mean()));
                    }
                }
            }

            out.print('\n');
        });
    }

    /**
     * Formats v with the given pattern and passes the text through Utils.removeTrailingZeros; used
     * for range labels, bottom and Sv cells alike.
     */
    private static String formatValue(String svFormat, float v)
    {
        return Utils.removeTrailingZeros(Utils.format(svFormat, v));
    }

    @Override
    protected void addPing(Ping ping)
    {
        pingsInWindow++;
        if (windowStart == null)
        {
            // The row's timestamp is the first ping of the window, not the last.
            windowStart = ping.getInstant();
        }
        // A bottom depth of zero or less counts as no bottom: it is kept out of the statistics and
        // Sv sampling runs to infinite depth.
        float chDepth = (float)ping.getBot0Datagram().getChannelDepths()[parameters.channel.getIntValue() - 1];
        if (chDepth > 0)
        {
            statsAccumulator.add(chDepth);
        }
        PowerData data = ping.getPowerData(parameters.channel.getIntValue());
        if (data != null)
        {
            // Example: transducer at 5, blind zone 2, bottom 40 gives a window of 7 to 40, and a
            // bucket for 0 to 10 then takes samples from 7 to 10.
            float startDepth = data.getHeaveCorrectedTransducerDepth() + blindZone;
            float endDepth = chDepth > 0 ? chDepth : Float.POSITIVE_INFINITY;
            depthBuckets.forEach(r -> r.accumulate(data, startDepth, endDepth));
        }
        // With pingCount 10, a row is closed after every tenth ping.
        if (pingsInWindow >= parameters.pingCount.getIntValue())
        {
            flushWindow();
        }
    }

    @Override
    public void finish()
    {
        flushWindow();
    }

    private void flushWindow()
    {
        // No ping since the last flush, so no empty row is written, e.g. when the ping total is an
        // exact multiple of pingCount.
        if (windowStart == null)
        {
            return;
        }
        // Without a threshold, negative infinity lets every non-empty summary through.
        float threshold = parameters.svMeanThreshold.getValue().orElse(Float.NEGATIVE_INFINITY);
        // summarize each depth range with the Sv mean threshold applied, dropping trailing empty ranges
        List<Optional<MinMaxMean>> summary = depthBuckets.stream()
                .map(r -> r.summarize(threshold))
                .collect(Collectors.toList());
        // Only trailing empty ranges are removed; empty ones before the last non-empty range stay
        // as placeholders.
        while (!summary.isEmpty() && summary.getLast().isEmpty())
        {
            summary.removeLast();
        }
        PingSlice row = new PingSlice(windowStart, statsAccumulator.summarize(), summary);
        rows.add(row);
        windowStart = null;
        pingsInWindow = 0;
        statsAccumulator = new RangeStatsAccumulator();
        // Fresh buckets with the same ranges, in the same order, start the next window empty.
        depthBuckets.replaceAll(r -> new DepthRangeBucket(r.range));
    }
}
