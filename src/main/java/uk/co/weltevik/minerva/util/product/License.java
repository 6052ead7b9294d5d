/*
 * Command-line entry for license management: main picks an action from the first argument, and
 * each action drives the shared ProductInstance. Each action holds the instance's lock and clears
 * its messages first, so printErrors reports only this run's errors. After the online or offline
 * call, the action reads validity back from the instance. Most paths save settings and end the
 * process with System.exit, using 0 on success and 1 on failure. getSummary builds a JSON view of
 * the current license details for printing.
 */
package uk.co.weltevik.minerva.util.product;

import java.util.stream.Collectors;

import org.json.JSONObject;

import uk.co.weltevik.minerva.util.Config;
import uk.co.weltevik.minerva.util.Environment;
import uk.co.weltevik.minerva.util.Logger;

/**
 * Activates and releases licenses (online by key or offline by file) for the
 * current product instance and prints a license summary.
 *
 */
public class License {

	/**
	 * Obtained once at class load; it also serves as the lock for every action.
	 */
	private static final ProductInstance pi = Environment.getProductInstance();
	
	/**
	 * The first argument names the command; a missing argument is passed on as null.
	 */
	public static void main(String[] args) {
		// Arguments beyond the third are ignored.
		String first = args.length > 1 ? args[1] : null;
		String second = args.length > 2 ? args[2] : null;
		// With no arguments, the empty string falls to the usage message instead of failing on
		// args[0].
		switch (args.length > 0 ? args[0] : "") {
			case "keyActivate" -> keyActivate(first);
			case "keyRelease" -> keyRelease();
			case "offlineActivationRequestSave" -> offlineActivationRequestSave(first, second);
			case "offlineActivate" -> offlineActivate(first);
			case "offlineRelease" -> offlineRelease(first);
			default -> {
				Logger.out().println("Usage: License keyActivate KEY | keyRelease | offlineActivationRequestSave KEY FILE"
						+ " | offlineActivate FILE | offlineRelease FILE");
				System.exit(1);
			}
		}
	}

	/**
	 * Any one of the four instance checks counts as active. The lock is reentrant, so callers
	 * already holding it can call this.
	 */
	private static boolean isActive() {
		synchronized (pi) {
			return pi.isFloating() || pi.isFloatingKey() || pi.isActivationKey() || pi.isPhLicense();
		}
	}

	public static void keyActivate(String licenseKey) {
		synchronized (pi) {
			// System.exit does not return normally, so a null key never reaches setInfoLicenseKey.
			if (licenseKey == null) {
				Logger.out().println("License key not provided");
				System.exit(1);
			}

			pi.getMessages().clear();
	
			// An already active instance is left unchanged, and this path returns without exiting.
			if (isActive()) {
				Logger.out().println("WeltevikRisk already activated");
				return;
			}
	
			pi.setInfoLicenseKey(licenseKey);
			pi.activateKeyLicenseOnline();
	
			KeyAdapter.ExtraInfo info = new KeyAdapter.ExtraInfo();
	
			if (!pi.isLicenseValid()) {
				// A fully leased floating key is not treated as an error: the key stays set,
				// settings are saved and the process exits with 0. For example, 5 current of 5
				// maximum activations prints the pool message instead of errors.
				if (info.isFloating() && info.getCurrentActivations() >= info.getMaxActivations()) {
	
					String message = "This floating key is fully leased out at the moment ("
							+ info.getCurrentActivations() + " / " + info.getMaxActivations() + ")";
					message += "\nThe key is saved and a license will be leased automatically when you launch WeltevikRisk the next time, provided a license is available in the pool";
	
					Logger.out().println(message);
				} else {
					printErrors();
					System.exit(1);
				}
			}
			
			saveSettings();
	
			Logger.out().println("License summary:");
			Logger.out().println(getSummary().toString(2));
			System.exit(0);
		}
	}

	public static void keyRelease() {
		synchronized (pi) {
			pi.getMessages().clear();

			if (!isActive()) {
				Logger.out().println("WeltevikRisk not yet activated");
				System.exit(0);
			}

			// Captured before the release call, so the printed key is the one that was released.
			String key = pi.getInfoLicenseKey();

			pi.releaseKeyLicenseOnline();

			// Success is judged by the license no longer being valid after the release.
			boolean released = !pi.isLicenseValid();
			if (!released) {
				printErrors();
				System.exit(1);
			}

			Logger.out().println("Key released: " + key);

			saveSettings();

			System.exit(0);
		}
	}

	public static void offlineActivationRequestSave(String licenseKey, String offlineActivationRequestPath) {

		synchronized (pi) {
			if (licenseKey == null) {
				Logger.out().println("License key not provided");
				System.exit(1);
			}

			pi.getMessages().clear();
			// Surrounding spaces in the key are trimmed before it is stored.
			pi.setInfoLicenseKey(licenseKey.trim());

			if (pi.offlineGenerate(offlineActivationRequestPath)) {
				Logger.out().println("Offline request file generated: " + offlineActivationRequestPath);
				Logger.out().print("Please send it to support@vendor.example to receive the activation file");

				System.exit(0);
			} else {
				Logger.out().println("Failed to generate offline request file:");
				printErrors();
				System.exit(1);
			}
		}
	}

	public static void offlineActivate(String offlineActivationConfirmationPath) {

		synchronized (pi) {
			pi.getMessages().clear();

			if (pi.offlineActivate(offlineActivationConfirmationPath)) {
				saveSettings();

				Logger.out().println("License summary:");
				Logger.out().println(getSummary().toString(2));

				System.exit(0);
			} else {
				Logger.out().println("License could not be activated with key `" + pi.getInfoLicenseKey() + "`:");
				printErrors();
				Logger.out().println("Please contact support@vendor.example");
				System.exit(1);
			}
		}
	}

	public static void offlineRelease(String offlineReleaseConfirmationPath) {

		synchronized (pi) {
			pi.getMessages().clear();

			if (pi.offlineRelease(offlineReleaseConfirmationPath)) {
				saveSettings();

				Logger.out().println("Offline request file generated!");
				Logger.out().println("Please send it to support@vendor.example to confirm deactivation.");
				Logger.out().println("");

				System.exit(0);
			} else {
				Logger.out().println("Failed to generate offline request file:");
				printErrors();
				System.exit(1);
			}
		}
	}

	/**
	 * Returns whether the instance wrote its properties. On failure it prints the properties file
	 * path and the messages, and callers go on exiting as they would on success.
	 */
	private static boolean saveSettings() {
		if (pi.storeProperties()) {
			Logger.out().println("Settings saved.");
			return true;
		}

		Logger.out().println("Failed to save floating server settings. Please check whether location is accessible and writable:");
		Logger.out().println(Config.getFilepathMinervaProperties());
		printErrors();

		return false;
	}

	private static void printErrors() {
		// Joins the instance's messages one per line, so an empty message list prints a blank
		// line.
		Logger.out().println(pi.getMessages().stream().collect(Collectors.joining("\n")));
	}

	/**
	 * License Key and Trial ID entries are added only when non-empty, so the JSON has six entries
	 * plus up to two more.
	 */
	public static JSONObject getSummary() {
		final JSONObject json = new JSONObject();

        json.put("Product", pi.getInfoProduct());
        json.put("Mode", pi.getInfoLicenseMode());
        json.put("Licensed to", pi.getInfoLicensedTo());
        json.put("Type", pi.getInfoLicenseType());
        json.put("Expires", pi.getInfoLicenseExpiry());
        json.put("Days left", pi.getInfoDaysLeft());
        if (!pi.getInfoLicenseKey().isEmpty()) {
            json.put("License Key", pi.getInfoLicenseKey());
        }
        if (!pi.getInfoTrialId().isEmpty()) {
            json.put("Trial ID", pi.getInfoTrialId());
        }

		return json;
	}

}
