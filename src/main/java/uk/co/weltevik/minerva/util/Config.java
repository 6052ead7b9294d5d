package uk.co.weltevik.minerva.util;

import java.io.File;

import uk.co.weltevik.minerva.util.io.MinervaProperties;

/**
 * Where the program keeps its files: the home folder "Minerva" in the user's home folder, read once
 * when this class loads.
 */
public class Config {

	private static final File HOME = new File(System.getProperty("user.home"), "Minerva");

	/**
	 * Made when missing, so that the first save on a new machine works.
	 */
	public static String getDirectoryHomeWeltevikRisk() {
		HOME.mkdirs();
		return HOME.getPath();
	}

	public static String getFilepathMinervaProperties() {
		return new File(getDirectoryHomeWeltevikRisk(), MinervaProperties.DEFAULT_FILENAME).getPath();
	}

}
