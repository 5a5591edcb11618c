/*
 * Describes one exported parameter by name and unit, and hands XML and JSON conversion of a value
 * holder to its codec, so subclasses only choose the codec and the value type.
 */
package no.torteno.prombe.lsss.engine.export;

import no.torteno.prombe.lsss.engine.export.accessors.Codec;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;

import org.dom4j.Element;

import tools.jackson.databind.JsonNode;

public abstract class ParameterColumn<C extends ParameterValue> {
    private final Name name;
    private final Unit unit;

    private final Codec<C> accessor;

    protected ParameterColumn(Name name, Unit unit, Codec<C> accessor) {
        this.name = name;
        this.unit = unit;
        this.accessor = accessor;
    }

    public Name getName() {
        return name;
    }

    /**
     * This persistent name is the XML element name that ParameterExporter uses both when writing
     * and when reading the column.
     */
    public String getPersistentName() {
        return name.persistentName();
    }

    public Unit getUnit() {
        return unit;
    }

    /**
     * The codec reads from or writes to the given value holder, so the same column object serves
     * every school.
     */
    public void writeXml(Element element, C values) {
        accessor.writeXml(element, values);
    }

    public void readXml(Element element, C values) {
        accessor.readXml(element, values);
    }

    public JsonNode toJson(C values) {
        return accessor.toJson(values);
    }
}
