/*
 * Moves a FloatRange property of an item through getter and setter functions. In XML the range is
 * stored as min and max attributes holding the untransformed bounds. In JSON it becomes an object
 * whose min and max have each passed through the export transform.
 */
package no.torteno.prombe.lsss.engine.parameter.codec;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.function.BiConsumer;
import java.util.function.Function;

import no.torteno.tools.plot.ExportTransform;
import no.torteno.tools.range.FloatRange;

import org.dom4j.Element;

public final class FloatRangeCodec<T> implements Codec<T>
{

    private final Function<T, FloatRange> getter;
    private final BiConsumer<T, FloatRange> setter;
    private final ExportTransform transform;

    public FloatRangeCodec(Function<T, FloatRange> getter, BiConsumer<T, FloatRange> setter, ExportTransform transform)
    {
        this.getter = getter;
        this.setter = setter;
        this.transform = transform;
    }

    @Override
    public void writeXml(Element xml, T item)
    {
        final FloatRange range = getter.apply(item);
        // Only attributes are added, with no element text, for example min="1.5" max="3.0".
        xml
                .addAttribute("min", Float.toString(range.min()))
                .addAttribute("max", Float.toString(range.max()));
    }

    @Override
    public void readXml(Element xml, T item)
    {
        // Both attributes must be present. A missing one passes null to parseFloat, which throws
        // NullPointerException before the setter is reached.
        final FloatRange range = FloatRange.of(
                Float.parseFloat(xml.attributeValue("min")),
                Float.parseFloat(xml.attributeValue("max"))
        );
        setter.accept(item, range);
    }

    @Override
    public JsonNode toJson(T item) {

        final FloatRange range = getter.apply(item);

        // Each bound is transformed separately, so a transform that reverses order can put the
        // larger number under min.
        return new ObjectNode(JsonNodeFactory.instance)
                .put("min", transform.applyAsDouble(range.min()))
                .put("max", transform.applyAsDouble(range.max()));
    }
}
