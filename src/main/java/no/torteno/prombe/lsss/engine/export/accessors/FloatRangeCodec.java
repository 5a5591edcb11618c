package no.torteno.prombe.lsss.engine.export.accessors;

import java.util.function.BiConsumer;
import java.util.function.Function;

import no.torteno.tools.plot.ExportTransform;
import no.torteno.tools.range.FloatRange;

import org.dom4j.Element;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.JsonNodeFactory;
import tools.jackson.databind.node.ObjectNode;

/**
 * Represents range values extending from a minimum to a maximum.
 *
 */
public final class FloatRangeCodec<T> implements Codec<T> {

    private final Function<T, FloatRange> valueGetter;
    private final BiConsumer<T, FloatRange> valueSetter;
    private final ExportTransform transform;

    /**
     * Creates range values.
     *
     * @param valueGetter the method to get the value from the result
     * @param valueSetter the method to set the value back to the result
     * @param transform unit conversion and rounding to JSON output
     */
    public FloatRangeCodec(Function<T, FloatRange> valueGetter,
            BiConsumer<T, FloatRange> valueSetter, ExportTransform transform) {
        this.valueGetter = valueGetter;
        this.valueSetter = valueSetter;
        this.transform = transform;
    }

    /**
     * Both ends are written as untransformed "min" and "max" attributes, so XML round-trips
     * exactly.
     */
    @Override
    public void writeXml(Element paramElement, T result) {
        FloatRange range = valueGetter.apply(result);
        paramElement.addAttribute("min", Float.toString(range.min()))
                .addAttribute("max", Float.toString(range.max()));
    }

    @Override
    public void readXml(Element paramElement, T result) {
        // A missing attribute gives null, and Float.parseFloat then throws, so both attributes
        // must be present.
        FloatRange range = FloatRange.of(Float.parseFloat(paramElement.attributeValue("min")),
                Float.parseFloat(paramElement.attributeValue("max")));
        valueSetter.accept(result, range);
    }

    @Override
    public JsonNode toJson(T result) {
        // The same transform is applied to each end on its own. For example, a range of 1 to 2
        // with a doubling transform is written as 2 and 4.
        FloatRange range = valueGetter.apply(result);
        return new ObjectNode(JsonNodeFactory.instance)
                .put("min", transform.applyAsDouble(range.min()))
                .put("max", transform.applyAsDouble(range.max()));
    }
}
