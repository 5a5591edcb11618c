/*
 * A report that writes one file per acoustic category, with the category's initials in the file
 * name. writeFile closes any earlier set of writers, opens one writer per category and writes each
 * header. writeRecord then passes each category index to writeCategoryRecord with the matching
 * writer. It therefore needs the same category count as the last writeFile call.
 */
package no.torteno.promus.lsss.engine.database.report;

import java.io.PrintWriter;
import java.nio.file.Path;

import no.torteno.tools.io.FileUtils;

abstract class ReportBase extends ReportSection {

    /**
     * Starts empty so that close, and the close at the start of writeFile, do nothing before the
     * first file is opened.
     */
    private PrintWriter[] writers = new PrintWriter[0];

    ReportBase(int reportNumber, ReportConfig context) {
        super(reportNumber, context);
    }

    @Override
    void writeFile(Path path, ReportData data, float maxDepth, float maxRange) {
        // Closes the previous set of writers before the array is replaced.
        close();

        writers = new PrintWriter[data.getCategoryCount()];
        for (int n = 0; n < writers.length; n++) {
            // A '/' in the initials would act as a path separator, so it is replaced with '-'
            // before the name is resolved.
            Path file = resolveFile(path, maxDepth, maxRange, getLanguageUtils2().getAcCatInitials(data.getCategory(n)).replace('/', '-'));
            writers[n] = FileUtils.newPrintWriter(file, getEngine().getCharset());
            writeHeader(writers[n], data);
        }
    }

    private Path resolveFile(Path path, float maxDepth, float maxRange, String categoryInitials) {
        return path.resolve(getFileBaseName() + "_L" + maxDepth + "_" + maxRange + "_" + categoryInitials + getExtension());
    }

    abstract void writeHeader(PrintWriter writer, ReportData data);

    @Override
    void writeRecord(ReportData data) {
        // Index n selects both the category and writers[n].
        for (int n = 0; n < data.getCategoryCount(); n++) {
            writeCategoryRecord(writers[n], data, n);
        }
    }

    abstract void writeCategoryRecord(PrintWriter writer, ReportData data, int index);

    @Override
    void close() {
        for (PrintWriter writer : writers) {
            if (writer != null) {
                writer.close();
            }
        }
    }

}
