/*
 * A report section that writes all records to one file. writeFile opens the file and writes the
 * header, each writeRecord adds a body through writeRecordBody, and close releases the writer.
 * Calling writeRecord before writeFile or after close throws IllegalStateException.
 */
package no.torteno.promus.lsss.engine.database.report;

import java.io.PrintWriter;
import java.nio.file.Path;

import no.torteno.tools.io.FileUtils;

import org.jspecify.annotations.Nullable;

abstract class SingleFileReport extends ReportSection {
    
    @Nullable
    private PrintWriter writer;

    SingleFileReport(int reportNumber, ReportConfig context) {
        super(reportNumber, context);
    }

    /**
     * Turns a missing writer into an IllegalStateException instead of passing null to
     * writeRecordBody.
     */
    private PrintWriter getWriter() {
        if (writer == null) {
            throw new IllegalStateException("Writer is null");
        }
        return writer;
    }

    @Override
    void writeFile(Path path, ReportData data, float maxDepth, float maxRange) {
        writer = FileUtils.newPrintWriter(resolveFile(path, maxDepth, maxRange), getEngine().getCharset());
        writeHeader(writer, data);
    }

    private Path resolveFile(Path path, float maxDepth, float maxRange) {
        // Floats print with a decimal point, e.g. report 1 with 500 and 300 gives
        // "Promus1_L500.0_300.0.txt".
        return path.resolve(getFileBaseName() + "_L" + maxDepth + "_" + maxRange + getExtension());
    }

    abstract void writeHeader(PrintWriter writer, ReportData data);

    @Override
    void writeRecord(ReportData data) {
        writeRecordBody(getWriter(), data);
    }

    abstract void writeRecordBody(PrintWriter writer, ReportData data);

    @Override
    void close() {
        if (writer != null) {
            writer.close();
            // Clearing the field makes a second close do nothing and makes later writeRecord calls
            // fail in getWriter.
            writer = null;
        }
    }

}
