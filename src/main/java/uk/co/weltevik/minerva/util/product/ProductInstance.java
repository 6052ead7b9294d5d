package uk.co.weltevik.minerva.util.product;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import licensing.LicenceService;
import uk.co.weltevik.minerva.util.io.MinervaProperties;

/**
 * The licence of this run: the saved key, what the licence service granted for it, and the messages
 * of the operations so far.
 */
public class ProductInstance {

	private static final String PRODUCT = "Minerva";

	private final List<String> messages = new ArrayList<>();
	private String licenseKey = MinervaProperties.getProperty(MinervaProperties.LIC_SAVED_KEY, "");
	private String licensedTo = MinervaProperties.getProperty(MinervaProperties.LIC_LICENSED_TO, "");
	private boolean activatedOffline = Boolean.parseBoolean(MinervaProperties.getProperty(MinervaProperties.LIC_ACTIVATED_OFFLINE));
	/**
	 * The licence as the service granted it; empty, and so invalid, while there is none.
	 */
	private JSONObject licence = new JSONObject();

	public ProductInstance() {
		if (!licenseKey.isEmpty()) {
			grant(LicenceService.check(licenseKey));
		}
	}

	public List<String> getMessages() {
		return messages;
	}

	public void activateKeyLicenseOnline() {
		grant(LicenceService.activate(licenseKey));
	}

	public void releaseKeyLicenseOnline() {
		if (grant(LicenceService.release(licenseKey))) {
			licence = new JSONObject();
			licenseKey = "";
		}
	}

	public boolean offlineGenerate(String file) {
		return write(file, new JSONObject());
	}

	/**
	 * Hands the confirmation file that the vendor sends back to the licence service.
	 */
	public boolean offlineActivate(String file) {
		JSONObject confirmation;
		try {
			confirmation = new JSONObject(Files.readString(Path.of(file)));
		} catch (Exception e) {
			messages.add("Could not read " + file + ": " + e);
			return false;
		}
		licenseKey = confirmation.optString("key", licenseKey);
		if (!grant(LicenceService.confirmOffline(confirmation))) {
			return false;
		}
		activatedOffline = true;
		return true;
	}

	/**
	 * Writes the release request of a licence that was activated offline, and drops that licence.
	 */
	public boolean offlineRelease(String file) {
		if (!activatedOffline) {
			messages.add("No licence was activated offline");
			return false;
		}
		if (!write(file, new JSONObject().put("release", true))) {
			return false;
		}
		licence = new JSONObject();
		licenseKey = "";
		activatedOffline = false;
		return true;
	}

	public boolean storeProperties() {
		MinervaProperties.setProperty(MinervaProperties.LIC_SAVED_KEY, licenseKey);
		MinervaProperties.setProperty(MinervaProperties.LIC_LICENSED_TO, licensedTo);
		MinervaProperties.setProperty(MinervaProperties.LIC_ACTIVATED_OFFLINE, String.valueOf(activatedOffline));
		try {
			MinervaProperties.storeProperties();
			return true;
		} catch (IOException e) {
			messages.add(e.toString());
			return false;
		}
	}

	/**
	 * A grant becomes the licence; a refusal's reason becomes a message.
	 */
	private boolean grant(JSONObject answer) {
		if (!answer.optBoolean("granted")) {
			messages.add(answer.optString("reason"));
			return false;
		}
		licence = answer;
		licensedTo = answer.optString("licensedTo", licensedTo);
		return true;
	}

	/**
	 * Writes a request for the vendor: the product, the key and this machine's name.
	 */
	private boolean write(String file, JSONObject request) {
		try {
			request.put("product", PRODUCT).put("key", licenseKey).put("machine", InetAddress.getLocalHost().getHostName());
			Files.writeString(Path.of(file), request.toString(2));
			return true;
		} catch (Exception e) {
			messages.add("Could not write " + file + ": " + e);
			return false;
		}
	}

	public boolean isLicenseValid() {
		return licence.optBoolean("granted");
	}

	public boolean isFloating() {
		return licence.optBoolean("floating");
	}

	public boolean isFloatingKey() {
		return licence.optBoolean("floatingKey");
	}

	public boolean isActivationKey() {
		return licence.optBoolean("activationKey");
	}

	public boolean isPhLicense() {
		return licence.optBoolean("phLicense");
	}

	public String getInfoProduct() {
		return PRODUCT;
	}

	public String getInfoLicenseKey() {
		return licenseKey;
	}

	public void setInfoLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
	}

	public String getInfoLicensedTo() {
		return licensedTo;
	}

	public String getInfoLicenseMode() {
		return licence.optString("mode");
	}

	public String getInfoLicenseType() {
		return licence.optString("type");
	}

	public String getInfoLicenseExpiry() {
		return licence.optString("expiry");
	}

	public int getInfoDaysLeft() {
		return licence.optInt("daysLeft");
	}

	public String getInfoTrialId() {
		return licence.optString("trialId");
	}

}
