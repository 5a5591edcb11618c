/*
 * Holds the transducer parameters, of which the blind zone is the only one, as a named
 * Configurable that reads from and writes to XML. A ChangeManager is attached to each parameter so
 * listeners can react to edits. The transducer service and editor use TRANSDUCER_NAME and this
 * class to locate and fill the file.
 */
package no.torteno.prombe.config;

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

public final class TransducerSettings extends Configurable implements ParameterContainer {
        public static final String TRANSDUCER_NAME = "PrombeTransducer";
        public static final Name NAME = new Name(TRANSDUCER_NAME, "PROMBE transducer");

        /**
         * Distance in metres, default 1.0, limited to zero or more.
         */
        public final FloatParameter blindZone = new FloatParameter(new Name("BlindZone", "Blind zone"), 1.0f, Unit.METER,
                ValueConstraints.gte(0f));

        private final ChangeManager changeManager = new ChangeManager();

        public TransducerSettings() {
                super(NAME);
                // Attaches the change manager to whatever getParameters returns, so a parameter
                // added there is tracked as well.
                Listener.of(changeManager).addTo(getParameters());
        }

        /**
         * Defaults are set first through this(), then overwritten from the element.
         */
        public TransducerSettings(Element element) {
                this();
                fromXml(element);
        }

        @Override
        public List<? extends BaseParameter<?>> getParameters() {
                return List.of(blindZone);
        }

        @Override
        public Collection<? extends Configurable> getSubConfigurables() {
                // Exposes the parameters as a single collection sub-configurable, built anew on
                // each call.
                return List.of(new ParameterCollection(this));
        }

        public ChangeManager getChangeManager() {
                return changeManager;
        }
}
