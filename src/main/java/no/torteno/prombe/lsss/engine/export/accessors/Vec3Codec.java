package no.torteno.prombe.lsss.engine.export.accessors;

import java.util.function.BiConsumer;
import java.util.function.Function;

import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.plot.ExportTransform;

import org.dom4j.Element;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.JsonNodeFactory;
import tools.jackson.databind.node.ObjectNode;

/**
 * Represents a 3-vector by its x, y and z coordinates.
 *
 */
public final class Vec3Codec<T> implements Codec<T> {

    private final Function<T, Vec3> valueGetter;
    private final BiConsumer<T, Vec3> valueSetter;
    private final ExportTransform transform;

    /**
     * Creates 3-vector values.
     *
     * @param valueGetter the method to get the value from the result
     * @param valueSetter the method to set the value back to the result
     * @param transform a unit conversion and rounding to JSON output
     */
    public Vec3Codec(Function<T, Vec3> valueGetter,
            BiConsumer<T, Vec3> valueSetter, ExportTransform transform) {
        this.valueGetter = valueGetter;
        this.valueSetter = valueSetter;
        this.transform = transform;
    }

    /**
     * Each component is written as an untransformed "x", "y" or "z" attribute, so reading gives
     * the same vector back.
     */
    @Override
    public void writeXml(Element paramElement, T result) {
        Vec3 vec = valueGetter.apply(result);
        paramElement.addAttribute("x", Float.toString(vec.x()))
                .addAttribute("y", Float.toString(vec.y()))
                .addAttribute("z", Float.toString(vec.z()));
    }

    @Override
    public void readXml(Element paramElement, T result) {
        // All three attributes must be present. A missing one gives null, and Float.parseFloat
        // then throws before the setter runs, so the result is left unchanged.
        float x = Float.parseFloat(paramElement.attributeValue("x"));
        float y = Float.parseFloat(paramElement.attributeValue("y"));
        float z = Float.parseFloat(paramElement.attributeValue("z"));
        Vec3 r = new Vec3(x, y, z);
        valueSetter.accept(result, r);
    }

    @Override
    public JsonNode toJson(T result) {
        // One shared transform is applied to each component on its own, so every axis gets the
        // same unit conversion and rounding.
        Vec3 vec = valueGetter.apply(result);
        return new ObjectNode(JsonNodeFactory.instance)
                .put("x", transform.applyAsDouble(vec.x()))
                .put("y", transform.applyAsDouble(vec.y()))
                .put("z", transform.applyAsDouble(vec.z()));
    }
}
