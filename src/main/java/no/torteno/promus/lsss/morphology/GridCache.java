/*
 * Stores a sphere sampler and two grid masks in one binary file and reads them back. save writes a
 * version string and then the three parts in a fixed order, and load reads them back in that same
 * order. A version mismatch or an I/O error makes load return null instead of throwing, so callers
 * treat both as a cache miss. The sampler is rebuilt with the TransducerPose passed to load,
 * because the pose is not part of the file.
 */
package no.torteno.promus.lsss.morphology;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;

import lombok.SneakyThrows;
import no.torteno.korona.util.masking.grid.GridMask;
import no.torteno.promus.display.TransducerPose;
import no.torteno.promus.lsss.grid.SphereSampler;
import no.torteno.tools.io.FileUtils;
import no.torteno.tools.logging.Log;

import org.jspecify.annotations.Nullable;

final class GridCache {
	/**
	 * Changing this string makes load reject every file that was written with an earlier value.
	 */
	private static final String formatVersion = "3";
	final SphereSampler samples;
	final GridMask primaryMask;
	final GridMask secondaryMask;

	GridCache(
			SphereSampler samples,
			GridMask primaryMask,
			GridMask secondaryMask) {
		this.samples = samples;
		this.primaryMask = primaryMask;
		this.secondaryMask = secondaryMask;
	}

	@SneakyThrows
	void save(Path path) {
		// Writing to a sibling ".tmp" file and then moving it over path means a partly written
		// file never sits at path itself.
		var tempPath = Path.of(path + ".tmp");
		FileUtils.createDirectories(path.getParent());
		try(var stream = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(tempPath)))) {
			stream.writeUTF(formatVersion);
			samples.write(stream);
			primaryMask.save(stream);
			secondaryMask.save(stream);
		}
		FileUtils.move(tempPath, path);
	}

	static @Nullable GridCache load(Path path, TransducerPose relativeCoordinates) {
		try(var stream = new DataInputStream(FileUtils.newBufferedInputStream(path))) {
			// Validate format
			String cacheVersion = stream.readUTF();
			// An unexpected version is not an error here. The caller just gets null and can
			// rebuild the cache.
			if(!formatVersion.equals(cacheVersion)) {
				return null;
			}
			var samples = new SphereSampler(stream, relativeCoordinates);
			var primaryMask = new GridMask(stream);
			var secondaryMask = new GridMask(stream);
			return new GridCache(samples, primaryMask, secondaryMask);
		} catch(IOException e) {
			// Warn about I/O errors, unless the file does not exist
			if(Files.exists(path)) {
				Log.global.log(Level.WARNING,"Error reading school cache file "+path, e);
			}
			return null;
		}
	}
}
