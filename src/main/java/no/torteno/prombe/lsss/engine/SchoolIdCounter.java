package no.torteno.prombe.lsss.engine;

import java.util.List;

import no.torteno.tools.parameter.LongParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.ParameterCollection;
import no.torteno.tools.parameter.Unit;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Class that keeps track of data that do not belong to each DataFile, such as
 * the school counter.
 */
public final class SchoolIdCounter {

    private final LongParameter counter;

    /**
     * Starts at 0, so the first ID handed out is 1.
     */
    SchoolIdCounter() {
        counter = new LongParameter(new Name("PrombeSchoolIdCounter"), 0L, Unit.NONE);
    }

    /**
     * Retrieves an ID, and updates the associated counter.
     *
     * @return The next ID.
     */
    public long nextId() {
        // Increment and read happen under one lock, so callers on different threads never receive
        // the same ID.
        synchronized (counter) {
            counter.add(1L);
            return counter.getLongValue();
        }
    }

    /**
     * @return The xml representation of this counter, in a convenient form for
     * work file storage.
     */
    Element toWorkElement() {
        Element e = DocumentHelper.createElement("prombeWorkData");
        e.add(getParameters().toXml());
        return e;
    }

    /**
     * Loads parameters from the given element, possibly containing earlier
     * values for the counter.
     *
     * @param e The element to load settings from.
     */
    void loadFromXml(Element e) {
        Element parameters = e.element(XmlTags.parametersTag);
        if (parameters != null) {
            getParameters().fromXml(parameters);
        }
    }

    private ParameterCollection getParameters() {
        // Each call wraps the same counter, so fromXml updates the live value.
        return new ParameterCollection(List.of(counter));
    }

}
