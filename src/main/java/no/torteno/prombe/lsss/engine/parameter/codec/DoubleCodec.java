/*
 * Moves one double property of an item through getter and setter functions. XML holds the
 * untransformed value as element text, while JSON holds the value after the export transform.
 */
package no.torteno.prombe.lsss.engine.parameter.codec;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.DoubleNode;

import java.util.function.BiConsumer;
import java.util.function.Function;

import no.torteno.tools.plot.ExportTransform;

import org.dom4j.Element;

public final class DoubleCodec<T> implements Codec<T>
{

    private final Function<T, Double> getter;
    private final BiConsumer<T, Double> setter;
    private final ExportTransform transform;

    public DoubleCodec(Function<T, Double> getter, BiConsumer<T, Double> setter, ExportTransform transform)
    {
        this.getter = getter;
        this.setter = setter;
        this.transform = transform;
    }

    @Override
    public void writeXml(Element xml, T item)
    {
        // The raw value is written with Double.toString, so parseDouble in readXml recovers the
        // same double.
        xml.addText(Double.toString(getter.apply(item)));
    }

    @Override
    public void readXml(Element xml, T item)
    {
        // Text that is not a number makes parseDouble throw NumberFormatException, and the setter
        // is then not called.
        final double value = Double.parseDouble(xml.getText());
        setter.accept(item, value);
    }

    @Override
    public JsonNode toJson(T item) {
        // The transform applies only to JSON, so exported numbers can differ from what round-trips
        // through XML.
        double value = getter.apply(item);
        
        return new DoubleNode(
                transform.applyAsDouble(value)
        );
    }

}
