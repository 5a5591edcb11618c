package no.privenix.privenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SignatureException;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import no.torteno.tools.ValueOrError;
import no.torteno.tools.adm.ApplicationInfo;
import no.torteno.tools.logging.LoggingManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The licence check, the error report and the usage-event queue against the vendor service's stand-in,
 * stubs/VendorStandIn.java, run on a free port of this machine.
 */
class VendorServiceTest {

	/**
	 * Static initialisers run in text order, so PORT is set before the property is written. The
	 * property is written before any test touches the service.
	 */
	private static final int PORT = freePort();

	static {
		System.setProperty("privenix.service.url", "http://localhost:" + PORT + "/");
	}

	@TempDir
	Path dir;

	@Test
	void noFeatureWithoutLicenceNorAfterARefusedDownload() throws Exception {
		// At the start no licence is stored.
		assertFalse(LicenseManager.hasFeature("PROFOS"));
		var standIn = startStandIn(dir);
		try {
			// A failed validation must leave the feature off.
			assertInstanceOf(ValueOrError.Error.class, LicenseManager.validateAccessKey("L-1", "key"));
		} finally {
			stop(standIn);
		}
		assertFalse(LicenseManager.hasFeature("PROFOS"));
	}

	@Test
	void malformedLicenceIsRejected() {
		var ex = assertThrows(IllegalArgumentException.class, () -> LicenseManager.parseLicense("not a license"));
		assertEquals("Malformed license data", ex.getMessage());
	}

	@Test
	void licenceWithoutTheVendorSignatureIsRejected() {
		// The payload is well formed and the signature is not, so parsing gets past the format
		// check and fails on the signature.
		var payload = "licenseId=L-1\nlicensee=Me\nexpiry=2999-12-31\nfeatures=PROFOS,PROMUS\n";
		var data = base64(payload) + "." + base64("signature");
		var ex = assertThrows(SignatureException.class, () -> LicenseManager.parseLicense(data));
		assertEquals("The license signature is not valid", ex.getMessage());
	}

	@Test
	void eventQueueKeepsEventsWhileRefusedAndSendsThemOnceAccepted() throws Exception {
		var file = dir.resolve("events.json");
		// Nothing listens on PORT yet, so the event can only be kept in the file.
		new EventQueue(file).handle(Map.of("type", "test"));
		await(() -> Files.exists(file) && Files.readString(file).contains("test"));
		// Waits long enough for the refused post, then checks that the event is still queued.
		Thread.sleep(1000); // the post is refused: no server listens
		assertTrue(Files.readString(file).contains("test"));

		var standIn = startStandIn(dir.resolve("server"));
		try {
			// A new queue on the same file sends what it holds when it starts.
			new EventQueue(file); // a new start delivers what is queued
			await(() -> files(dir.resolve("server/events")).size() == 1);
			await(() -> !Files.readString(file).contains("test"));
			assertTrue(Files.readString(files(dir.resolve("server/events")).getFirst()).contains("test"));
		} finally {
			stop(standIn);
		}
	}

	@Test
	void errorReportReachesTheStandIn() throws Exception {
		var app = new ApplicationInfo("LSSS", "Large Scale Survey System", "PROFOS", "1.0",
			new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), List.of(), "korona", "lsss");
		var standIn = startStandIn(dir);
		try {
			// The report is checked right after run returns, with no waiting.
			new ErrorReportSubmitter(new LoggingManager(app), "The echogram froze").run();
			var reports = files(dir.resolve("errors"));
			assertEquals(1, reports.size());
			assertTrue(Files.readString(reports.getFirst()).contains("The echogram froze"));
		} finally {
			stop(standIn);
		}
	}

	/** Starts the stand-in as its README command does, and waits until it listens. */
	private static Process startStandIn(Path folder) throws IOException {
		var java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
		var process = new ProcessBuilder(java, "-Dstandin.port=" + PORT, "-Dstandin.dir=" + folder,
			Path.of(System.getProperty("basedir", "."), "stubs", "VendorStandIn.java").toString())
			.redirectErrorStream(true)
			.start();
		// Blocks until the first output line arrives, or gives null if the process ends first.
		// Errors are merged into output, so they show in the failure message.
		var line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
		assertTrue(line != null && line.startsWith("Vendor stand-in listening"), "Stand-in did not start: " + line);
		return process;
	}

	private static void stop(Process standIn) throws InterruptedException {
		standIn.destroy();
		standIn.waitFor();
	}

	private static List<Path> files(Path folder) throws IOException {
		if (!Files.isDirectory(folder))
			return List.of();
		try (Stream<Path> s = Files.list(folder)) {
			return s.toList();
		}
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		// Polls up to 100 times, 100 ms apart, about 10 s. The last assert reports a failure.
		for (int i = 0; i < 100 && !condition.call(); i++)
			Thread.sleep(100);
		assertTrue(condition.call());
	}

	private static String base64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	private static int freePort() {
		try (var s = new ServerSocket(0)) {
			return s.getLocalPort();
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
