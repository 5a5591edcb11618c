package no.torteno.tools.io;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import no.torteno.tools.concurrent.AsyncHandle;

/**
 * The entries of a directory read once, so that many existence checks need no further file system access.
 */
public final class DirectoryListing {

	private final Set<Path> entries;

	private DirectoryListing(Set<Path> entries) {
		this.entries = entries;
	}

	/** @return the listing of the directory, empty if it does not exist or cannot be read */
	public static DirectoryListing ofOrEmpty(Path dir, AsyncHandle handle) {
		Set<Path> entries = new HashSet<>();
		try {
			for (FileInfo f : FileUtils.listFilesWithAttributes(dir, handle))
				entries.add(f.file().toAbsolutePath().normalize());
		} catch (IOException e) {
			entries.clear();
		}
		return new DirectoryListing(entries);
	}

	/** @return whether the path was an entry of the directory */
	public boolean exists(Path path) {
		return entries.contains(path.toAbsolutePath().normalize());
	}
}
