/*
 * Holds one school-wide PingGroup and a map of PingTimeGroups keyed by ping NT date, and converts
 * both to and from a schoolParameters XML element. The XML constructor first builds default groups
 * from the aspects, then overlays the stored values. Per-ping groups are created only for stored
 * entries that carry an ntDate attribute. isComplete requires every member of the school-wide
 * group and of each per-ping group to be initialized.
 */
package no.torteno.promus.lsss.growth;

import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import no.torteno.promus.lsss.criteria.GrowParameters;
import no.torteno.promus.lsss.school.aspects.PingProcessor;
import no.torteno.promus.lsss.school.aspects.SchoolAspects;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Represents the persisted per-school parameters, including mask criteria and
 * per-ping data.
 *
 * @see School
 */
public final class SchoolParameters {

    private static final String SCHOOL_PARAMETERS_TAG = "schoolParameters";

    private static final String PER_PING_TAG = "perPing";
    private static final String NT_DATE_ATTR = "ntDate";

    /**
     * The TreeMap keeps per-ping groups in ascending ntDate order, so toXml2 writes them in that
     * order.
     */
    private final NavigableMap<Long, PingTimeGroup> perPingMap = new TreeMap<>();
    private final PingGroup pingGroup;

    SchoolParameters(Element xml, SchoolAspects brains, GrowParameters settings) {
        this(brains, settings.extendedParameterSet.getBooleanValue());

        // The school-wide group's element is found by its persistent name; if it is missing, the
        // defaults stay.
        Element xPingGroup = xml.element(pingGroup.getName().persistentName());
        if (xPingGroup != null) {
            pingGroup.fromXml(xPingGroup);
        }

        Element xPerPings = xml.element(PER_PING_TAG);
        if (xPerPings == null) {
            return;
        }
        for (Element xPing : xPerPings.elements()) {
            String atr = xPing.attributeValue(NT_DATE_ATTR);
            // Entries without ntDate are skipped silently, while a non-numeric value makes
            // Long.parseLong throw NumberFormatException.
            if (atr == null) {
                continue;
            }
            long ntDate = Long.parseLong(atr);
            final PingTimeGroup newElem = new PingTimeGroup(brains, ntDate, settings.extendedParameterSet.getBooleanValue());
            newElem.fromXml(xPing);

            // If two entries share an ntDate, the later one replaces the earlier.
            perPingMap.put(ntDate, newElem);
        }
    }

    SchoolParameters(SchoolAspects brains, boolean forcedAll) {
        pingGroup = new PingGroup(brains, forcedAll);
    }

    Element toXml2() {
        Element xml = DocumentHelper.createElement(SCHOOL_PARAMETERS_TAG);

        xml.add(pingGroup.toXml());

        Element perPingXml = DocumentHelper.createElement(PER_PING_TAG);
        xml.add(perPingXml);
        for (Map.Entry<Long, PingTimeGroup> e : perPingMap.entrySet()) {
            // The ntDate attribute is written onto each group's element so that the XML
            // constructor can key it again when reading.
            perPingXml.add(e.getValue().toXml().addAttribute(NT_DATE_ATTR, Long.toString(e.getKey())));
        }

        return xml;
    }

    /**
     * Returns the live map, so changes made through it change this object.
     */
    NavigableMap<Long, PingTimeGroup> getPerPingMap() {
        return perPingMap;
    }

    PingGroup getPingGroup() {
        return pingGroup;
    }

    /**
     * Drops all per-ping groups and rebuilds the school-wide processors, so state in the old ones
     * is lost.
     */
    void reset(SchoolAspects brains, boolean forcedAll) {
        perPingMap.clear();
        pingGroup.reset(brains, forcedAll);
    }

    /**
     * Calls onReset on per-ping processors only; the school-wide group is left untouched.
     */
    void finishAll() {

        for (PingTimeGroup group : perPingMap.values()) {
            for (PingProcessor ping : group.getMembers()) {
                ping.onReset();
            }
        }
    }

    public boolean isComplete() {
        if (!pingGroup.allChecked()) {
            return false;
        }
        for (PingTimeGroup group : perPingMap.values()) {
            if (!group.allChecked()) {
                return false;
            }

        }
        return true;
    }

}
