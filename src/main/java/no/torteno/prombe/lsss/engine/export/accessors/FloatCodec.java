package no.torteno.prombe.lsss.engine.export.accessors;

import java.util.function.BiConsumer;
import java.util.function.Function;

import no.torteno.tools.plot.ExportTransform;

import org.dom4j.Element;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.DoubleNode;

/**
 * A single precision floating point value.
 *
 */
public final class FloatCodec<T> implements Codec<T> {

    private final Function<T, Float> valueGetter;
    private final BiConsumer<T, Float> valueSetter;
    private final ExportTransform transform;

    /**
     * Creates a value.
     *
     * @param valueGetter the method to get the value from the result
     * @param valueSetter the method to set the value back to the result
     * @param transform a transform for units and rounding to JSON output
     */
    public FloatCodec(Function<T, Float> valueGetter,
            BiConsumer<T, Float> valueSetter, ExportTransform transform) {
        this.valueGetter = valueGetter;
        this.valueSetter = valueSetter;
        this.transform = transform;
    }

    /**
     * XML keeps the raw float with no transform, and Float.parseFloat reads it back unchanged.
     */
    @Override
    public void writeXml(Element paramElement, T result) {
        // A null from the getter fails on unboxing.
        float d = valueGetter.apply(result);
        paramElement.addText(Float.toString(d));
    }

    @Override
    public void readXml(Element paramElement, T result) {
        float d = Float.parseFloat(paramElement.getText());
        valueSetter.accept(result, d);
    }

    @Override
    public JsonNode toJson(T result) {
        // The float is widened before the transform, so 0.1F becomes 0.10000000149011612 in JSON
        // unless the transform rounds it.
        float v = valueGetter.apply(result);
        return new DoubleNode(transform.applyAsDouble(v));
    }
}
