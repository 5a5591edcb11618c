/*
 * Holds all computed aspects for one school: one container of school-wide aspects, plus one
 * per-ping container for each ping, keyed by SonarFile. An instance is either computed from a
 * school, loaded from an XML element, or written back out with toXml. When computing, every
 * per-ping aspect runs first and the school-wide aspects run afterwards. The school-wide aspects
 * receive this object, so they can read the per-ping results; reversing the order would hand them
 * an empty map. The static per-mode instances carry school-wide aspects only, with an empty
 * per-ping map.
 */
package no.torteno.aspects;

import java.util.NavigableMap;
import java.util.TreeMap;

import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.data.FileSequence;
import no.torteno.profos.data.BeamMode;
import no.torteno.profos.data.PingNavigator;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarFile;
import no.torteno.profos.schools.model.School;
import no.torteno.mask.filter.MaskRegistry;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public final class Aspects {

    public static final String ASPECTS_ELEMENT = "aspects";
    private static final String PER_PING_ELEMENT = "perPing";
    // Shared instances without per-ping data, one per channel
    private static final Aspects omniAspects = new Aspects(AspectRegistry.forType(BeamMode.OMNI));
    private static final Aspects standardAspects = new Aspects(AspectRegistry.forType(BeamMode.VERTICAL));

    private final AllPingsAspects pingAspects;

    /**
     * The TreeMap keeps entries sorted by SonarFile, so iteration and XML output follow that
     * order. Putting a repeated key replaces the earlier container.
     */
    private final NavigableMap<SonarFile, PerPingAspects> perPingAspects = new TreeMap<>();

    /**
     * Creates fresh school-wide aspects from the registry and leaves the per-ping map empty. Both
     * public constructors start here.
     */
    private Aspects(AspectRegistry template) {
        this.pingAspects = new AllPingsAspects(template);
    }

    public Aspects(
            AspectRegistry template,
            School school,
            PingNavigator map,
            ProfosTransducerParameters model) {

        this(template);

        MaskRegistry masks = school.getMask();

        // One PerPingAspects is built and filled for each masked ping, so pings without a mask get
        // no entry.
        masks.getMasks().forEach(
                (pingId, mask) -> {
                    Ping ping = map.getPing(pingId);
                    PerPingAspects aspects = new PerPingAspects(template);
                    perPingAspects.put(pingId, aspects);
                    for (PerPingAspect a : aspects.getAspects()) {
                        // Each per-ping aspect gets only its own ping's mask, while the
                        // school-wide aspects below get the whole mask registry.
                        a.apply(school, mask, map, ping, model);
                    }
                });

        // This must run after the loop above, so that aspects such as the mean area can average
        // over the filled per-ping map.
        for (Aspect a : pingAspects.getAspects()) {
            a.apply(school, masks, map, this);
        }
    }

    /**
     * Restores aspects from saved XML instead of recomputing them. The navigator's bounding box
     * resolves each stored ping back to a SonarFile.
     */
    public Aspects(AspectRegistry template, PingNavigator map, Element element) {
        this(template);
        loadFromXml(element, template, map.getBoundingBox());
    }

    /**
     * Returns the same shared instance on every call for a mode.
     */
    public static Aspects forType(BeamMode channel) {
        return switch (channel) {
            case OMNI -> omniAspects;
            case VERTICAL -> standardAspects;
        };
    }

    public AllPingsAspects getPingAspects() {
        return pingAspects;
    }

    /**
     * Returns the live map, not a copy.
     */
    public NavigableMap<SonarFile, PerPingAspects> getPerPingAspects() {
        return perPingAspects;
    }

    /**
     * Writes an aspects element containing the school-wide container's XML, plus a perPing element
     * with one child per ping. Each child is tagged with its SonarFile through
     * FileSequence.writeAttribute.
     */
    public Element toXml() {
        Element e = DocumentHelper.createElement(ASPECTS_ELEMENT);
        e.add(pingAspects.toXml());

        // The perPing element is written even when the map is empty. loadFromXml reads it without
        // a null check, so it must be present.
        Element allPingAspectsElements = e.addElement(PER_PING_ELEMENT);
        perPingAspects.forEach(
                (pingId, aspect) -> {
                    Element perPingElement = aspect.toXml();
                    FileSequence.writeAttribute(pingId, perPingElement);
                    allPingAspectsElements.add(perPingElement);
                });

        return e;
    }

    private void loadFromXml(
            Element el,
            AspectRegistry template,
            FileSequence boundingBox) {

        // The school-wide block is optional and is looked up by the container's persistent name.
        // If it is absent, the aspects keep their freshly created state.
        Element all = el.element(pingAspects.getName().persistentName());
        if (all != null) {
            pingAspects.fromXml(all);
        }

        Element perPingAspectsElement = el.element(PER_PING_ELEMENT);
        // Precondition: the perPing element must exist, because it is dereferenced directly.
        for (Element perPingElement : perPingAspectsElement.elements()) {
            // Entries that the bounding box does not resolve come back as null and are skipped, so
            // they never enter the map.
            SonarFile pingId = boundingBox.findSegment(perPingElement);

            if (pingId == null) {
                continue;
            }

            // A fresh container is built from the registry for each stored entry, then filled from
            // that entry's XML.
            PerPingAspects aspects = new PerPingAspects(template);
            aspects.fromXml(perPingElement);
            perPingAspects.put(pingId, aspects);
        }
    }

    /**
     * Both the school-wide container and every per-ping container must be initialized. An empty
     * per-ping map adds no condition.
     */
    public boolean isInitialized() {
        if (!pingAspects.isInitialized()) {
            return false;
        }
        for (PerPingAspects a : perPingAspects.values()) {
            if (!a.isInitialized()) {
                return false;
            }
        }
        return true;
    }
}
