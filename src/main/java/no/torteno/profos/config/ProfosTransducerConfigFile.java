/*
 * Configuration file service for the PROFOS transducer settings, stored as XML and edited through
 * ProfosTransducerEditor.
 */
package no.torteno.profos.config;

import java.nio.file.Path;

import no.torteno.korona.config.ConfigFileSettings;
import no.torteno.tools.parameter.FileParameter;
import no.torteno.tools.parameter.Name;

/**
 * Transducer configuration file.
 */
public final class ProfosTransducerConfigFile extends ProfosConfigFileService {

    public static final Name NAME = new Name("ProfosTransducer", "PROFOS transducer");

    public ProfosTransducerConfigFile() {
        super(NAME);
    }

    @Override
    public String getInstallationSubDirName() {
        // Uses the persistent name of NAME, "ProfosTransducer", as the subdirectory.
        return getName().persistentName();
    }

    @Override
    public Path getInstallationLocation() {
        // Resolves to <config dir>/ProfosTransducer/ProfosTransducer.xml.
        return getInstallationConfigDir()
                .resolve(getInstallationSubDirName())
                .resolve("ProfosTransducer.xml");
    }

    @Override
    protected FileParameter.Editor createFileParameterEditor(ConfigFileSettings settings) {
        // Each call creates a fresh editor bound to this service and the given settings.
        return new ProfosTransducerEditor(this, settings);
    }

}
