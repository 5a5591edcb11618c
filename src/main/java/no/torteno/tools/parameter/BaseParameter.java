package no.torteno.tools.parameter;

import java.util.function.Consumer;

import no.privenix.lsss.api.util.observing.ObservableValue;
import no.privenix.lsss.api.util.observing.Subscription;
import no.torteno.tools.listening.ArgChangeManager;
import no.torteno.tools.listening.ChangeManager;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * A parameter: a named value with a description, shown or hidden, enabled or not, that tells its
 * subscribers when its value changes. Its XML element is {@code <parameter name="…">}.
 */
public abstract class BaseParameter<T> extends Configurable implements ObservableValue<T> {

	private final @Nullable String description;
	private final ArgChangeManager<T> changes = new ArgChangeManager<>();
	private final ChangeManager stateChanges = new ChangeManager();
	private volatile boolean visible = true;
	private volatile boolean enabled = true;
	private volatile boolean persistable = true;

	protected BaseParameter(Name name, @Nullable String description) {
		super(name);
		this.description = description;
	}

	@Override
	public abstract T getValue();

	public @Nullable String getDescription() {
		return description;
	}

	@Override
	public Subscription subscribe(Consumer<? super T> consumer) {
		return changes.subscribe(consumer);
	}

	/** Subscribes {@code listener}, then calls it with the current value. */
	public void addListenerAndNotify(Consumer<? super T> listener) {
		subscribe(listener);
		listener.accept(getValue());
	}

	/** Tells the subscribers the current value. */
	protected void notifyChanged() {
		changes.notifyListeners(getValue());
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		stateChanges.notifyListeners();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		stateChanges.notifyListeners();
	}

	/** Tells when the parameter is shown or hidden, enabled or disabled, or its choices change (for editors). */
	public ChangeManager getStateChanges() {
		return stateChanges;
	}

	@Override
	public boolean isPersistable() {
		return persistable;
	}

	public void setPersistable(boolean persistable) {
		this.persistable = persistable;
	}

	@Override
	protected Element createElement() {
		return DocumentHelper.createElement("parameter").addAttribute("name", getPersistentName());
	}

	@Override
	protected @Nullable Element findElement(Element parent) {
		for (Element e : parent.elements("parameter")) {
			if (getPersistentName().equals(e.attributeValue("name")))
				return e;
		}
		return null;
	}

	@Override
	public String toString() {
		return getPersistentName() + "=" + getValue();
	}
}
