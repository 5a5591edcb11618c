/*
 * Plain-text report numbered 1. It writes the standard header from ReportUtils and adds nothing
 * per row, because its writeFooterLines is empty.
 */
package no.torteno.prombe.lsss.engine.database.reports;

import java.io.PrintWriter;

import no.torteno.lsss.database.reports.ReportUtils;

final class ScatterReport extends TextFileReport {
   ScatterReport(PrombeReportManager context) {
      super(1, context);
   }

   @Override
   void writeHeader(PrintWriter writer, ReportData data) {
      ReportUtils.writeStandardHeader(writer, "2.9.0");
   }

   @Override
   void writeFooterLines(PrintWriter writer, ReportData data) {
   }
}
