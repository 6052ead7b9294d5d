/*
 * Runs License commands in child JVMs against a licence service that refuses every request,
 * checking each exit code and printed message. The summary map is checked in this JVM. Every run
 * shares one temporary home, so settings saved by one command are seen by later ones.
 */
package uk.co.weltevik.minerva.util.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uk.co.weltevik.minerva.util.Environment;

/**
 * Each command ends its JVM, so it runs from the start in a child JVM; user.home is a temporary folder.
 */
class LicenseTest {

	@TempDir
	static Path home;

	/**
	 * Runs the command, checks its exit code and returns what it printed.
	 */
	private static String run(int exit, String... args) throws Exception {
		// Starts the same java executable with this test's classpath, so License runs with the
		// temporary home as user.home.
		List<String> command = new ArrayList<>(List.of(ProcessHandle.current().info().command().get(),
				"-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), License.class.getName()));
		command.addAll(List.of(args));
		// Standard error is merged in, so stack traces and messages on either stream appear in the
		// output.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes());
		// On a wrong exit code the output is shown as the failure message.
		assertEquals(exit, process.waitFor(), out);
		return out;
	}

	@Test
	void keyActivatePrintsTheRefusal() throws Exception {
		// A missing key or an unknown command exits with 1 and prints its own message.
		assertTrue(run(1, "keyActivate", "ABC-1").contains("refused to activate key `ABC-1`"));
		assertTrue(run(1, "keyActivate").contains("License key not provided"));
		assertTrue(run(1, "activate").contains("Usage: License keyActivate KEY"));
	}

	@Test
	void keyReleaseWithNothingActivated() throws Exception {
		// With no licence, releasing reports that nothing is activated and still exits with 0.
		assertTrue(run(0, "keyRelease").contains("WeltevikRisk not yet activated"));
	}

	@Test
	void offlineActivationRequestSaveWritesTheKey() throws Exception {
		// The key is given with surrounding spaces, yet the request must hold it trimmed.
		run(0, "offlineActivationRequestSave", " ABC-1 ", home.resolve("request.json").toString());

		assertEquals("ABC-1", new JSONObject(Files.readString(home.resolve("request.json"))).getString("key"));
	}

	@Test
	void offlineActivatePrintsTheRefusal() throws Exception {
		Path confirmation = Files.writeString(home.resolve("confirmation.json"), "{\"key\": \"ABC-1\"}");

		String out = run(1, "offlineActivate", confirmation.toString());

		// offlineActivate takes the key from the confirmation, so the refusal names ABC-1 and is
		// followed by the service's reason.
		assertTrue(out.contains("License could not be activated with key `ABC-1`:\nThe licence service refused"), out);
		// A file that cannot be read yields the exception's text in the message.
		assertTrue(run(1, "offlineActivate", home.resolve("absent.json").toString()).contains("NoSuchFileException"));
	}

	@Test
	void offlineReleaseNeedsAnOfflineActivation() throws Exception {
		// A fresh home holds no offline activation, so the release request is refused before any
		// file is written.
		assertTrue(run(1, "offlineRelease", home.resolve("release.json").toString()).contains("No licence was activated offline"));
	}

	@Test
	void summaryShowsTheKeyOnlyWhenThereIsOne() {
		// Environment caches one ProductInstance per JVM, so the key set below is the one
		// getSummary reads. The summary lists License Key only once a key is set.
		System.setProperty("user.home", home.toString());

		assertEquals(Set.of("Product", "Mode", "Licensed to", "Type", "Expires", "Days left"), License.getSummary().keySet());
		Environment.getProductInstance().setInfoLicenseKey("ABC-1");
		assertEquals("ABC-1", License.getSummary().getString("License Key"));
	}

}
