/*
 * Builds one ProductInstance on first request and hands that same one to every later caller;
 * synchronized, so concurrent first calls share it.
 */
package uk.co.weltevik.minerva.util;

import uk.co.weltevik.minerva.util.product.ProductInstance;

/**
 * What the whole run shares.
 */
public class Environment {

	private static ProductInstance productInstance;

	public static synchronized ProductInstance getProductInstance() {
		if (productInstance == null) {
			productInstance = new ProductInstance();
		}
		return productInstance;
	}

}
