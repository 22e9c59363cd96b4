// Stand-in for the ad service's request: it keeps what the app sets and is sent nowhere.
package com.google.ads;

import java.util.Set;

public class AdRequest {
	Set<String> keywords;
	boolean testing;

	public void setKeywords(Set<String> keywords) {
		this.keywords = keywords;
	}

	public void setTesting(boolean testing) {
		this.testing = testing;
	}
}
