package no.torteno.korona.region;

import no.torteno.korona.data.datamanager.PingContainer;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.tools.listening.ArgChangeManager;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/** The echogram regions of a survey: tells of the selections drawn in echograms, and saves ping ranges. */
public final class RegionManager {
	private static final String RANGE = "pingRange";

	private final ArgChangeManager<EchogramSelection> echogramSelectionChangeManager = new ArgChangeManager<>();

	/** Tells of each selection drawn in an echogram. */
	public ArgChangeManager<EchogramSelection> getEchogramSelectionChangeManager() {
		return echogramSelectionChangeManager;
	}

	/** A ping range as a "pingRange" element with the NT dates of its first and last pings. */
	public static Element rangeToXml(PingRange range) {
		return DocumentHelper.createElement(RANGE).addAttribute("begin", Long.toString(range.begin().getNTDate()))
				.addAttribute("end", Long.toString(range.end().getNTDate()));
	}

	/** The range of the container's pings closest in time to those of an element written by {@link #rangeToXml}. */
	public static PingRange xmlToRange(Element element, PingContainer container) {
		return PingRange.of(
				container.getClosestPingIndex(PingMapping.ntDateToTimeValue(Long.parseLong(element.attributeValue("begin"))), PingMapping.TIME),
				container.getClosestPingIndex(PingMapping.ntDateToTimeValue(Long.parseLong(element.attributeValue("end"))), PingMapping.TIME));
	}
}
