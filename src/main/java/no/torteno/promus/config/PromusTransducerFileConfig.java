/*
 * Configuration-file service for the Promus transducer XML file. It locates the file under a
 * subdirectory named after the service and opens it with a TransducerConfigEditor.
 */
package no.torteno.promus.config;

import java.nio.file.Path;

import no.torteno.korona.config.ConfigFileSettings;
import no.torteno.tools.parameter.FileParameter;
import no.torteno.tools.parameter.Name;

public final class PromusTransducerFileConfig extends PromusConfigService {

	public final static Name name = new Name(PromusTransducerConfig.TYPE_NAME, "PROMUS transducer");

	public PromusTransducerFileConfig() {
		super(name);
	}

	@Override
	public String getInstallationSubDirName() {
		// Subdirectory name is the persistent part of this service's Name.
		return getName().persistentName();
	}

	@Override
	public Path getInstallationLocation() {
		// File name is TYPE_NAME plus ".xml", i.e. PromusTransducer.xml, inside the subdirectory
		// above.
		return getInstallationConfigDir().resolve(getInstallationSubDirName()).resolve(PromusTransducerConfig.TYPE_NAME + ".xml");
	}

	@Override
	protected FileParameter.Editor createFileParameterEditor(ConfigFileSettings settings) {
		return new TransducerConfigEditor(this, settings);
	}
}
