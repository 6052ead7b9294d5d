/*
 * STAND-IN for the vendor's licence service, which cannot be had here. It answers in JSON as the
 * service's client does, and always refuses: no key, file, setting or date is granted a licence.
 */
package licensing;

import org.json.JSONObject;

public class LicenceService {

	public static JSONObject activate(String key) {
		return refuse("The licence service refused to activate key `" + key + "`");
	}

	public static JSONObject release(String key) {
		return refuse("The licence service refused to release key `" + key + "`");
	}

	public static JSONObject check(String key) {
		return refuse("The licence service does not know key `" + key + "`");
	}

	public static JSONObject confirmOffline(JSONObject confirmation) {
		return refuse("The licence service refused the offline confirmation");
	}

	/**
	 * The pool of the key last sent: whether it floats, and its activations in use out of the most.
	 */
	public static JSONObject pool() {
		return new JSONObject().put("floating", false).put("current", 0).put("max", 0);
	}

	private static JSONObject refuse(String reason) {
		return new JSONObject().put("granted", false).put("reason", reason);
	}

}
