/*
 * Text-file base for export steps. open creates the writer and writes the header, write passes
 * each data item to writeFooterLines, and close releases the writer. Calls must come in the order
 * open, write, close; write outside that window throws IllegalStateException.
 */
package no.torteno.prombe.lsss.engine.database.reports;

import java.io.PrintWriter;
import java.nio.file.Path;

import no.torteno.tools.io.FileUtils;

import org.jspecify.annotations.Nullable;

abstract class TextFileReport extends ExportStep {
   private @Nullable PrintWriter writer;

   TextFileReport(int index, PrombeReportManager context) {
      super(index, context);
   }

   private PrintWriter getWriter() {
      if (this.writer == null) {
         throw new IllegalStateException("Writer is null");
      } else {
         return this.writer;
      }
   }

   @Override
   void open(Path directory, ReportData data, float from, float to) {
      this.writer = FileUtils.newPrintWriter(this.resolveFile(directory, from, to), this.getReportEngine().getCharset());
      this.writeHeader(this.writer, data);
   }

   private Path resolveFile(Path directory, float from, float to) {
      // E.g. index 1, from 0.0 and to 50.0 give "Prombe01__L0.0_50.0.txt".
      String fileName = this.getFilePrefix() + "_L" + from + "_" + to + this.getFileSuffix();
      return directory.resolve(fileName);
   }

   abstract void writeHeader(PrintWriter writer, ReportData data);

   @Override
   void write(ReportData data) {
      this.writeFooterLines(this.getWriter(), data);
   }

   abstract void writeFooterLines(PrintWriter writer, ReportData data);

   @Override
   void close() {
      // Closing twice, or before open, does nothing.
      if (this.writer != null) {
         this.writer.close();
         this.writer = null;
      }

   }
}
