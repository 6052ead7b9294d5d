package uk.co.weltevik.minerva.util.product;

import org.json.JSONObject;

import licensing.LicenceService;

/**
 * Between the product and the licence service's keys.
 */
public class KeyAdapter {

	/**
	 * The pool of the key last sent to the licence service.
	 */
	public static class ExtraInfo {

		private final JSONObject pool = LicenceService.pool();

		public boolean isFloating() {
			return pool.getBoolean("floating");
		}

		public int getCurrentActivations() {
			return pool.getInt("current");
		}

		public int getMaxActivations() {
			return pool.getInt("max");
		}

	}

}
