package no.torteno.tools.io;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import no.torteno.tools.concurrent.AsyncHandle;

/**
 * File helpers over java.nio. Those that callers use where a failure is fatal throw {@link UncheckedIOException}.
 */
public final class FileUtils {

	private FileUtils() {
	}

	/** @return the path with the suffix appended to its file name */
	public static Path addSuffix(Path path, String suffix) {
		return path.resolveSibling(path.getFileName() + suffix);
	}

	/** @return the file name without its extension */
	public static String baseName(Path path) {
		String name = path.getFileName().toString();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public static List<File> toFiles(List<Path> paths) {
		return paths.stream().map(Path::toFile).toList();
	}

	public static List<Path> toPaths(List<File> files) {
		return files.stream().map(File::toPath).toList();
	}

	public static void createDirectories(Path dir) {
		try {
			Files.createDirectories(dir);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Deletes the directory if it exists and holds nothing. */
	public static void deleteDirectoryIfEmpty(Path dir) {
		try {
			Files.deleteIfExists(dir);
		} catch (DirectoryNotEmptyException e) {
			// Keep it
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** @return the entries of the directory, sorted by name; none if it does not exist */
	public static List<Path> listFiles(Path dir) {
		try {
			return Files.isDirectory(dir) ? sortedEntries(dir) : List.of();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static List<Path> sortedEntries(Path dir) throws IOException {
		try (Stream<Path> s = Files.list(dir)) {
			return s.sorted().toList();
		}
	}

	/** @return the entries of the directory, sorted by name, with whether each is a directory */
	public static List<FileInfo> listFilesWithAttributes(Path dir, AsyncHandle handle) throws IOException {
		List<FileInfo> result = new ArrayList<>();
		for (Path p : sortedEntries(dir)) {
			if (handle.isCancelled())
				break;
			result.add(FileInfo.of(p));
		}
		return result;
	}

	/** Moves the file, replacing any file at the target. */
	public static void move(Path from, Path to) throws IOException {
		Files.move(from, to, StandardCopyOption.REPLACE_EXISTING);
	}

	public static InputStream newBufferedInputStream(Path file) throws IOException {
		return new BufferedInputStream(Files.newInputStream(file));
	}

	public static PrintWriter newPrintWriter(Path file, Charset charset) {
		try {
			return new PrintWriter(new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(file), charset)));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** @return the whole content of the file */
	public static ByteBuffer toByteBuffer(Path file, ByteOrder order) {
		try {
			return ByteBuffer.wrap(Files.readAllBytes(file)).order(order);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
