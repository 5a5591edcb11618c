/*
 * Configuration file service for the transducer settings, whose XML file is edited through
 * TransducerEditor.
 */
package no.torteno.prombe.config;

import java.nio.file.Path;

import no.torteno.korona.config.ConfigFileSettings;
import no.torteno.tools.parameter.FileParameter;
import no.torteno.tools.parameter.Name;

public final class TransducerConfigService extends PrombeConfigService {
        public static final Name NAME = new Name(TransducerSettings.TRANSDUCER_NAME, "PROMBE transducer");

        public TransducerConfigService() {
                super(NAME);
        }

        @Override
        public String getInstallationSubDirName() {
                // The persistent name of NAME is TransducerSettings.TRANSDUCER_NAME, so the file
                // resolves to the config dir, then PrombeTransducer, then PrombeTransducer.xml.
                return getName().persistentName();
        }

        @Override
        public Path getInstallationLocation() {
                return getInstallationConfigDir().resolve(getInstallationSubDirName()).resolve(TransducerSettings.TRANSDUCER_NAME + ".xml");
        }

        @Override
        protected FileParameter.Editor createFileParameterEditor(ConfigFileSettings settings) {
                return new TransducerEditor(this, settings);
        }
}
