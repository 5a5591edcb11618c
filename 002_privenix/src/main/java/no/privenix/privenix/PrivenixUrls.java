package no.privenix.privenix;

final class PrivenixUrls {
	private PrivenixUrls() {}

	static final String INFO_URL = "https://internal.vendor.example/service/rest/info/";
	static final String EVENT_URL = "https://internal.vendor.example/service/rest/event";
	static final String ERROR_URL = "https://internal.vendor.example/service/rest/error";
	static final String LICENSE_ACCESS_URL = "https://internal.vendor.example/service/rest/license/access";
}
