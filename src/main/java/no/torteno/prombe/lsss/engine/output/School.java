/*
 * Holds one detected school: a fixed id and ntDate, its per-ping masks, its grow parameters, a
 * one-channel interpretation and the computed export settings. It is rebuilt from XML by fromXml
 * and written back by toXml in the same element layout. The ping range is derived from the mask
 * keys when the school is built, and again only when updatePingRange is called. Callers that
 * change the mask must refresh it. The settings start empty until the exporter or XML fills them
 * in.
 */
package no.torteno.prombe.lsss.engine.output;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.datamanager.DataManager;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.region.ChannelInterpretation;
import no.torteno.korona.region.Interpretation;
import no.torteno.korona.region.InterpretationContainer;
import no.torteno.prombe.lsss.engine.SchoolIdCounter;
import no.torteno.prombe.lsss.engine.export.ParameterExporter;
import no.torteno.prombe.lsss.engine.export.ParameterResult;
import no.torteno.prombe.lsss.engine.grow.GrowParameters;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public final class School implements InterpretationContainer {

  // Unique id to directly identify given School
  private final long id;
  /**
   * SchoolManager uses this for sort order and to filter which schools are written to XML.
   */
  private final long ntDate;
  private final GrowParameters parameters;
  private final PingMasks mask;
  private final Interpretation interpretation;
  /**
   * Derived from the mask's ping keys; it goes stale if masks are added or merged without a call
   * to updatePingRange.
   */
  private PingRange pingRange = PingRange.EMPTY_RANGE;
  private ParameterResult settings = new ParameterResult();

  public School(long id, long ntDate, PingMasks mask, GrowParameters parameters, DataManager dataManager) {
    this.id = id;
    this.ntDate = ntDate;
    this.mask = mask;
    // Builds its own GrowParameters from the argument rather than keeping the caller's instance.
    this.parameters = new GrowParameters(parameters);
    // Created with one channel, which getFirstChannelInterpretation reads back as channel 1.
    this.interpretation = new Interpretation(1);
    updatePingRange(dataManager.getDataFileSet());
  }

  static School fromXml(Element element, DataManager dataManager, ParameterExporter exporter, SchoolIdCounter idCounter) {
    String idStr = element.attributeValue("id");
    // The id attribute is optional. When it is absent, a fresh id comes from the counter, so
    // loaded schools still get unique ids.
    long id = idStr != null ? Long.parseLong(idStr) : idCounter.nextId();
    long ntDate = Long.parseLong(element.attributeValue("ntDate"));
    // Masks whose ntDate falls outside the loaded data are dropped here, so the constructor's ping
    // range covers only pings that exist.
    PingMasks mask = new PingMasks(element.element("mask"), dataManager.getDataFileSet());
    GrowParameters parameters = new GrowParameters(element.element("GrowParameters"));
    School school = new School(id, ntDate, mask, parameters, dataManager);
    // Interpretation and settings are filled in after construction, because the constructor always
    // starts with empty ones.
    school.interpretation.fromXml(element, dataManager.getDataFileSet());
    school.settings = exporter.fromXml(element.element("parameters"));
    return school;
  }

  Element toXml(DataManager dataManager, ParameterExporter exporter) {
    Element element = DocumentHelper.createElement("school")
      .addAttribute("id", Long.toString(id))
      .addAttribute("ntDate", Long.toString(ntDate));
    interpretation.toXml(element, dataManager.getDataFileSet(), false);
    element.add(exporter.toXml(settings));
    element.add(mask.toXml());
    element.add(parameters.toXml());
    return element;
  }

  public long getId() {
    return id;
  }

  public long getNtDate() {
    return ntDate;
  }

  public PingMasks getMask() {
    return mask;
  }

  public GrowParameters getParameters() {
    return parameters;
  }

  public PingRange getPingRange() {
    return pingRange;
  }

  void updatePingRange(DataFileSet dataFileSet) {
    // Must follow any change to the mask, as mergeSchools does after merging masks.
    pingRange = PingRange.from(mask.getMasks(), dataFileSet);
  }

  @Override
  public Interpretation getInterpretation() {
    return interpretation;
  }

  public ChannelInterpretation getFirstChannelInterpretation() {
    return interpretation.getChannelInterpretation(1);
  }

  public ParameterResult getSettings() {
    return settings;
  }

  public void setSettings(ParameterResult settings) {
    this.settings = settings;
  }

}
