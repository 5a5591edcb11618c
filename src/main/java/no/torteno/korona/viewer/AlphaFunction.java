package no.torteno.korona.viewer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import no.torteno.tools.listening.ChangeManager;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * The opacity (0–1) of a display by data value (Sv in dB): linear between control points, level beyond
 * the first and the last. By default it rises from transparent at -80 dB to opaque at -30 dB.
 */
public final class AlphaFunction {
	private static final String ELEMENT = "alphaFunction";
	private static final String POINT = "point";

	private record Point(float value, float alpha) {
	}

	private static final List<Point> DEFAULT_POINTS = List.of(new Point(-80f, 0f), new Point(-30f, 1f));

	private final ChangeManager changeManager = new ChangeManager();
	private List<Point> points = DEFAULT_POINTS;

	public float getAlpha(float value) {
		Point first = points.getFirst();
		if (!(value > first.value())) {
			return first.alpha();
		}
		for (int i = 1; i < points.size(); i++) {
			Point a = points.get(i - 1);
			Point b = points.get(i);
			if (value <= b.value()) {
				return b.value() == a.value() ? b.alpha() : a.alpha() + (b.alpha() - a.alpha()) * (value - a.value()) / (b.value() - a.value());
			}
		}
		return points.getLast().alpha();
	}

	/** Tells when the control points are loaded or reset. */
	public ChangeManager getChangeManager() {
		return changeManager;
	}

	/** Puts back the default control points. */
	public void reset() {
		points = DEFAULT_POINTS;
		changeManager.notifyListeners();
	}

	public Element toXml() {
		Element element = DocumentHelper.createElement(ELEMENT);
		for (Point p : points) {
			element.addElement(POINT).addAttribute("value", Float.toString(p.value())).addAttribute("alpha", Float.toString(p.alpha()));
		}
		return element;
	}

	/** Loads the control points written by {@link #toXml()}; an element without points keeps the current ones. */
	public void fromXml(Element element) {
		List<Point> read = new ArrayList<>();
		for (Element p : element.elements(POINT)) {
			read.add(new Point(Float.parseFloat(p.attributeValue("value")), Float.parseFloat(p.attributeValue("alpha"))));
		}
		if (!read.isEmpty()) {
			read.sort(Comparator.comparing(Point::value));
			points = List.copyOf(read);
			changeManager.notifyListeners();
		}
	}
}
