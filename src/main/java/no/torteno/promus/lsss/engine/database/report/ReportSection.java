/*
 * Common base for the report sections. It holds the report number and configuration, verbose and
 * active flags, and builds the "Promus<n>" base name and ".txt" extension. Subclasses open their
 * output in writeFile, write through writeRecord once per record, and release it in close;
 * flushRecord is an optional hook between records.
 */
package no.torteno.promus.lsss.engine.database.report;

import java.io.IOException;
import java.nio.file.Path;

import no.torteno.lsss.database.reports.ReportEngine;
import no.torteno.lsss.database.util.LanguageUtils;

public abstract class ReportSection {

    private final int reportNumber;
    private final ReportConfig context;
    private boolean verbose;
    /**
     * Sections start out active.
     */
    private boolean active = true;

    ReportSection(int reportNumber, ReportConfig context) {
        this.reportNumber = reportNumber;
        this.context = context;
    }

    int getReportNumber() {
        return reportNumber;
    }

    ReportConfig getConfig() {
        return context;
    }

    ReportEngine getEngine() {
        return context.getReportEngine();
    }

    LanguageUtils getLanguageUtils2() {
        return getEngine().getLanguageUtils();
    }

    boolean getVerbose() {
        return verbose;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /** Whether the report is selected for writing. */
    boolean isActive() {
        return active;
    }

    void setSelected(boolean active) {
        this.active = active;
    }

    String getFileBaseName() {
        // Report number 3, for example, gives "Promus3"; subclasses add the depth, range and
        // extension.
        return "Promus" + reportNumber;
    }

    String getExtension() {
        return ".txt";
    }

    abstract void writeFile(Path folder, ReportData data, float maxDepth, float maxRange) throws IOException;

    abstract void writeRecord(ReportData data);

    /**
     * A hook with no default action; sections that need a step after a record override it.
     */
    void flushRecord(ReportData data) {
        // do nothing
    }

    abstract void close();

}
