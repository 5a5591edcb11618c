/*
 * Holds the editable settings of one Promus transducer as three float parameters. Vertical offset
 * is in metres with default 0. Blind zone is in metres, must be at least 0 and defaults to 0.
 * Orientation is in degrees within 0 to 360 and defaults to 270. A private ChangeManager is
 * registered as listener on all three, so callers can observe edits through getChangeManager.
 * Values can be read from and written to XML through the inherited fromXml/toXml.
 */
package no.torteno.promus.config;

import java.util.Collection;
import java.util.List;

import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.Configurable;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.ParameterCollection;
import no.torteno.tools.parameter.ParameterContainer;
import no.torteno.tools.parameter.Unit;
import no.privenix.lsss.api.util.parameters.ValueConstraints;

import org.dom4j.Element;

public final class PromusTransducerConfig
	extends Configurable
	implements ParameterContainer {

	public static final String TYPE_NAME = "PromusTransducer";
	public static final Name name = new Name(TYPE_NAME, "PROMUS transducer");

	public final FloatParameter verticalOffset =
		new FloatParameter(
			new Name("VerticalOffset", "Vertical offset"),
			0f,
			Unit.METER
		);

	public final FloatParameter blindZone =
		new FloatParameter(
			new Name("BlindZone", "Blind zone"),
			0f,
			Unit.METER,
			ValueConstraints.gte(0f)
		);

	public final FloatParameter orientation =
		new FloatParameter(
			new Name("TransducerOrientation", "Transducer orientation"),
			270f,
			Unit.DEGREES,
			ValueConstraints.gteLte(0f, 360f),
			"Transducer orientation (degrees clockwise wrt. heading)"
		);

	private final ChangeManager changeManager = new ChangeManager();

	public PromusTransducerConfig() {
		super(name);
		// Attaches the change manager to the same three parameter objects that the public fields
		// hold; getParameters builds a new list but not new parameters.
		Listener.of(changeManager).addTo(getParameters());
	}

	public PromusTransducerConfig(Element element) {
		// this() runs first, so the defaults and the change listener are in place before fromXml
		// applies the element's values.
		this();
		fromXml(element);
	}

	@Override
	public List<? extends BaseParameter<?>> getParameters() {
		// Fixed order, which is also the order in which the editor dialog shows the parameters.
		return List.of(verticalOffset, blindZone, orientation);
	}

	@Override
	public Collection<? extends Configurable> getSubConfigurables() {
		// Exposes the parameters as one sub-configurable by wrapping this object in a new
		// ParameterCollection on each call.
		return List.of(new ParameterCollection(this));
	}

	public ChangeManager getChangeManager() {
		return changeManager;
	}

}
