/*
 * Keeps one beam mask set per ping for a school, held in a concurrent sorted map keyed by ping
 * index. Masks can be loaded from and written to XML, where each ping is stored by its ntDate and
 * found again in the data file set on load. Callers get or create a ping's mask, then prune empty
 * masks, reset them, or merge another set of masks in.
 */
package no.torteno.prombe.lsss.engine.output;

import java.util.NavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.prombe.lsss.engine.grow.ChannelSample;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public final class PingMasks {

  /**
   * Sorted by PingIndex, so toXml writes masks in ping order. The concurrent map lets readers
   * iterate while masks are added.
   */
  private final NavigableMap<PingIndex, BeamMaskSet> masks = new ConcurrentSkipListMap<>();

  public PingMasks() {
  }

  @SuppressWarnings("unchecked")
  PingMasks(Element element, DataFileSet dataFileSet) {
    element.elements().forEach(e -> {
      // Each child element carries an ntDate. It is turned into a time value and matched to the
      // ping in the loaded data that contains it.
      PingIndex pingIndex = dataFileSet.getContainingPingIndex(
        PingMapping.ntDateToTimeValue(Long.parseLong(e.attributeValue("ntDate"))),
        PingMapping.TIME);
      if (pingIndex == null) { // Mask out of range
        return;
      }
      BeamMaskSet beamMaskSet = new BeamMaskSet(e);
      masks.put(pingIndex, beamMaskSet);
    });
  }

  Element toXml() {
    Element element = DocumentHelper.createElement("mask");
    masks.forEach((pingIndex, beamMaskSet) -> element.add(beamMaskSet.toXml().addAttribute("ntDate", Long.toString(pingIndex.getNTDate()))));
    return element;
  }

  public NavigableMap<PingIndex, BeamMaskSet> getMasks() {
    return masks;
  }

  public BeamMaskSet getOrCreateMask(Ping ping) {
    // Returns the existing set if there is one; a new set is built from the ping only when the
    // index has none.
    return masks.computeIfAbsent(ping.getPingIndex(), ignore -> new BeamMaskSet(ping));
  }

  public boolean hasMaskAt(PingIndex pingIndex, ChannelSample channelSample) {
    BeamMaskSet mask = masks.get(pingIndex);
    return mask != null && mask.containsSample(channelSample);
  }

  public void resetMasks() {
    masks.values().forEach(BeamMaskSet::applyFullBeams);
  }

  public void removeEmptyMasks() {
    masks.values().removeIf(BeamMaskSet::isEmpty);
  }

  public boolean isEmpty() {
    return masks.isEmpty();
  }

  public void mergeFrom(PingMasks thatMask) {
    // Goes through putMask entry by entry, so pings already present are merged and new ones are
    // added.
    thatMask.masks.forEach(this::putMask);
  }

  public void putMask(PingIndex index, BeamMaskSet mask) {
    BeamMaskSet beamMaskSet = masks.get(index);
    if (beamMaskSet == null) {
      // A new index stores a copy rather than the caller's instance; an existing entry is merged
      // into in place.
      masks.put(index, mask.copy());
    } else {
      beamMaskSet.mergeFrom(mask);
    }
  }

}
