package no.torteno.tools.xml;

import org.dom4j.Element;

/**
 * Typed reading of XML attributes with defaults.
 */
public final class XmlParse {

	private XmlParse() {
	}

	/** @return the attribute as a short, or the default if it is missing */
	public static short shortAttribute(Element e, String name, short defaultValue) {
		String v = e.attributeValue(name);
		return v == null ? defaultValue : Short.parseShort(v.trim());
	}
}
