package no.torteno.tools.io;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A directory entry as listed, with whether it is a directory.
 */
public record FileInfo(Path file, boolean isDirectory) {

	/** @return the entry with whether it is a directory now */
	public static FileInfo of(Path file) {
		return new FileInfo(file, Files.isDirectory(file));
	}

	public String getFileName() {
		return file.getFileName().toString();
	}
}
