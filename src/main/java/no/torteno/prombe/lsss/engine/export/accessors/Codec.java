package no.torteno.prombe.lsss.engine.export.accessors;

import org.dom4j.Element;

import tools.jackson.databind.JsonNode;

/**
 * Handles writing values to XML and JSON files, as per output formatting
 * requirements.
 *
 */
public interface Codec<T> {

    /**
     * Serializes a value to an XML element.
     *
     * @param paramElement the current parameter
     * @param result the result to write to the parameter in
     */
    void writeXml(Element paramElement, T result);

    /**
     * Deserializes the XML element into the result.
     *
     * @param paramElement the current parameter
     * @param result the result to write to the parameter in
     */
    void readXml(Element paramElement, T result);

    /**
     * Create a JSON object field.
     *
     * @param result the result to write to JSON
     * @return a valid JSON entry, either a value or an object/array
     */
    JsonNode toJson(T result);
}
