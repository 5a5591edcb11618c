package no.privenix.privenix;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import no.torteno.tools.adm.ApplicationInfo;
import no.torteno.tools.misc.JsonUtils;

import no.privenix.privenix.server.ServerApplicationInfo;

import org.jspecify.annotations.Nullable;

/**
 * Asks the vendor service for the latest release of an application.
 */
final class UpdateChecker {
	private UpdateChecker() {}

	/**
	 * @return the latest release's version and download page, or {@code null} if the service knows no release.
	 */
	static @Nullable ServerApplicationInfo fetchUpdateInfo(ApplicationInfo app) throws IOException {
		// The short name is encoded so that it fits in the path.
		var uri = URI.create(PrivenixUrls.INFO_URL + URLEncoder.encode(app.shortName(), StandardCharsets.UTF_8));
		HttpResponse<String> response;
		try (var client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(20)).build()) {
			response = client.send(HttpRequest.newBuilder(uri).GET().build(), HttpResponse.BodyHandlers.ofString());
		} catch (InterruptedException ex) {
			// Restores the interrupt flag before turning the interrupt into an IOException.
			Thread.currentThread().interrupt();
			throw new IOException("Interrupted", ex);
		}
		// 404 means the service knows no release of this application, not a failure.
		if (response.statusCode() == 404)
			return null;
		if (response.statusCode() != 200)
			throw new IOException("HTTP status " + response.statusCode() + " from " + uri);
		// The body is JSON mapped onto ServerApplicationInfo.
		return JsonUtils.JSON_MAPPER.readValue(response.body(), ServerApplicationInfo.class);
	}
}
