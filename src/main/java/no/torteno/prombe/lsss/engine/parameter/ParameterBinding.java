/*
 * Ties a parameter's name and unit to a Codec that moves its value between an ExportValues object
 * and XML or JSON. Every XML and JSON call delegates straight to that codec. Subclasses supply the
 * name, unit and codec through the protected constructor.
 */
package no.torteno.prombe.lsss.engine.parameter;

import com.fasterxml.jackson.databind.JsonNode;

import no.torteno.prombe.lsss.engine.parameter.codec.Codec;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;

import org.dom4j.Element;

public abstract class ParameterBinding<C extends ExportValues> {

    private final Name name;
    private final Unit unit;
    private final Codec<C> codec;

    protected ParameterBinding(Name name, Unit unit, Codec<C> codec)
    {
        this.name = name;
        this.unit = unit;
        this.codec = codec;
    }

    public Name getName() {
        return name;
    }

    /**
     * Returns the name's persistent form, which differs from the display Name object.
     */
    public String getPersistentName() {
        return name.persistentName();
    }

    public Unit getUnit()
    {
        return unit;
    }

    public void writeXml(Element element, C c)
    {
        codec.writeXml(element, c);
    }

    public void readXml(Element element, C c)
    {
        codec.readXml(element, c);
    }

    public JsonNode toJson(C c) {
        return codec.toJson(c);
    }
}
