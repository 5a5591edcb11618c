package no.torteno.prombe.lsss.engine.export.accessors;

import java.util.function.BiConsumer;
import java.util.function.Function;

import no.torteno.tools.plot.ExportTransform;

import org.dom4j.Element;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.DoubleNode;

/**
 * A floating point decimal value that needs to be rounded.
 *
 */
public final class DoubleCodec<T> implements Codec<T> {

    private final Function<T, Double> valueGetter;
    private final BiConsumer<T, Double> valueSetter;
    private final ExportTransform transform;

    /**
     * Creates a decimal value that needs rounding.
     *
     * @param valueGetter the method to get the value from the result
     * @param valueSetter the method to set the value back to the result
     * @param transform a rounding and possibly unit converter
     */
    public DoubleCodec(Function<T, Double> valueGetter,
            BiConsumer<T, Double> valueSetter, ExportTransform transform) {
        this.valueGetter = valueGetter;
        this.valueSetter = valueSetter;
        this.transform = transform;
    }

    /**
     * XML gets the raw value with no transform, so rounding and unit conversion affect JSON only.
     */
    @Override
    public void writeXml(Element paramElement, T result) {
        // A null from the getter fails on unboxing.
        double d = valueGetter.apply(result);
        paramElement.addText(Double.toString(d));
    }

    @Override
    public void readXml(Element paramElement, T result) {
        // Double.parseDouble accepts what Double.toString writes, so an XML write then read gives
        // back the same value.
        double d = Double.parseDouble(paramElement.getText());
        valueSetter.accept(result, d);
    }

    @Override
    public JsonNode toJson(T result) {
        double v = valueGetter.apply(result);
        return new DoubleNode(transform.applyAsDouble(v));
    }
}
