/*
 * Keeps a sorted set of integer school ids and stores it as a "schools" root with one "school"
 * child per id, each carrying an "id" attribute. load replaces the set with the file's contents.
 * save writes the set back and logs write failures instead of throwing.
 */
package no.torteno.profos.schools.model;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.logging.Level;

import no.torteno.tools.logging.Log;
import no.torteno.tools.xml.XmlUtils;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Saves and loads a set of school ids as XML.
 */
final class SchoolIndex {
    private static final String SCHOOLS_TAG = "schools";
    private static final String SCHOOL_TAG = "school";
    private static final String ID_ATTRIBUTE = "id";
    private final NavigableSet<Integer> ids = new TreeSet<>();

    NavigableSet<Integer> getIds() {
        return ids;
    }

    void load(Path path) throws IOException {
        // The set is cleared first, so when no document is read it ends up empty rather than
        // holding the previous ids.
        ids.clear();
        Document document = XmlUtils.readDocumentIfExists(path);
        if (document == null) {
            return;
        }
        for (Element schoolElement : document.getRootElement().elements()) {
            // Every child of the root is treated as an id. A missing or non-numeric attribute
            // makes parseInt throw NumberFormatException.
            int matchingId = Integer.parseInt(schoolElement.attributeValue(ID_ATTRIBUTE));
            ids.add(matchingId);
        }
    }

    void save(Path path) {
        // Writing is skipped only when there is nothing to store and no file to overwrite. An
        // existing file is still rewritten when the set is empty, so old ids are removed.
        if (ids.isEmpty() && !Files.exists(path)) {
            return;
        }
        try {
            XmlUtils.writeDocument(toXml(), path);
        } catch (IOException ex) {
            Log.global.log(Level.WARNING, "Error writing school index file " + path, ex);
        }
    }

    Element toXml() {
        Element root = DocumentHelper.createElement(SCHOOLS_TAG);
        for (int id : ids) {
            root.addElement(SCHOOL_TAG)
                    .addAttribute(ID_ATTRIBUTE, Integer.toString(id));
        }
        return root;
    }
}
