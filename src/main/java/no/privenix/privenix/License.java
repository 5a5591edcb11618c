package no.privenix.privenix;

import java.time.LocalDate;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import org.jspecify.annotations.Nullable;

/**
 * A licence whose vendor signature verified: who holds it, until when, and the features it grants.
 */
final class License {

	private final String licenseId;
	private final String licensee;
	private final LocalDate expiry;
	private final Set<String> features;

	License(String licenseId, String licensee, LocalDate expiry, Set<String> features) {
		this.licenseId = licenseId;
		this.licensee = licensee;
		this.expiry = expiry;
		// An immutable copy, so later changes to the caller's set do not reach the licence.
		this.features = Set.copyOf(features);
	}

	String getLicenseId() {
		return licenseId;
	}

	String getLicensee() {
		return licensee;
	}

	/** The last day the licence grants its features. */
	LocalDate getExpiry() {
		return expiry;
	}

	Stream<String> getFeatures() {
		// Sorted so callers see the features in a stable order.
		return features.stream().sorted();
	}

	@Override
	public boolean equals(@Nullable Object o) {
		// Equal only when every field matches.
		return o instanceof License l && licenseId.equals(l.licenseId) && licensee.equals(l.licensee)
			&& expiry.equals(l.expiry) && features.equals(l.features);
	}

	@Override
	public int hashCode() {
		return Objects.hash(licenseId, licensee, expiry, features);
	}
}
