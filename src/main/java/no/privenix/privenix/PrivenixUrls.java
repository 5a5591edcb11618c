package no.privenix.privenix;

final class PrivenixUrls {
	private PrivenixUrls() {}

	/** The vendor service's address: the system property {@code privenix.service.url}, e.g. a stand-in on this machine. */
	static final String BASE_URL = System.getProperty("privenix.service.url",
		"https://internal.vendor.example/service/rest/").replaceFirst("/*$", "/");

	/**
	 * The base always ends in exactly one slash: "x/rest" and "x/rest//" both become "x/rest/".
	 * INFO_URL ends in a slash because the application name is appended.
	 */
	static final String INFO_URL = BASE_URL + "info/";
	static final String EVENT_URL = BASE_URL + "event";
	static final String ERROR_URL = BASE_URL + "error";
	static final String LICENSE_ACCESS_URL = BASE_URL + "license/access";
}
