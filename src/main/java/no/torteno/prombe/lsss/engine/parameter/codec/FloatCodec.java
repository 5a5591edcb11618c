/*
 * Moves one float property of an item through getter and setter functions. XML stores the
 * untransformed float as element text, and JSON stores the transformed value as a double.
 */
package no.torteno.prombe.lsss.engine.parameter.codec;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.DoubleNode;

import java.util.function.BiConsumer;
import java.util.function.Function;

import no.torteno.tools.plot.ExportTransform;

import org.dom4j.Element;

public final class FloatCodec<T> implements Codec<T>
{

    private final Function<T, Float> getter;
    private final BiConsumer<T, Float> setter;
    private final ExportTransform transform;

    public FloatCodec(Function<T, Float> getter, BiConsumer<T, Float> setter, ExportTransform transform)
    {
        this.getter = getter;
        this.setter = setter;
        this.transform = transform;
    }

    @Override
    public void writeXml(Element xml, T item)
    {
        xml.addText(Float.toString(getter.apply(item)));
    }

    @Override
    public void readXml(Element xml, T item)
    {
        // Non-numeric text throws NumberFormatException before the setter runs.
        final float value = Float.parseFloat(xml.getText());
        setter.accept(item, value);
    }

    @Override
    public JsonNode toJson(T item) {
        // The float widens to double before the transform, so 0.1f enters it as
        // 0.10000000149011612.
        float value = getter.apply(item);
        return new DoubleNode(
            transform.applyAsDouble(value)
        );
    }
}
