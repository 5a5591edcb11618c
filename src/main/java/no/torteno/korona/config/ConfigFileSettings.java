package no.torteno.korona.config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import no.torteno.tools.parameter.FileParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.ParameterContainer;

import org.jspecify.annotations.Nullable;

/**
 * The file that each config file service uses: one file parameter per service, named by the service and
 * holding at first the service's installed example, if it exists. Saved with its parameters (in .cfs files).
 */
public final class ConfigFileSettings implements ParameterContainer {
	private final List<ConfigFileService> services;
	private final List<FileParameter> files = new ArrayList<>();

	public ConfigFileSettings(List<? extends ConfigFileService> services) {
		this.services = List.copyOf(services);
		for (ConfigFileService service : services) {
			Path example = service.getInstallationLocation();
			files.add(new FileParameter(service.getName(), Files.exists(example) ? example : null, FileParameter.Mode.FILE,
					"The " + service.getName().displayName() + " file"));
		}
	}

	@Override
	public List<FileParameter> getParameters() {
		return files;
	}

	/** The parameter of the file of a service; an IllegalArgumentException for an unknown service. */
	public FileParameter getFileParameter(Name serviceName) {
		return files.stream().filter(f -> f.getName().persistentName().equals(serviceName.persistentName())).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("No config file service " + serviceName.persistentName()));
	}

	/** The file of a service; null if the service is unknown or has no file. */
	public @Nullable Path getFile(Name serviceName) {
		for (FileParameter f : files) {
			if (f.getName().persistentName().equals(serviceName.persistentName())) {
				return f.getFile();
			}
		}
		return null;
	}

	/** The editor of the file of a service. */
	public FileParameter.Editor createEditor(Name serviceName) {
		for (ConfigFileService service : services) {
			if (service.getName().persistentName().equals(serviceName.persistentName())) {
				return service.createFileParameterEditor(this);
			}
		}
		throw new IllegalArgumentException("No config file service " + serviceName.persistentName());
	}
}
