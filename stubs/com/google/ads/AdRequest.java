// Stand-in for the ad service's request: nothing is sent, so what the app sets is not kept.
package com.google.ads;

import java.util.Set;

public class AdRequest {
	public void setKeywords(Set<String> keywords) {
	}

	public void setTesting(boolean testing) {
	}
}
