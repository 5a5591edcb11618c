/*
 * Holds the miscellaneous PROMUS settings: the transducer's along-ship and athwart-ship offsets,
 * and its clockwise orientation relative to heading. Offsets default to zero and orientation to
 * 270 degrees.
 */
package no.torteno.promus.lsss.phantomconf;

import java.util.List;

import no.torteno.lsss.framework.config.ConfigurationUnit;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;

public final class MiscConf extends ConfigurationUnit {

    public final FloatParameter alongShipOffset = new FloatParameter(new Name("AlongShipOffset", "Along transducer offset rel to 38 kHz transducer"), 0.0f, Unit.METER);
    public final FloatParameter athwartShipOffset = new FloatParameter(new Name("AthwartShipOffset", "Athwart transducer offset rel to 38 kHz transducer"), 0.0f, Unit.METER);
    /**
     * Defaults to 270 degrees measured clockwise from heading.
     */
    public final FloatParameter transducerOrientation = new FloatParameter(new Name("TransducerOrientation", "Transducer orientation rel to heading (CW)"), 270f, Unit.DEGREES);
    /** What the 3D view of the pings takes from these settings: it is turned by the transducer orientation. */
    public final FloatParameter settings = transducerOrientation;

    public MiscConf(final PromusPlugin promusPlugin) {
        super(promusPlugin, new Name("MiscConfPromus", "PROMUS miscellaneous"), "Miscellaneous PROMUS settings");
    }

    @Override
    public List<? extends BaseParameter<?>> getParameters() {
        // settings is the same object as transducerOrientation, so it is not listed a second time.
        return List.of(alongShipOffset, athwartShipOffset, transducerOrientation);
    }

}
