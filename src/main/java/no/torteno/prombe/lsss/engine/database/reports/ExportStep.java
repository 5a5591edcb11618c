/*
 * Base for one numbered report output. Subclasses open a file in a directory, take report data in
 * write, may add a footer, then close. The index gives the report number and the file prefix, and
 * the selection flag is only stored and read back.
 */
package no.torteno.prombe.lsss.engine.database.reports;

import java.io.IOException;
import java.nio.file.Path;

import no.torteno.lsss.database.reports.ReportEngine;
import no.torteno.lsss.database.util.LanguageUtils;

abstract class ExportStep {
   private final int index;
   private final PrombeReportManager context;
   private boolean ready;

   ExportStep(int index, PrombeReportManager context) {
      this.index = index;
      this.context = context;
   }

   int getReportNumber() {
      return this.index;
   }

   PrombeReportManager getContext() {
      return this.context;
   }

   ReportEngine getReportEngine() {
      return this.context.getReportEngine();
   }

   LanguageUtils getLanguageUtils2() {
      return this.getReportEngine().getLanguageUtils();
   }

   boolean isSelected() {
      return this.ready;
   }

   void setSelected(boolean ready) {
      this.ready = ready;
   }

   /**
    * Index 1 gives "Prombe01_" and 20 gives "Prombe20_"; an index of three digits is not padded.
    */
   String getFilePrefix() {
      Object[] args = new Object[]{this.index};
      return "Prombe" + String.format("%02d_", args);
   }

   String getFileSuffix() {
      return ".txt";
   }

   abstract void open(Path directory, ReportData data, float from, float to) throws IOException;

   abstract void write(ReportData data);

   /**
    * The default footer writes nothing.
    */
   void writeFooter(ReportData data) {
   }

   abstract void close();
}
