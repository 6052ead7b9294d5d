/*
 * Checks that settings stored under user.home/Minerva are read back and that loading discards
 * unsaved changes. Reloading from another file must replace every property. It also checks that
 * resetting directories sets six keys and leaves others alone.
 */
package uk.co.weltevik.minerva.util.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs in a JVM of its own (see the pom), with user.home in a temporary folder.
 */
class MinervaPropertiesTest {

	@TempDir
	static Path home;

	@BeforeAll
	static void pointHome() {
		// Config fixes its home folder when it loads, so this must run before any settings call.
		System.setProperty("user.home", home.toString());
	}

	@Test
	void storedValueIsReadBackAndAnotherFileReadInItsPlace() throws IOException {
		MinervaProperties.setProperty("a", "stored");
		MinervaProperties.storeProperties();
		// This change is never stored, so loadProperties below must bring back "stored".
		MinervaProperties.setProperty("a", "unsaved");

		assertTrue(MinervaProperties.loadProperties());
		assertEquals("stored", MinervaProperties.getProperty("a"));
		assertTrue(Files.isRegularFile(home.resolve("Minerva/minerva.properties")));
		assertEquals("default", MinervaProperties.getProperty("absent", "default"));

		// After reading this file, "a" from the earlier file is gone.
		MinervaProperties.reloadMinervaProperties(Files.writeString(home.resolve("other"), "b=other").toString());
		assertEquals("other", MinervaProperties.getProperty("b"));
		assertNull(MinervaProperties.getProperty("a"));
	}

	@Test
	void resetDirectoriesSavesTheSixDirectoriesOnly() {
		// After reloading from disk, each of the six keys must hold "/data". modelExportDir must
		// keep "/export", and offlineLicenseDir must stay unset.
		MinervaProperties.setProperty(MinervaProperties.modelExportDir, "/export");
		MinervaProperties.resetDirectories("/data");
		MinervaProperties.loadProperties();

		for (String key : new String[] {MinervaProperties.modelDir, MinervaProperties.learningDir, MinervaProperties.scenariosAndDataDir,
				MinervaProperties.imageDir, MinervaProperties.modelImportExportDir, MinervaProperties.reportDir}) {
			assertEquals("/data", MinervaProperties.getProperty(key), key);
		}
		assertEquals("/export", MinervaProperties.getProperty(MinervaProperties.modelExportDir));
		assertNull(MinervaProperties.getProperty(MinervaProperties.offlineLicenseDir));
	}

}
