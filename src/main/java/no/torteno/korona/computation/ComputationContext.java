package no.torteno.korona.computation;

import java.nio.file.Path;

import no.torteno.korona.data.ping.PingReader;
import no.torteno.korona.viewer.KoronaPlaybox;
import no.torteno.tools.concurrent.AsyncHandle;

import org.jspecify.annotations.Nullable;

/**
 * What the computations of a module setup share while they process one input: the modules, the reader of
 * the input file, the output folder, the handle that cancels the run, and the playbox that shows it, if any.
 */
public final class ComputationContext {
	private final ModuleContainer moduleContainer;
	private final PingReader pingReader;
	private final AsyncHandle asyncHandle;
	private final @Nullable Path koronaDirectory;
	private final @Nullable KoronaPlaybox playbox;

	public ComputationContext(ModuleContainer moduleContainer, PingReader pingReader, AsyncHandle asyncHandle,
			@Nullable Path koronaDirectory, @Nullable KoronaPlaybox playbox) {
		this.moduleContainer = moduleContainer;
		this.pingReader = pingReader;
		this.asyncHandle = asyncHandle;
		this.koronaDirectory = koronaDirectory;
		this.playbox = playbox;
	}

	public ModuleContainer getModuleContainer() {
		return moduleContainer;
	}

	/** The reader of the input file. */
	public PingReader getPingReader() {
		return pingReader;
	}

	public AsyncHandle getAsyncHandle() {
		return asyncHandle;
	}

	/** The folder that the processed data goes to, where modules keep their own files; null if none. */
	public @Nullable Path getAssociatedKoronaDirectory() {
		return koronaDirectory;
	}

	/** The playbox that shows the processing; null when processing without display. */
	public @Nullable KoronaPlaybox getPlaybox() {
		return playbox;
	}
}
