/*
 * Base for report tasks: it holds the ReportConfig, and a subclass supplies its sections as a
 * stream and writes the report files in generate. selectActive and hasActive filter and test those
 * sections by isActive, so a caller can skip a task with nothing to produce.
 */
package no.torteno.promus.lsss.engine.database.report;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.swing.ProgressView;

import org.hibernate.StatelessSession;

public abstract class ReportTask {
  private final ReportConfig context;

  ReportTask(final ReportConfig context) {
    this.context = context;
  }

  ReportConfig getContext() {
    return context;
  }

  public abstract Stream<ReportSection> sections();


  /**
   * Keeps the input order and returns an unmodifiable list, so callers cannot add sections to the
   * result.
   */
  static <T extends ReportSection> List<T> selectActive(final List<T> sections) {
    return sections.stream().filter(ReportSection::isActive).toList();
  }

  /**
   * Calls sections() afresh and stops at the first active section; false when the stream is empty.
   */
  boolean hasActive() {
    return sections().anyMatch(ReportSection::isActive);
  }
  
  abstract void generate(
      final Survey survey, final Path outputDirContainer,
      final StatelessSession session, final ProgressView progressView,
      final AsyncHandle handle);
  
}
