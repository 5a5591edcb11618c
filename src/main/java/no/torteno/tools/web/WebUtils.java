package no.torteno.tools.web;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/**
 * HTTP calls to web services.
 */
public final class WebUtils {

	private WebUtils() {
	}

	/**
	 * Posts {@code data} to {@code uri}.
	 *
	 * @throws IOException if the request fails or the answer is not a success
	 */
	public static void post(URI uri, byte[] data) throws IOException {
		var request = HttpRequest.newBuilder(uri).timeout(Duration.ofMinutes(1))
				.POST(HttpRequest.BodyPublishers.ofByteArray(data)).build();
		HttpResponse<Void> response;
		try (var client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(20)).build()) {
			response = client.send(request, HttpResponse.BodyHandlers.discarding());
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			throw new IOException("Interrupted", ex);
		}
		if (response.statusCode() / 100 != 2)
			throw new IOException("HTTP status " + response.statusCode() + " from " + uri);
	}
}
