package no.privenix.privenix;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;
import java.util.logging.Level;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import no.torteno.tools.ValueOrError;
import no.torteno.tools.logging.Log;

import org.jspecify.annotations.Nullable;

/**
 * The licence check: keeps the licence data it stored in the user's preferences, downloads licence data from
 * the licence server, and grants a feature only from a licence whose vendor signature verified.
 * Licence data is {@code base64(payload).base64(signature)}, the payload being properties (licenseId, licensee,
 * expiry, features) signed with SHA256withRSA by the vendor, whose public key is read from the resource
 * {@value #PUBLIC_KEY_RESOURCE}. That key is not part of this build: without it no licence validates.
 */
public final class LicenseManager {
	private LicenseManager() {}

	private static final String PUBLIC_KEY_RESOURCE = "license-public-key.der";
	/** The feature of a developer's licence, which the licence server does not update. */
	private static final String DEVELOPMENT_FEATURE = "DEVELOPMENT";
	private static final String DATA_KEY = "licenseData";
	/**
	 * The user node for this package. The licence data lives there under DATA_KEY.
	 */
	private static final Preferences PREFERENCES = Preferences.userNodeForPackage(LicenseManager.class);
	/** The licence stored when the program started; changes take effect on restart. */
	private static final @Nullable License LICENSE = loadStoredLicense();

	/**
	 * @return whether the stored licence validated, has not expired and grants {@code feature}.
	 */
	public static boolean hasFeature(String feature) {
		var l = LICENSE;
		// Expiry is inclusive: the licence still holds on its expiry day, by the system clock and
		// default time zone.
		return l != null && !l.getExpiry().isBefore(LocalDate.now()) && l.getFeatures().anyMatch(feature::equals);
	}

	static @Nullable License getLicense() {
		return LICENSE;
	}

	/** @return whether the licence in use is a developer's licence. */
	static boolean isDevelopmentMode() {
		var l = LICENSE;
		// Unlike hasFeature, this does not check the expiry.
		return l != null && l.getFeatures().anyMatch(DEVELOPMENT_FEATURE::equals);
	}

	static @Nullable String storedLicenseData() {
		return PREFERENCES.get(DATA_KEY, null);
	}

	/** Stores the licence data for the next start, or removes it if there is no licence. */
	static void storeLicense(@Nullable License license, @Nullable String data) {
		// Removes rather than stores when either is missing. The flush writes the change to the
		// backing store now.
		if (license == null || data == null)
			PREFERENCES.remove(DATA_KEY);
		else
			PREFERENCES.put(DATA_KEY, data);
		try {
			PREFERENCES.flush();
		} catch (BackingStoreException ex) {
			Log.global.log(Level.WARNING, "Error storing the license", ex);
		}
	}

	/** Asks the licence server for the licence data of a licence id with its download key. */
	static ValueOrError<String> validateAccessKey(String licenseId, String downloadKey) throws IOException, InterruptedException {
		// Values are form-encoded so characters like '&' and '=' cannot split the form.
		return request("licenseId=" + encode(licenseId) + "&downloadKey=" + encode(downloadKey));
	}

	/** Asks the licence server for the current licence data of the licence that {@code data} holds. */
	static ValueOrError<String> validateData(String data) throws IOException, InterruptedException {
		return request("license=" + encode(data));
	}

	/**
	 * @return the licence that {@code data} holds, or {@code null} if it is empty (no licence available).
	 * @throws IllegalArgumentException if the data is malformed.
	 * @throws SignatureException if the vendor's signature does not verify.
	 */
	static @Nullable License parseLicense(String data) throws SignatureException {
		if (data.isBlank())
			return null;
		// Limit -1 keeps empty parts, so "a.b." splits into three and is rejected. "a." splits
		// into two, with an empty signature that fails to verify.
		var parts = data.strip().split("\\.", -1);
		if (parts.length != 2)
			throw new IllegalArgumentException("Malformed license data");
		byte[] payload;
		byte[] signature;
		try {
			payload = Base64.getDecoder().decode(parts[0]);
			signature = Base64.getDecoder().decode(parts[1]);
		} catch (IllegalArgumentException ex) {
			throw new IllegalArgumentException("Malformed license data", ex);
		}
		// The signature is checked before the payload is read, so no field of unsigned data is
		// used.
		if (!verify(payload, signature))
			throw new SignatureException("The license signature is not valid");

		var p = new Properties();
		try {
			p.load(new StringReader(new String(payload, StandardCharsets.UTF_8)));
			// Features are comma-separated, stripped, and blank ones dropped: "A, ,B," gives A and
			// B.
			var features = Arrays.stream(required(p, "features").split(","))
				.map(String::strip)
				.filter(f -> !f.isEmpty())
				.collect(Collectors.toSet());
			// expiry must be an ISO date such as 2030-12-31, the form LocalDate.parse accepts.
			return new License(required(p, "licenseId"), required(p, "licensee"),
				LocalDate.parse(required(p, "expiry")), features);
		} catch (IOException | DateTimeParseException ex) {
			throw new IllegalArgumentException("Malformed license data", ex);
		}
	}

	private static String required(Properties p, String name) {
		var v = p.getProperty(name);
		if (v == null)
			throw new IllegalArgumentException("Malformed license data: no " + name);
		// Values are stripped, so surrounding whitespace never reaches the licence.
		return v.strip();
	}

	private static boolean verify(byte[] payload, byte[] signature) {
		// The resource name is resolved relative to this class's package.
		try (var in = LicenseManager.class.getResourceAsStream(PUBLIC_KEY_RESOURCE)) {
			if (in == null)
				return false; // the vendor's public key is not ours to have
			// The key is read as an X.509 SubjectPublicKeyInfo in DER form.
			var key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(in.readAllBytes()));
			var s = Signature.getInstance("SHA256withRSA");
			s.initVerify(key);
			s.update(payload);
			return s.verify(signature);
		} catch (IOException | GeneralSecurityException ex) {
			// Any failure reading the key or verifying counts as an invalid signature.
			return false;
		}
	}

	private static ValueOrError<String> request(String form) throws IOException, InterruptedException {
		var request = HttpRequest.newBuilder(URI.create(PrivenixUrls.LICENSE_ACCESS_URL))
			.header("Content-Type", "application/x-www-form-urlencoded")
			.POST(HttpRequest.BodyPublishers.ofString(form))
			.build();
		HttpResponse<String> response;
		// Only the connection has a timeout. The client is closed after the one request.
		try (var client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(20)).build()) {
			response = client.send(request, HttpResponse.BodyHandlers.ofString());
		}
		// Any status other than 200 becomes an error carrying the server's message, or the status
		// when the body is blank.
		if (response.statusCode() == 200)
			return new ValueOrError.Value<>(response.body());
		var message = response.body().strip();
		return new ValueOrError.Error<>(message.isEmpty() ? "HTTP status " + response.statusCode() : message);
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static @Nullable License loadStoredLicense() {
		// Runs once, when the class initializes.
		var data = storedLicenseData();
		if (data == null)
			return null;
		try {
			return parseLicense(data);
		} catch (Exception ex) {
			Log.global.log(Level.WARNING, "The stored license is not valid", ex);
			return null;
		}
	}
}
