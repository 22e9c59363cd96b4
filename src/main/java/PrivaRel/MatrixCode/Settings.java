/*
 * Shows the preference screen defined in XML, full screen, with a dark theme on screens smaller
 * than xlarge and an ad banner sized to the screen class. When the activity is destroyed it shows
 * a toast and tears down the ad view.
 */
package PrivaRel.MatrixCode;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.HashSet;
import java.util.Set;

public class Settings extends PreferenceActivity { 
	private AdView adView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate for it to apply.
		if (getScreenLayout(this) < Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			setTheme(android.R.style.Theme_Black);
		}
		
		super.onCreate(savedInstanceState); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		// Create Layout
		setContentView(R.layout.settings);
		addPreferencesFromResource(R.xml.preferences);
		
		// Set Banner
		LinearLayout layout = (LinearLayout) findViewById(R.id.settings_layout);
		// Extra-large screens get the IAB-size banner; all others get the standard banner.
		if (getScreenLayout(this) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			adView = new AdView(this, AdSize.IAB_BANNER, Start.AdMobID); 			
		} else {
			adView = new AdView(this, AdSize.BANNER, Start.AdMobID); 
		}
		adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)); 
		layout.addView(adView);
		AdRequest adR = new AdRequest();
		// Keywords are passed with the ad request to steer which ads are returned.
		Set<String> Keywords = new HashSet<String>();
		Keywords.add("matrix"); Keywords.add("code"); Keywords.add("movie"); Keywords.add("neo");	
		Keywords.add("trinity"); Keywords.add("morpheus");Keywords.add("acme apps");
		adR.setKeywords(Keywords);
		adR.setTesting(false);
		adView.loadAd(adR);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The toast appears whenever the activity is destroyed, not only after a preference has
		// changed.
		Toast.makeText(this, "Settings saved", Toast.LENGTH_LONG).show();	
		
		if (adView != null) adView.destroy();
		System.gc();
	}
	
	/**
	 * Returns the screen-size bits of the configuration. Below Donut it returns 0, which ranks
	 * below xlarge, so those devices get the dark theme and the standard banner.
	 */
	private int getScreenLayout(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT) {
			return 0;
		} else {
			Configuration config = context.getResources().getConfiguration();
			return config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		}
	}
}
