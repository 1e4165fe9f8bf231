/*
 * Stand-in for Google Mobile Ads' AdRequest: the ad service is not rebuilt here. A request
 * carries nothing and no ad is ever fetched.
 */
package com.google.android.gms.ads;

public class AdRequest {

	AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
