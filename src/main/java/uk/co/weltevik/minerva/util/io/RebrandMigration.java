/*
 * Copies the user data tree from an old sibling home directory into the new home, but only while
 * the new home has no properties file; MinervaProperties.loadProperties triggers this before it
 * reads settings. Files already present in the new home are never overwritten.
 */
package uk.co.weltevik.minerva.util.io;

import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import uk.co.weltevik.minerva.util.Config;
import uk.co.weltevik.minerva.util.Logger;

/**
 * Copies user data from the old "WeltevikRisk" home into the new home while the new properties file
 * is absent.
 */
public class RebrandMigration {

	
	public static final Path NewHomePath = Paths.get(Config.getDirectoryHomeWeltevikRisk());
	/**
	 * The old home shares the new home's parent directory and has a fixed folder name.
	 */
	public static final Path OldHomePath = NewHomePath.getParent().resolve("WeltevikRisk");
	public static final Path NewPropertiesFile = NewHomePath.resolve(MinervaProperties.DEFAULT_FILENAME);
	
	
	
	public static boolean isOldDataAvailable() {
		return Files.exists(OldHomePath) && Files.isDirectory(OldHomePath);
	}
	
	
	public static boolean isNewPropertiesExists() {
		return Files.exists(NewPropertiesFile) && Files.isRegularFile(NewPropertiesFile);
	}
	
	
	
	public static void copyUserDataIfExists() {
		if (!isNewPropertiesExists() && isOldDataAvailable()) {
			// Files.walk visits a directory before its contents, so each directory exists in the
			// new home before its files are copied into it.
			try (Stream<Path> walk = Files.walk(OldHomePath)) { 
				Logger.log("Copying existing user data and settings from " + OldHomePath + " to " + NewHomePath);
				walk.forEach(
					path -> {
						
						// Model Library and Examples are not copied
						if (path.startsWith(OldHomePath.resolve("Model Library")) ||
							path.startsWith(OldHomePath.resolve("Examples"))) {
							return;
						}
						
						try {
							// Maps the path onto the new home by its relative part. The old home
							// itself maps to the new home root, which is skipped if it already
							// exists.
							Path dest = NewHomePath.resolve(OldHomePath.relativize(path));
							
							try { 
								Files.copy(path, dest, StandardCopyOption.COPY_ATTRIBUTES);
							} catch (FileAlreadyExistsException ex) {
								Logger.log("Already exists, skipped: " + path);
							}
							
						} catch (Exception ex) {
							// Any other copy error is rethrown unchecked. This stops the walk and
							// reaches the outer catch, leaving a partial copy.
							throw new RuntimeException(ex);
						}
					}
				);
			} catch (Exception ex) {
				Logger.log("Failed to copy existing user data and settings");
				ex.printStackTrace(Logger.err());
			}
		}
	}

}
