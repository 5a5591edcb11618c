package no.torteno.promus.lsss.engine.options;

import java.util.Map;
import java.util.TreeMap;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.tools.range.FloatRange;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * The per-ping depth limits of school growing that the work files hold, by NT date: school growing uses them where
 * the grow parameters do not fix the depth range; a ping without limits has the whole water column.
 */
public final class EngineOptions {

	private static final String ELEMENT = "depthLimits";

	/** The limits by the NT date that they start at, each with the NT date it ends before. */
	private final TreeMap<Long, Limit> limits = new TreeMap<>();

	/**
	 * end is exclusive: the limit covers NT dates from its begin key up to, but not including,
	 * end.
	 */
	private record Limit(long end, FloatRange depths) {
	}

	/** The depth range that growing keeps to at the ping. */
	public synchronized FloatRange getDepthRange(PingIndex pingIndex) {
		long ntDate = pingIndex.getNTDate();
		// Only the limit with the latest begin at or before the date is checked. With a limit from
		// 100 to 200, date 150 gets its depths, while 200 and 50 get FloatRange.ALL. An earlier,
		// longer limit hidden behind a later one is not used.
		Map.Entry<Long, Limit> entry = limits.floorEntry(ntDate);
		return entry != null && ntDate < entry.getValue().end() ? entry.getValue().depths() : FloatRange.ALL;
	}

	/** The limits that start within the pings, as the work file of those pings writes them. */
	public synchronized Element toXml(PingRange range) {
		Element element = DocumentHelper.createElement(ELEMENT);
		limits.forEach((begin, limit) -> {
			// Only limits whose begin lies in the range are written. A limit that starts earlier
			// and reaches into the range is not.
			if (range.containsNTDate(begin)) {
				element.addElement("limit").addAttribute("begin", Long.toString(begin))
						.addAttribute("end", Long.toString(limit.end()))
						.addAttribute("min", Float.toString(limit.depths().min()))
						.addAttribute("max", Float.toString(limit.depths().max()));
			}
		});
		return element;
	}

	/** Adds the limits of a work file element. */
	public synchronized void fromXml(Element workFile) {
		Element element = workFile.element(ELEMENT);
		if (element == null) {
			return;
		}
		// A limit with an already known begin replaces the old one. Limits absent from the file
		// are kept. A missing or malformed attribute throws.
		for (Element limit : element.elements("limit")) {
			limits.put(Long.parseLong(limit.attributeValue("begin")), new Limit(Long.parseLong(limit.attributeValue("end")),
					FloatRange.of(Float.parseFloat(limit.attributeValue("min")), Float.parseFloat(limit.attributeValue("max")))));
		}
	}
}
