/*
 * Holds one long counter, starting at 0, that hands out school ids, and converts it to and from a
 * "promusWorkData" element with a "parameters" child. Increments and raises lock on the counter,
 * so parallel callers cannot receive the same id.
 */
package no.torteno.promus.lsss.engine;

import java.util.List;

import no.torteno.tools.parameter.LongParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.ParameterCollection;
import no.torteno.tools.parameter.Unit;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * PROMUS work data holding the school id counter.
 */
public final class SchoolIdCounter {

  private final LongParameter counter = new LongParameter(new Name("PromusSchoolIdCounter"), 0L, Unit.NONE);

  SchoolIdCounter() {
  }

  /**
   * Increase counter if value greater than current value.
   *
   * @param value the new minimum value of the counter.
   */
  void raiseTo(long value) {
    synchronized (counter) {
      counter.setLongValue(Math.max(value, counter.getLongValue()));
    }
  }

  public long next() {
    long next;

    synchronized (counter) {
      // Incremented before it is read, so a fresh counter hands out 1 first, and after raiseTo(7)
      // the next id is 8.
      counter.add(1);
      next = counter.getLongValue();
    }

    return next;
  }

  Element toXml() {
    Element element = DocumentHelper.createElement("promusWorkData");
    element.add(parameters().toXml());
    return element;
  }

  void fromXml(Element element) {
    Element parametersElement = element.element("parameters");
    // Without a parameters child the counter keeps its current value.
    if (parametersElement != null) {
      parameters().fromXml(parametersElement);
    }
  }

  private ParameterCollection parameters() {
    return new ParameterCollection(List.of(
        counter
    ));
  }

}
