package com.admogo;

/**
 * Stand-in for the AdMogo ad SDK: no ads are served here, so there is nothing to clear.
 */
public class AdMogoManager {

	public static void clear() {
	}
}
