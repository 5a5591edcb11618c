/*
 * Exports school parameters over the interpretation ping range, after mapping it to the closest
 * range in the ping data source. File export opens an all-pings file, a per-ping file and a survey
 * wrapper, writes the module setup, and then fills the two text files. Stream export writes only
 * the per-ping output to the target and sends the all-pings output to a null stream. Both paths
 * end in writeExport, which builds a SchoolExportWriter from the schools, the groups and the
 * acoustic categories of the configured platform.
 */
package no.torteno.promus.lsss.school.gui;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.database.tables.hibernate.Platform;
import no.torteno.lsss.framework.export.ExportFile;
import no.torteno.lsss.framework.export.StreamingExporter;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.AnalysisContext;
import no.torteno.promus.lsss.gui.SchoolExportWriter;
import no.torteno.promus.lsss.growth.GrowthContext;
import no.torteno.tools.ProgressHandler;
import no.torteno.tools.Utils;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.range.Range;

import tools.jackson.databind.ObjectWriter;

public final class PromusSchoolExporter extends StreamingExporter {
    private final AnalysisContext engine;

    public PromusSchoolExporter(PromusPlugin context) {
        super(context, new Name("PromusSchoolExport", "PROMUS schools"), "Export PROMUS schools");
        engine = context.getContext();
    }

    private PingRange closestPingRange() {
        PingRange r = getLSSS().getInterpretationSettings().getPingRange();
        // The LSSS ping range is cast to Range and converted to the nearest matching range in the
        // ping data source's own indexing.
        return engine.getPingDataSource().getPingRangeConverter().lsssToClosestOther((Range) r);
    }

    @Override
    public void doExport(AsyncHandle handle, ProgressHandler ph) {
        PingRange r = closestPingRange();
        // An empty range ends the export before any file is created.
        if (r.isEmpty()) {
            return;
        }
        
        ExportFile allSchoolsFile = new ExportFile("allPingParameters", ".txt");
        ExportFile perSchoolFile = new ExportFile("perPingParameters", ".txt");
        ExportFile surveyFile = createCdsFileWrapper();
        ExportFile[] files = {allSchoolsFile, perSchoolFile, surveyFile};

        // The files are initialised for the range before any writer is opened on them.
        initExportFiles(r, files);
        writeModuleSetup(surveyFile, engine.getPingDataSource().getSettings(), r);

        // Both writers are closed when writeExport returns or throws.
        try(PrintWriter allOut = allSchoolsFile.newPrintWriter();
                PrintWriter perOut = perSchoolFile.newPrintWriter()) {
            writeExport(r, allOut, perOut);
        }
    }
    
    @Override
    public void exportToStream(AsyncHandle handle, ProgressHandler ph,
            OutputStream target, ObjectWriter writer) {
        try (PrintWriter allFile = new PrintWriter(new OutputStreamWriter(
                OutputStream.nullOutputStream(), Utils.UTF_8));
                PrintWriter perFile = new PrintWriter(new OutputStreamWriter(
                        target, Utils.UTF_8))) {
            writeExport(closestPingRange(), allFile, perFile);
        }
    }

    private void writeExport(PingRange range, PrintWriter allFile,
            PrintWriter perFile) {
        GrowthContext schoolCollection = engine.getSchoolCollection();
        Platform p = getLSSS().getConfigurationManager().getSurveyConf().getPlatform();
        
        List l = getLSSS().
                            getDatabaseManager().getDatabaseData().
                            getAcousticCategories(p).getAll();

        SchoolExportWriter exportWriter = new SchoolExportWriter(
                schoolCollection.getSchools(), schoolCollection.getGroups(), l);
        exportWriter.write(allFile, perFile, range);
    }    
}
