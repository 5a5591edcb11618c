/*
 * Writes one value of an item to XML, reads it back into the item, and renders it as JSON.
 */
package no.torteno.prombe.lsss.engine.parameter.codec;

import com.fasterxml.jackson.databind.JsonNode;

import org.dom4j.Element;

public interface Codec<T> {

    void writeXml(Element xml, T item);

    void readXml(Element xml, T item);

    JsonNode toJson(T item);
}
