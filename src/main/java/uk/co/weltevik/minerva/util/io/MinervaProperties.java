/*
 * Keeps one process-wide set of key/value settings, read lazily from the properties file at the
 * path Config gives and written back to that same path. The getters and setProperty load the file
 * on first use, so callers need no explicit setup. loadProperties first runs the rebrand
 * migration, so settings from an old home can be copied in before the read. Changes made through
 * setProperty stay in memory until storeProperties is called. The string constants are the keys
 * callers use for directories, license data, debug and logging levels, and desktop window
 * position.
 */
package uk.co.weltevik.minerva.util.io;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import uk.co.weltevik.minerva.util.Config;
import uk.co.weltevik.minerva.util.Logger;

public abstract class MinervaProperties {

    // Java properties variables
    private static String PROP_HEADER = "Properties file generated automatically by Minerva";
    /**
     * RebrandMigration also uses this name to find the properties file in the new home, so
     * changing it changes what counts as already migrated.
     */
    public static String DEFAULT_FILENAME = "minerva.properties";
    /**
     * Shared by every method. It is null until the first load, and an empty set after a failed
     * load, so lookups then return null or the given default.
     */
    private static Properties props;
    /**
     * Directory keys: resetDirectories sets the first six of these to one path and leaves the
     * offline license and model export keys unchanged.
     */
    public static final String modelDir = "uk.co.weltevik.miverva.modelDir";
    public static final String learningDir = "uk.co.weltevik.miverva.learningDir";
    public static final String scenariosAndDataDir = "uk.co.weltevik.miverva.scenariosAndDataDir";
    public static final String imageDir = "uk.co.weltevik.miverva.imageDir";
    public static final String modelImportExportDir = "uk.co.weltevik.miverva.modelImportExportDir";
    public static final String reportDir = "uk.co.weltevik.miverva.reportDir";
    public static final String offlineLicenseDir = "uk.co.weltevik.miverva.offlineLicenceDir";
    public static final String modelExportDir = "uk.co.weltevik.miverva.modelExportDir";
    /**
     * Keys for saved license state and for the floating license server address and port, with a
     * separate pair for each of the desktop, developer, enterprise and test variants.
     */
    public static final String LIC_SAVED_KEY = "uk.co.weltevik.minerva.LicenseKey";
    public static final String LIC_LICENSED_TO = "uk.co.weltevik.minerva.LicensedTo";
    public static final String LIC_V2_RECOVERED = "uk.co.weltevik.minerva.v2.recovered";
    public static final String LIC_FORCED_UNLOCKED = "uk.co.weltevik.minerva.funlocked";
    public static final String LIC_FORCED_RECOVERED = "uk.co.weltevik.minerva.frec";
    public static final String LIC_ACTIVATED_OFFLINE = "uk.co.weltevik.minerva.ofl";
    public static final String LIC_FLOATING_ADDRESS = "uk.co.weltevik.minerva.floatIP";
    public static final String LIC_FLOATING_PORT = "uk.co.weltevik.minerva.floatPort";
    public static final String LIC_FLOATING_ADDRESS_DESK = "uk.co.weltevik.minerva.float.address.desktop";
    public static final String LIC_FLOATING_PORT_DESK = "uk.co.weltevik.minerva.float.port.desktop";
	public static final String LIC_FLOATING_ADDRESS_DEV = "uk.co.weltevik.minerva.float.address.developer";
    public static final String LIC_FLOATING_PORT_DEV = "uk.co.weltevik.minerva.float.port.developer";
	public static final String LIC_FLOATING_ADDRESS_ENT = "uk.co.weltevik.minerva.float.address.enterprise";
    public static final String LIC_FLOATING_PORT_ENT = "uk.co.weltevik.minerva.float.port.enterprise";
	public static final String LIC_FLOATING_ADDRESS_TEST = "uk.co.weltevik.minerva.float.address.test";
    public static final String LIC_FLOATING_PORT_TEST = "uk.co.weltevik.minerva.float.port.test";
	public static final String PROP_DEBUG = "uk.co.weltevik.minerva.debug";
	
	public static final String PROP_LOGLEVEL = "com.agenarisk.logger.level";

    // Desktop window position properties
    public static final String SCREEN_POSITION_RESTORE = "com.agenarisk.desktop.window.r";
    public static final String SCREEN_POSITION_X = "com.agenarisk.desktop.window.x";
    public static final String SCREEN_POSITION_Y = "com.agenarisk.desktop.window.y";
    public static final String SCREEN_POSITION_WIDTH = "com.agenarisk.desktop.window.w";
    public static final String SCREEN_POSITION_HEIGHT = "com.agenarisk.desktop.window.h";
    public static final String SCREEN_POSITION_SCREEN = "com.agenarisk.desktop.window.s";
    public static final String SCREEN_POSITION_MAXIMISED = "com.agenarisk.desktop.window.m";

    /**
     * Triggers the load on first call and returns null when the key is absent.
     */
    public static String getProperty(String propertyKey) {
        if (props == null) {
            loadProperties();
        }
        return props.getProperty(propertyKey);
    }

    public static String getProperty(String propertyKey, String defaultValue) {
        if (props == null) {
            loadProperties();
        }
        return props.getProperty(propertyKey, defaultValue);
    }

    /**
     * Replaces the current settings with those read from the given file and skips the migration
     * step. If the read fails, the settings are left empty instead of keeping the previous values.
     */
    public static void reloadMinervaProperties(String filename) {
        props = new Properties();
        try (FileInputStream in = new FileInputStream(filename)) {
            props.load(in);
        } catch (IOException ioe) {
            Logger.out().println("minerva.properties could not be found or loaded - using defaults");
        }
    }

    public static boolean loadProperties() {

		// Old user data is copied over only when the new home has no properties file, so the read
		// below can pick up the migrated file.
		if (!RebrandMigration.isNewPropertiesExists()) {
			RebrandMigration.copyUserDataIfExists();
		}

        // A fresh object is assigned before reading, so a failed read leaves empty settings and
        // later getters do not retry the load; the false return tells the caller that defaults are
        // in use.
        props = new Properties();
        try (FileInputStream in = new FileInputStream(Config.getFilepathMinervaProperties())) {
            props.load(in);
            return true;
        } catch (IOException ioe) {
            Logger.printThrowableIfDebug(ioe);
            Logger.out().println("minerva.properties could not be found or loaded - using defaults");
            return false;
        }
    }

    /**
     * Changes memory only; storeProperties must be called to persist the change.
     */
    public static void setProperty(String name, String value) {
        if (props == null) {
            loadProperties();
        }
        props.setProperty(name, value);
    }

    /**
     * Overwrites the whole file with the current in-memory set, so unchanged keys are written back
     * as they were. Nothing here loads the settings, so they must already have been loaded or set.
     */
    public static void storeProperties() throws IOException {

        // Save the properties
        try (FileOutputStream fos = new FileOutputStream(Config.getFilepathMinervaProperties(), false)) {
            props.store(fos, PROP_HEADER);
        }
    }

    /**
     * Points the six directory keys at one path and saves. An IOException from the save is
     * discarded, so the new values stay set in memory even when the file was not written.
     */
    public static void resetDirectories(String path) {
        MinervaProperties.setProperty(MinervaProperties.modelDir, path);
        MinervaProperties.setProperty(MinervaProperties.learningDir, path);
        MinervaProperties.setProperty(MinervaProperties.scenariosAndDataDir, path);
        MinervaProperties.setProperty(MinervaProperties.imageDir, path);
        MinervaProperties.setProperty(MinervaProperties.modelImportExportDir, path);
        MinervaProperties.setProperty(MinervaProperties.reportDir, path);
        try {
            MinervaProperties.storeProperties();
        } catch (IOException ioe) {
        }
    }

}
