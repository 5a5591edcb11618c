/*
 * Writes an XML dataset report numbered 20. The header opens the root element with survey
 * identifiers and a distance list. Each row adds a frequency element under a distance element, and
 * writeEnd closes everything and lists the acoustic categories. A new distance element starts
 * whenever a row's observation date or time differs from the previous row's, so rows of one
 * observation must arrive together to share one element; the two last-observation fields carry
 * this state between calls.
 */
package no.torteno.prombe.lsss.engine.database.reports;

import java.time.Instant;
import java.time.format.DateTimeFormatter;

import javax.xml.stream.XMLStreamWriter;

import lombok.SneakyThrows;

import no.torteno.lsss.LSSS;
import no.torteno.lsss.database.reports.ReportUtils;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.SurveyPK;
import no.torteno.lsss.database.util.DatabaseTime;
import no.torteno.tools.Utils;

final class ObservationSection extends XmlFileReport {
   /**
    * -1 means no distance element has been opened yet; writeDistance and writeEnd test
    * lastObservationTime for it.
    */
   private int lastObservationDate = -1;
   private int lastObservationTime = -1;

   ObservationSection(PrombeReportManager context) {
      super(20, context);
   }

   @Override
   @SneakyThrows
   void writeHeader(XMLStreamWriter writer, ReportData data) {
      // The root and distance_list elements opened here stay open until writeEnd closes them.
      writer.writeStartDocument("UTF-8", "1.0");
      writer.writeStartElement("ME70_Phantom__echosounder_dataset");
      SurveyPK compId = data.getSurvey().getCompId();
      DateTimeFormatter formatter = Utils.createUTCDateTimeFormatter("yyyy-MM-dd HH:mm:ss");
      // Report time is the current instant formatted in UTC, not a time taken from the data.
      this.attribute("report_time", formatter.format(Instant.now()));
      this.attribute("lsss_version", LSSS.VERSION);
      this.element("nation", compId.getNation());
      this.element("platform", compId.getPlatform());
      this.element("cruise", compId.getSurvey());
      writer.writeStartElement("distance_list");
   }

   @Override
   void writeFooter(XMLStreamWriter writer, ReportData data) {
   }

   @Override
   @SneakyThrows
   void writeDistance(XMLStreamWriter writer, ReportData data) {
      // A new distance element is started whenever the observation changes
      if (data.getScatter2D().getCompId().getObservationDate() != this.lastObservationDate || data.getScatter2D().getCompId().getObservationTime() != this.lastObservationTime) {
         // Only the previous distance is closed; on the first row nothing is open yet.
         if (this.lastObservationTime != -1) {
            writer.writeEndElement();
         }

         this.lastObservationDate = data.getScatter2D().getCompId().getObservationDate();
         this.lastObservationTime = data.getScatter2D().getCompId().getObservationTime();
         writer.writeStartElement("distance");
         this.attribute("log_start", data.getObservation().getDistance());
         Instant start = Instant.ofEpochMilli(DatabaseTime.toMillis(data.getScatter2D()));
         writer.writeAttribute("start_time", ReportUtils.DATE_TIME.format(start));
         // The duration is stored in hundredths of a second
         Instant stop = start.plusMillis(data.getScatter2D().getDuration() * 10L);
         this.attribute("stop_time", ReportUtils.DATE_TIME.format(stop));
         this.element("integrator_dist", data.getScatter2D().getDistanceInterval());
         this.element("pel_ch_thickness", data.getScatter2D().getRangeDelta());
         this.element("bot_ch_thickness", "");
         this.element("include_estimate", 1);
         this.element("lat_start", data.getObservation().getLatitude());
         // The observation from getObservationOrNull, which may be null, supplies the stop
         // coordinates; without it, lat_stop and lon_stop are written empty.
         Observation nextObservation = data.getObservationOrNull();
         if (nextObservation != null) {
            this.element("lat_stop", nextObservation.getLatitude());
         } else {
            this.element("lat_stop", "");
         }

         this.element("lon_start", data.getObservation().getLongitude());
         if (nextObservation != null) {
            this.element("lon_stop", nextObservation.getLongitude());
         } else {
            this.element("lon_stop", "");
         }
      }

      writer.writeStartElement("frequency");
      // Frequency and threshold are midpoints of their min and max; e.g. 70 and 120 give 95.
      this.attribute("freq", (data.getScatter2D().getFrequencyMin() + data.getScatter2D().getFrequencyMax()) / 2.0F);
      this.attribute("transceiver", 99);
      this.element("threshold", (data.getScatter2D().getThresholdMin() + data.getScatter2D().getThresholdMax()) / 2.0F);
      this.element("num_pel_ch", data.getMaxRange());
      this.element("num_bot_ch", 0);
      this.element("min_bot_depth", data.getScatter2D().getBottomDepthMin());
      this.element("max_bot_depth", data.getScatter2D().getBottomDepthMax());
      this.element("upper_interpret_depth", data.getScatter2D().getUpperInterpretationDepth());
      this.element("lower_interpret_depth", data.getScatter2D().getLowerInterpretationDepth());
      this.element("upper_integrator_depth", data.getScatter2D().getUpperInterpretationDepth());
      this.element("lower_integrator_depth", data.getScatter2D().getLowerInterpretationDepth());
      this.element("quality", data.getScatter2D().getQuality());
      this.element("bubble_corr", 0);
      writer.writeStartElement("ch_type");
      writer.writeAttribute("type", "P");
      float[][][] svValues = data.getSvValues();

      // Only categories whose first Sv entry is positive get an sa_by_acocat element, and that
      // element carries just the category attribute.
      for(int category = 0; category < data.getOffset(); ++category) {
         if (svValues[category][0][0] > (double)0.0F) {
            writer.writeStartElement("sa_by_acocat");
            this.attribute("acocat", data.getCategory(category).getCompId().getAcousticCategory());
            writer.writeEndElement();
         }
      }

      // These close ch_type and frequency; the distance stays open for more rows of the same
      // observation.
      writer.writeEndElement();
      writer.writeEndElement();
   }

   @Override
   @SneakyThrows
   void writeEnd(XMLStreamWriter writer, ReportData data) {
      // Closing mirrors the opening order: the last distance if one exists, then distance_list,
      // and after acocat_list the root element.
      if (this.lastObservationTime != -1) {
         writer.writeEndElement();
      }

      writer.writeEndElement();
      writer.writeStartElement("acocat_list");

      // Every category below getOffset is listed here, whether or not it had values.
      for(int category = 0; category < data.getOffset(); ++category) {
         writer.writeStartElement("acocat");
         this.attribute("acocat", data.getCategory(category).getCompId().getAcousticCategory());
         writer.writeEndElement();
      }

      writer.writeEndElement();
      writer.writeEndElement();
      writer.writeEndDocument();
   }

   @Override
   void write(ReportData data) {
      // Delegates to writeRow of the superclass.
      this.writeRow(data);
   }
}
