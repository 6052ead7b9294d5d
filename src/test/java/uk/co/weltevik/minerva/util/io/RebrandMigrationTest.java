/*
 * Checks the first settings access when both an old WeltevikRisk home and a Minerva home exist.
 * The old files must be copied into Minerva without overwriting existing ones, and the old
 * settings must be read. Model Library must be left out.
 */
package uk.co.weltevik.minerva.util.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs in a JVM of its own (see the pom), so that the first load of the settings is this test's.
 */
class RebrandMigrationTest {

	@TempDir
	Path home;

	@Test
	void firstLoadCopiesTheOldHomeAndReadsItsSettings() throws IOException {
		// Must come before any settings call, as the home folder is read once.
		System.setProperty("user.home", home.toString());
		Path old = home.resolve("WeltevikRisk");
		Path minerva = home.resolve("Minerva");
		Files.createDirectories(old.resolve("Data"));
		Files.createDirectories(old.resolve("Model Library"));
		Files.createDirectories(minerva);
		Files.writeString(old.resolve("minerva.properties"), "a=old\n");
		Files.writeString(old.resolve("Data/cases.csv"), "cases");
		Files.writeString(old.resolve("Model Library/m.cmp"), "{}");
		Files.writeString(old.resolve("notes.txt"), "old");
		// The copy must keep this existing file rather than overwrite it.
		Files.writeString(minerva.resolve("notes.txt"), "new");

		assertEquals("old", MinervaProperties.getProperty("a"));
		assertEquals("cases", Files.readString(minerva.resolve("Data/cases.csv")));
		assertEquals("new", Files.readString(minerva.resolve("notes.txt")));
		assertFalse(Files.exists(minerva.resolve("Model Library")));
	}

}
