/*
 * Maps ping ranges to their storage config in a copy-on-write range map. putRange, removeRange and
 * clear each notify listeners after the change. The store is saved as one "databaseStoring"
 * element holding a child per range. Loading adds the saved entries to the map without clearing it
 * first and sends no notification.
 */
package no.torteno.promus.lsss.engine.storage;


import no.torteno.korona.data.datamanager.PingContainer;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.region.RegionManager;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.range.CopyOnWriteRangeMap;
import no.torteno.tools.range.RangeMap;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Store ranges with different storage config.
 */
public final class PingRangeStore {

    /**
     * Expected element name.
     */
    private static final String ELEMENT_NAME = "databaseStoring";
    
    /**
     * Copy-on-write, so other code can stream or read this map while ranges are being changed.
     */
    private final RangeMap<PingIndex, DataConfig> ranges = new CopyOnWriteRangeMap<>();
    private final ChangeManager changes = new ChangeManager();

    public ChangeManager getChangeManager() {
        return changes;
    }
    
    public void putRange(PingRange range, DataConfig config) {
        ranges.put(range, config);
        changes.notifyListeners();
    }

    public void removeRange(PingRange range) {
        ranges.remove(range);
        changes.notifyListeners();
    }
    
    public void clear() {
        ranges.clear();
        changes.notifyListeners();
    }     

    public RangeMap<PingIndex, DataConfig> getRanges() {
        return ranges;
    }
    
    public Element toXml(PingRange range) {
        var element = DocumentHelper.createElement(ELEMENT_NAME);
        // Writes only the entries the map streams for the given range. Each entry's range is
        // rebuilt through PingRange.of before RegionManager converts it to an element.
        ranges.stream(range).forEach(e -> {
            Element entryElement = RegionManager.rangeToXml(PingRange.of(e.range().begin(), e.range().end()));
            e.value().writeXml(entryElement);            
            element.add(entryElement);
        });        
        return element;
    }
    
    public void loadXml(Element parent, PingContainer container) {
        Element element = parent.element(ELEMENT_NAME);
        // When the parent has no storing element, the map is left unchanged.
        if (element == null) {
            return;
        }
        for (var next : element.elements()) {
            PingRange range = RegionManager.xmlToRange(next, container);
            DataConfig config = DataConfig.readXml(next);
            // Entries that are already present stay, so loading twice can add the same ranges
            // again on top.
            ranges.put(range, config);
        }
    }

}
