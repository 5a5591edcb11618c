package no.torteno.tools.parameter;

import java.util.Collection;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * A named node of a settings tree: it holds sub-configurables (parameters are the leaves) and saves
 * them to XML and loads them back. Its XML element is named by its persistent name.
 */
public abstract class Configurable {

	private final Name name;

	protected Configurable(Name name) {
		this.name = name;
	}

	public Name getName() {
		return name;
	}

	public String getPersistentName() {
		return name.persistentName();
	}

	public String getDisplayName() {
		return name.displayName();
	}

	public Collection<? extends Configurable> getSubConfigurables() {
		return List.of();
	}

	/** Whether this item is saved with its parent. */
	public boolean isPersistable() {
		return true;
	}

	public Element toXml() {
		Element element = createElement();
		for (Configurable sub : getSubConfigurables()) {
			if (sub.isPersistable())
				element.add(sub.toXml());
		}
		return element;
	}

	/** Loads the sub-configurables from {@code element}, as written by {@link #toXml()}; missing ones keep their values. */
	public void fromXml(Element element) {
		for (Configurable sub : getSubConfigurables()) {
			if (!sub.isPersistable())
				continue;
			Element child = sub.findElement(element);
			if (child != null)
				sub.fromXml(child);
		}
	}

	/** Creates the empty element that {@link #toXml()} fills. */
	protected Element createElement() {
		return DocumentHelper.createElement(getPersistentName());
	}

	/** Finds the element of this item among the children of {@code parent}. */
	protected @Nullable Element findElement(Element parent) {
		return parent.element(getPersistentName());
	}
}
