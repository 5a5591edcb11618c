/*
 * Exports the schools of the current echogram ping range, converted from the LSSS interpretation
 * range through the echogram's ping mapping. File export prepares the export files, writes the
 * module setup, then writes all-ping and per-ping parameters to two text files through
 * CsvExporter. Stream export sends only the per-ping output to the given stream and discards the
 * rest. Both paths build the exporter from the school store's aspects and schools and the acoustic
 * categories of the configured platform.
 */
package no.torteno.promus.lsss.school.ui;

import tools.jackson.databind.ObjectWriter;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.database.tables.hibernate.Platform;
import no.torteno.lsss.framework.export.ExportFile;
import no.torteno.lsss.framework.export.StreamingExporter;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.display.CsvExporter;
import no.torteno.promus.lsss.engine.EngineContext;
import no.torteno.promus.lsss.growth.GrowthContext;
import no.torteno.tools.ProgressHandler;
import no.torteno.tools.Utils;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.parameter.Name;

/**
 * Export all schools within the selected ping range as text files.
 */
public final class PromusDataExporter extends StreamingExporter {

    private final EngineContext engine;

    public PromusDataExporter(final PromusPlugin p) {
        // Registered under the id PromusSchoolExport with a display label and description.
        super(p, new Name("PromusSchoolExport", "PROMUS schools"),
                "Export PROMUS schools");
        this.engine = p.getEngine();
    }

    private PingRange currentPingRange() {
        final PingRange r = getLSSS().getInterpretationSettings().getPingRange();
        return engine.getEchogramState().getPingMapping().lsssToClosestOther(r);
    }

    @Override
    public void doExport(AsyncHandle handle, ProgressHandler l) {
        final PingRange range = currentPingRange();
        // An empty range ends the export before any export file is created.
        if (range.isEmpty()) {
            return;
        }

        ExportFile i = new ExportFile("allPingParameters", ".txt");
        ExportFile p = new ExportFile("perPingParameters", ".txt");
        ExportFile s = createCdsFileWrapper();
        // The export files are initialised with the range before the module setup is written into
        // the setup file.
        initExportFiles(range, i, p, s);
        writeModuleSetup(s, engine.getEchogramState().getModuleSetup(), range);

        // Try-with-resources closes both writers even if writing throws.
        try (
                PrintWriter pwTotal = i.newPrintWriter();
                PrintWriter pwPing = p.newPrintWriter();) {
            writeExports(range, pwTotal, pwPing);
        }
    }

    @Override
    public void exportToStream(final AsyncHandle handle,
            final ProgressHandler l,
            final OutputStream o, final ObjectWriter writer) {
        // The first writer wraps a null output stream, so everything CsvExporter writes to it is
        // discarded. Closing pwPing also closes the caller's stream o.
        try (
                PrintWriter dummy = new PrintWriter(new OutputStreamWriter(
                        OutputStream.nullOutputStream(), Utils.UTF_8));
                PrintWriter pwPing = new PrintWriter(new OutputStreamWriter(o, Utils.UTF_8));) {
            // Only the per ping output goes to the stream
            writeExports(currentPingRange(), dummy, pwPing);
        }
    }

    /**
     * Passes the two writers, in order, to CsvExporter.write for the given range; doExport sends
     * the first to the all-ping file and the second to the per-ping file.
     */
    private void writeExports(final PingRange range, final PrintWriter schoolWriter,
            final PrintWriter interpWriter) {
        final GrowthContext gc = engine.getSchoolStore();
        final Platform platform = getLSSS().getConfigurationManager().getSurveyConf()
                .getPlatform();
        final List<AcousticCategory> ac = getLSSS().getDatabaseManager().getDatabaseData().
                getAcousticCategories(platform).getAll();
        final CsvExporter ex = new CsvExporter(gc.getSchoolAspects(), gc.getSchools(),
                ac
        );
        ex.write(schoolWriter, interpWriter, range);
    }
}
