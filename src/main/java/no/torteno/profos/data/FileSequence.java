package no.torteno.profos.data;

import java.io.File;
import java.util.List;

import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

public final class FileSequence {

    /**
     * Name of the XML attribute referencing a file.
     */
    private static final String ATTRIBUTE_FILE = "file";

    /**
     * The list itself is an immutable copy. Reindexing changes only the files' sort keys, not the
     * order.
     */
    private final List<SonarFile> segments;

    public FileSequence() {
        segments = List.of();
    }

    public FileSequence(List<SonarFile> segments) {
        this.segments = List.copyOf(segments);
    }

    @Override
    public String toString() {
        // Shows only the first and last file, not the count.
        return segments.isEmpty() ? "<empty>"
                : "[" + segments.getFirst().getQualifiedName()
                + ", " + segments.getLast().getQualifiedName() + "]";
    }

    /**
     * Assigns sort keys based on the current order of the {@link #segments}
     * list, starting at zero.
     *
     */
    public void reindex() {
        reindexFrom(0);
    }

    /**
     * Example: offset 10 on three files gives keys 10, 11, 12.
     */
    public void reindexFrom(int offset) {
        for (int i = 0; i < segments.size(); i++) {
            segments.get(i).setSortKey(offset + i);
        }
    }

    public int indexOf(SonarFile file) {
        // Assumes numbers run contiguously from the first file, as reindex leaves them. Example:
        // first number 10 and file 13 give 3. Throws on an empty sequence; a file from elsewhere
        // can give an index out of range.
        return file.getNumber() - segments.getFirst().getNumber();
    }

    public List<SonarFile> getPings() {
        return segments;
    }

    /**
     * Returns the nearest adjacent item in the given direction, possibly of
     * another type.
     *
     * @param file origin file
     * @param direction direction to look in
     * @return first neighbor or null
     */
    public @Nullable SonarFile getNeighbor(SonarFile file, Direction direction) {
        int i = indexOf(file) + direction.getValue();
        // Stepping past either end gives null.
        if (i >= 0 && i < segments.size()) {
            return segments.get(i);
        }
        return null;
    }

    /**
     * Generates the {@code file} attribute, referencing a {@link #segments}
     * element.
     *
     * @param file segment file
     * @param el element to tag
     */
    public static void writeAttribute(SonarFile file, Element el) {
        el.addAttribute(ATTRIBUTE_FILE, file.getQualifiedName());
    }

    /**
     * Locates the {@link #segments} element described by the given XML element.
     *
     * @param el XML element
     * @return container or null (not found)
     */
    public @Nullable SonarFile findSegment(Element el) {
        // The attribute has the form folder/label. The limit of 2 keeps any further '/' in the
        // label. Without a '/', reading nameParts[1] throws.
        String[] nameParts = readFileAttribute(el).split("/", 2);
        // The leading separator makes the folder match a whole path component: "bc" does not match
        // a path ending in "abc".
        String folderName = File.separator + nameParts[0];
        String segmentLabel = nameParts[1];
        // Linear scan; the first match wins.
        for (SonarFile file : segments) {
            if (file.getPath().toString().endsWith(folderName)
                    && file.getLabel().equals(segmentLabel)) {
                return file;
            }
        }
        return null;
    }

    /**
     * Returns the {@code file} attribute value of the given element.
     *
     * @param el XML element
     * @return attribute value
     */
    public static String readFileAttribute(Element el) {
        return el.attributeValue(ATTRIBUTE_FILE);
    }

    /**
     * Returns the first part of the {@code file} attribute value of the given
     * element.
     *
     * @param el XML element
     * @return segment name
     */
    public static String readSegmentName(Element el) {
        // Without a limit, only the text before the first '/' is returned.
        return readFileAttribute(el).split("/")[0];
    }

}
