// A stand-in for the vendor service (Privenix) that LSSS calls, for tries and tests on this machine only.
// It refuses every licence request, keeps each error report and usage event it receives as a file in its
// folder (errors/, events/), and answers the version request from its own setting. Plain Java, not part
// of the build; run it with
//   java -Dstandin.port=8090 -Dstandin.dir=target/vendor-stand-in -Dstandin.version=0 stubs/VendorStandIn.java
// and start LSSS with -Dprivenix.service.url=http://localhost:8090/
// Settings (system properties): standin.port (8090; 0 picks a free port), standin.dir (target/vendor-stand-in),
// standin.version (the latest release it reports, 0), standin.downloadUrl (the download page it reports).

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** The vendor service's stand-in: see the comment at the top of this file. */
public final class VendorStandIn {

	private static final AtomicInteger COUNT = new AtomicInteger();

	public static void main(String[] args) throws IOException {
		var dir = Path.of(System.getProperty("standin.dir", "target/vendor-stand-in"));
		var version = System.getProperty("standin.version", "0");
		var server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
			Integer.getInteger("standin.port", 8090)), 0);
		var base = "http://localhost:" + server.getAddress().getPort() + "/";
		var downloadUrl = System.getProperty("standin.downloadUrl", base + "download");

		server.createContext("/license/", ex -> {
			ex.getRequestBody().readAllBytes();
			answer(ex, 403, "text/plain", "License requests are refused by this stand-in for the vendor service.");
		});
		server.createContext("/error", ex -> keep(ex, dir.resolve("errors"), ".txt"));
		server.createContext("/event", ex -> keep(ex, dir.resolve("events"), ".json"));
		server.createContext("/info/", ex -> answer(ex, 200, "application/json",
			"{\"version\":\"" + version + "\",\"downloadUrl\":\"" + downloadUrl + "\"}"));
		server.start();
		System.out.println("Vendor stand-in listening on " + base + ", keeping reports and events in " + dir.toAbsolutePath());
	}

	/** Saves a posted body as a new file in {@code folder}. */
	private static void keep(HttpExchange ex, Path folder, String suffix) throws IOException {
		if (!ex.getRequestMethod().equals("POST")) {
			answer(ex, 405, "text/plain", "POST only");
			return;
		}
		Files.createDirectories(folder);
		var name = System.currentTimeMillis() + "-" + COUNT.incrementAndGet() + suffix;
		Files.write(folder.resolve(name), ex.getRequestBody().readAllBytes());
		answer(ex, 200, "text/plain", "OK");
	}

	private static void answer(HttpExchange ex, int status, String type, String body) throws IOException {
		var bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (var out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
