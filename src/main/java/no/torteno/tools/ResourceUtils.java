package no.torteno.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads resources on the class path, named by their path such as "no/torteno/…/shader.frag".
 */
public final class ResourceUtils {

	private ResourceUtils() {
	}

	/** @throws IllegalArgumentException if there is no such resource */
	public static URL getUrl(String path) {
		URL url = ResourceUtils.class.getClassLoader().getResource(path);
		if (url == null)
			throw new IllegalArgumentException("Missing resource " + path);
		return url;
	}

	/** The resource's text in UTF-8. */
	public static String getString(String path) {
		try (InputStream in = getUrl(path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException ex) {
			throw new UncheckedIOException("Error reading resource " + path, ex);
		}
	}
}
