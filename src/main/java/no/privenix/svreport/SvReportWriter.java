/*
 * Collects accepted RegionInfoDatagram items from each ping and writes them as CSV, one row per
 * datagram, in the order pings arrive. addPing only stores datagrams, and writeResults builds the
 * header and rows from the toggles in SvReportParameters, so values are formatted only at output
 * time. finish does nothing because nothing is buffered per window.
 */
package no.privenix.svreport;

import java.io.PrintWriter;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import no.torteno.korona.data.datagrams.RegionInfoDatagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.tools.Utils;
import no.privenix.remote.analysis.AnalysisAccumulator;
import no.privenix.remote.analysis.PingAnalysisModule;

final class SvReportWriter extends AnalysisAccumulator
{
    private final SvReportParameters report;
    /**
     * Accepted datagrams in arrival order; nothing in this class clears the list, so it holds
     * every accepted datagram until output.
     */
    private final List<RegionInfoDatagram> datagrams = new ArrayList<>();

    SvReportWriter(SvReportParameters report)
    {
        this.report = report;
    }

    @Override
    public void writeResults(PrintWriter out)
    {
        // The header checks the same toggles in the same order as each row, so names and values
        // line up.
        out.print("date,time");
        if (report.showSv.getBooleanValue())
        {
            out.print(",Sv");
        }
        if (report.showLength.getBooleanValue())
        {
            out.print(",length");
        }
        if (report.showHeight.getBooleanValue())
        {
            out.print(",height");
        }
        if (report.showArea.getBooleanValue())
        {
            out.print(",area");
        }
        out.print('\n');

        // One pattern for every column, e.g. decimalPlaces 2 gives "%.2f", before the text goes
        // through removeTrailingZeros.
        String format = "%." + report.decimalPlaces.getValue() + "f";

        AtomicReference<LocalDate> previousDate = new AtomicReference<>();
        datagrams.forEach(datagram -> {
            // Times are cut to whole seconds in UTC; the date is printed only on the first row of
            // each new date.
            ZonedDateTime zdt = ZonedDateTime.ofInstant(datagram.getInstant().truncatedTo(ChronoUnit.SECONDS), ZoneOffset.UTC);
            LocalDate date = zdt.toLocalDate();
            if (!date.equals(previousDate.get()))
            {
                previousDate.set(date);
                out.print(PingAnalysisModule.dateFormatter.format(date));
            }
            out.print(',');
            out.print(PingAnalysisModule.timeFormatter.format(zdt));

            if (report.showSv.getBooleanValue())
            {
                out.print(',');
                // Mean Sv is converted with svToLogSv before formatting; length, maxHeight and
                // area are written as stored.
                out.print(Utils.removeTrailingZeros(Utils.format(format, Float.valueOf(PowerData.svToLogSv(datagram.getValues().getMeanSv())))));
            }
            if (report.showLength.getBooleanValue())
            {
                out.print(',');
                out.print(Utils.removeTrailingZeros(Utils.format(format, Float.valueOf(datagram.getValues().length))));
            }
            if (report.showHeight.getBooleanValue())
            {
                out.print(',');
                out.print(Utils.removeTrailingZeros(Utils.format(format, Float.valueOf(datagram.getValues().maxHeight))));
            }
            if (report.showArea.getBooleanValue())
            {
                out.print(',');
                out.print(Utils.removeTrailingZeros(Utils.format(format, Float.valueOf(datagram.getValues().area))));
            }

            out.print('\n');
        });
    }

    @Override
    public void finish()
    {
        // ignored
    }

    @Override
    protected void addPing(Ping ping)
    {
        // Datagrams failing isAccepted are dropped here, so they never reach the output.
        ping.getPingItems(RegionInfoDatagram.class)
                .filter(RegionInfoDatagram::isAccepted)
                .forEach(datagrams::add);
    }
}
