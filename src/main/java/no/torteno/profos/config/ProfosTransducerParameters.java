/*
 * Holds the PROFOS transducer settings as named float parameters with units, defaults and value
 * limits, read from and written to XML through the Configurable base. The constructor attaches a
 * listener tied to a private ChangeManager to the parameters, so callers can watch edits through
 * getChanges. getParameters defines both the exposed set and the watched set. A single
 * ParameterCollection over this object is the only sub-configurable.
 */
package no.torteno.profos.config;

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

/**
 * Parameters for a PROFOS transducer.
 */
public final class ProfosTransducerParameters extends Configurable implements ParameterContainer {

    public static final String TRANSDUCER_ID = "ProfosTransducer";
    public static final Name NAME = new Name(TRANSDUCER_ID, "PROFOS transducer");

    /**
     * The three offsets default to 0 m and have no constraint, so negative coordinates are
     * accepted.
     */
    public final FloatParameter alongOffset = new FloatParameter(
            new Name("AlongOffset", "Alongship coordinate"), 0, Unit.METER);
    public final FloatParameter athwartOffset = new FloatParameter(
            new Name("AthwartOffset", "Athwartship coordinate"), 0, Unit.METER);
    public final FloatParameter depthOffset = new FloatParameter(
            new Name("DepthOffset", "Depth coordinate"), 0, Unit.METER);
    public final FloatParameter blindZone = new FloatParameter(
            new Name("BlindZone", "Blind zone"), 45, Unit.METER, ValueConstraints.gte(0f));
    /**
     * Limited to 0–360 degrees with default 25, whereas verticalBlindSector below is limited to
     * 0–180 degrees.
     */
    public final FloatParameter blindSector = new FloatParameter(
            new Name("BlindSector", "Blind sector"),
            25, Unit.DEGREES, ValueConstraints.gteLte(0f, 360f));
    public final FloatParameter samplingRange = new FloatParameter(
            new Name("SamplingRange", "Sampling range"),
            300, Unit.METER, ValueConstraints.gte(0f));
    public final FloatParameter verticalBlindSector = new FloatParameter(
            new Name("VerticalBlindSector", "Vertical blind sector"),
            30, Unit.DEGREES, ValueConstraints.gteLte(0f, 180f));
    public final FloatParameter verticalMinDepth = new FloatParameter(
            new Name("VerticalMinDepth", "Vertical min depth"), 0, Unit.METER, ValueConstraints.gte(0f));
    /**
     * Each depth bound is constrained on its own to be non-negative; the default vertical range
     * runs from 0 to 1000 m.
     */
    public final FloatParameter verticalMaxDepth = new FloatParameter(
            new Name("VerticalMaxDepth", "Vertical max depth"), 1000, Unit.METER, ValueConstraints.gte(0f));
    /** The blind zone as the range threshold of the beam masks: the masks start beyond it. */
    public final FloatParameter threshold = blindZone;

    private final ChangeManager changeManager = new ChangeManager();

    public ProfosTransducerParameters() {
        super(NAME);
        // getParameters builds a new list on each call, but its elements are the same final
        // fields, so the listener reaches the instances exposed later. threshold needs no separate
        // listener because it is the blindZone object.
        Listener.of(changeManager).addTo(getParameters());
    }

    public ProfosTransducerParameters(Element root) {
        this();
        // Runs the no-argument constructor first, so XML values are read into parameters that
        // already carry the listener.
        fromXml(root);
    }

    @Override
    public List<? extends BaseParameter<?>> getParameters() {
        // Returns a new immutable list in this fixed order; threshold is absent because it aliases
        // blindZone.
        return List.of(
                alongOffset, athwartOffset, depthOffset,
                blindZone, blindSector, samplingRange,
                verticalBlindSector, verticalMinDepth, verticalMaxDepth);
    }

    @Override
    public Collection<? extends Configurable> getSubConfigurables() {
        return List.of(new ParameterCollection(this));
    }

    public ChangeManager getChanges() {
        return changeManager;
    }

}
