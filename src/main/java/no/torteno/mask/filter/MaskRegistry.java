/*
 * Holds one beam mask set per sonar file in a sorted concurrent map and offers copying, merging,
 * clean-up and XML round-tripping of them. Callers fetch or store sets by file, and can merge
 * another registry in. toElement writes one child per file, carrying the file reference plus beam
 * and sample counts, and loadFromElement reads that shape back by resolving each file through a
 * FileSequence.
 */
package no.torteno.mask.filter;

import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;

import no.torteno.profos.data.FileSequence;
import no.torteno.profos.data.SonarFile;
import no.torteno.sonar.data.mask.BeamMaskSet;
import no.torteno.tools.logging.Log;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

public final class MaskRegistry {
    public static final String ELEMENT_NAME = "mask";
    /**
     * The skip-list map orders keys by natural ordering, so SonarFile keys must be comparable to
     * each other.
     */
    private final NavigableMap<SonarFile, BeamMaskSet> masks = new ConcurrentSkipListMap<>();

    public MaskRegistry copy() {
        var copy = new MaskRegistry();
        // Each set is copied through BeamMaskSet.copy, so later edits to the copy's sets go
        // through different objects than this registry's.
        this.masks.forEach((ping, set) -> copy.masks.put(ping, set.copy()));
        return copy;
    }

    /**
     * Returns the live map, so changes made through it alter this registry.
     */
    public NavigableMap<SonarFile, BeamMaskSet> getMasks() {
        return masks;
    }

    public @Nullable BeamMaskSet getMask(SonarFile ping) {
        return masks.get(ping);
    }

    public void putMask(SonarFile ping, BeamMaskSet set) {
        masks.put(ping, set);
    }

    public void removeMask(SonarFile ping) {
        masks.remove(ping);
    }

    public boolean isEmpty() {
        // Empty sets are dropped first, so a registry holding only empty sets reports empty and
        // loses those entries.
        removeEmpty();
        return masks.isEmpty();
    }

    public void removeEmpty() {
        masks.values().removeIf(BeamMaskSet::isEmpty);
    }

    public void resetAll() {
        this.masks.values().forEach(BeamMaskSet::reset);
    }

    public void mergeFrom(MaskRegistry other) {
        other.masks.forEach(this::mergeMask);
    }

    public void mergeMask(SonarFile ping, BeamMaskSet set) {
        var existing = this.getMask(ping);
        if (existing == null) {
            // A missing entry gets a new set sized from the incoming set's beam and sample counts,
            // and the incoming set is merged into it rather than stored.
            existing = new BeamMaskSet(set.getBeamCount(), set.getSampleCount());
            putMask(ping, existing);
        }
        existing.merge(set);
    }


    public Element toElement() {
        var element = DocumentHelper.createElement(ELEMENT_NAME);
        // Iterates a TreeMap copy, so the children follow key order and come from a snapshot of
        // the concurrent map.
        new TreeMap<>(this.masks).forEach((ping, set) -> {
            var element2 = set.toXml();
            FileSequence.writeAttribute(ping, element2);
            element2.addAttribute("beams", Integer.toString(set.getBeamCount()));
            element2.addAttribute("samples", Integer.toString(set.getSampleCount()));
            element.add(element2);
        });
        return element;
    }


    @SuppressWarnings("unchecked")
    public void loadFromElement(Element element, FileSequence box) {
        // Existing masks are cleared before loading, so the result holds only what the element
        // describes.
        this.masks.clear();

        for (var element1 : (List<Element>) (List) element.elements()) {
            SonarFile ping = box.findSegment(element1);
            // Masks whose ping cannot be resolved are skipped
            if (ping == null) {
                Log.global.warning("Error loading school. Ping not available: " + FileSequence.readFileAttribute(element1));
                continue;
            }

            // Integer.parseInt throws NumberFormatException when the beams or samples attribute is
            // missing or not a number, which stops the load after the clear.
            int beams = Integer.parseInt(element1.attributeValue("beams"));
            int samples = Integer.parseInt(element1.attributeValue("samples"));
            var set = new BeamMaskSet(beams, samples);

            set.fromXml(element1);
            this.putMask(ping, set);
        }
    }
}
