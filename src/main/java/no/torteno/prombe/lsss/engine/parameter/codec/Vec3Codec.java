/*
 * Moves a Vec3 property of an item through getter and setter functions. XML stores the components
 * as untransformed x, y and z attributes on the element. JSON stores them as an object with the
 * same keys, each passed through the export transform.
 */
package no.torteno.prombe.lsss.engine.parameter.codec;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.function.BiConsumer;
import java.util.function.Function;

import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.plot.ExportTransform;

import org.dom4j.Element;

public final class Vec3Codec<T> implements Codec<T>
{

    private final Function<T, Vec3> getter;
    private final BiConsumer<T, Vec3> setter;
    private final ExportTransform transform;

    public Vec3Codec(Function<T, Vec3> getter, BiConsumer<T, Vec3> setter, ExportTransform transform)
    {
        this.getter = getter;
        this.setter = setter;
        this.transform = transform;
    }

    @Override
    public void writeXml(Element xml, T item)
    {
        final Vec3 value = getter.apply(item);
        // All three components go into attributes and no text is added, for example x="1.0"
        // y="2.0" z="0.5".
        xml
                .addAttribute("x", Float.toString(value.x()))
                .addAttribute("y", Float.toString(value.y()))
                .addAttribute("z", Float.toString(value.z()));
    }

    @Override
    public void readXml(Element xml, T item)
    {
        // Components are parsed in x, y, z order. The first missing or non-numeric attribute
        // throws, so the setter never sees a partial vector.
        final float x = Float.parseFloat(xml.attributeValue("x"));
        final float y = Float.parseFloat(xml.attributeValue("y"));
        final float z = Float.parseFloat(xml.attributeValue("z"));
        final Vec3 value = new Vec3(x, y, z);
        setter.accept(item, value);
    }

    @Override
    public JsonNode toJson(T item) {

        final Vec3 vec3 = getter.apply(item);

        // The transform is applied to each component independently, as a scalar rather than as a
        // vector operation.
        return new ObjectNode(JsonNodeFactory.instance)
                .put("x", transform.applyAsDouble(vec3.x()))
                .put("y", transform.applyAsDouble(vec3.y()))
                .put("z", transform.applyAsDouble(vec3.z()));
    }
}
