/*
 * Starts loading one interstitial ad when built. showAd shows it only if that load has finished.
 */
package com.melneria.snappiecam;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads a full-screen ad when a screen is built and shows it as the screen is left, but only once
 * it has loaded.
 */
public class AdManager {
	private InterstitialAd interstitialAd;

	public AdManager(Activity activity) {
		interstitialAd = new InterstitialAd(activity);
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * A call made before the ad has loaded shows nothing, and this class requests no further load.
	 */
	public void showAd() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}
}
