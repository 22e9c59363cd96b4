/*
 * Runs the app's main screen: it loads display and sound settings from the default shared
 * preferences into static fields, applies window dimming and blur, shows the code drawing view
 * with a bottom ad banner, and plays vibration and sound on start and exit. Settings are read once
 * in onCreate; afterwards the preference listener, registered when Settings is opened and dropped
 * again in onResume, copies each changed key into its static field and rebuilds only the parts
 * that depend on it. The static fields are public so other classes of the app can read the current
 * settings without a reference to this activity.
 */
package PrivaRel.MatrixCode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.HashSet;
import java.util.Set;

public class Start extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

	//Initialize Variables
	public static final int NOTIFICATION_ID = 1;
	/**
	 * Ratio of an 800-pixel reference to the longer screen side, e.g. 1.0 on an 800x480 screen and
	 * 800/1280 = 0.625 on 1280x720.
	 */
	public static float DimScale = 1;
	public SharedPreferences prefs;
	public static boolean Enable_sound , Enable_vibration
							,Show_desktop , Show_text
							,Show_fps;
	public static int Code_color;
	public static String Scroll_effect;
	/**
	 * Shared across activity instances because it is static; onDestroy releases it and may then
	 * replace it with a new exit-sound player.
	 */
	public static MediaPlayer mp = new MediaPlayer();
	/**
	 * Plays the looping background music started by SetMusic.
	 */
	public static AsyncPlayer ap = new AsyncPlayer("aPlayer");
	private AdView adView = null;
	public static final String AdMobID = "YOUR_ADMOB_PUBLISHER_ID";   

    @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		//Get the screen resolution
		int w = getWindowManager().getDefaultDisplay().getWidth();
		int h = getWindowManager().getDefaultDisplay().getHeight();
		//Scale everything relative to an 800-pixel reference resolution
		DimScale = (float)800 / Math.max(w, h);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	Enable_sound = prefs.getBoolean("Enable_sound", true);
    	Enable_vibration = prefs.getBoolean("Enable_vibration", true);
    	Show_desktop = prefs.getBoolean("Show_desktop", true);
    	Show_text = prefs.getBoolean("Show_text", true);
    	Show_fps = prefs.getBoolean("Show_fps", false);
    	Scroll_effect = prefs.getString("Scroll_effect", "0");
    	
    	// Colour, window and view setup read the fields loaded above, so they must follow the
    	// preference reads.
    	SetCodeColor();

		SetDesktop();
		
		if(Enable_vibration)
		((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);

		SetView();
	}

	@Override
	protected void onResume() {
	    // Stop listening for preference changes when the activity resumes
	    super.onResume();
	    // Listening only lasts from the Settings menu choice until this activity is back in front,
	    // so settings changes are applied as they happen and no handler runs after that.
	    prefs.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
    protected void onDestroy(){
    	super.onDestroy();
    	if(Enable_vibration)
    		((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
    	// mp is static, so it outlives this activity; it is released here and then replaced by a new
    	// player for the exit sound.
    	if(mp!=null) {
			mp.release();
			mp = null;
		}
		if(ap!=null)
			ap.stop();
    	if(Enable_sound)
        {
    		// Creating a fresh player here, after the release above, is what lets the exit sound
    		// play while the activity goes away.
    		mp = MediaPlayer.create(this, R.raw.exit);
	    	mp.start();
        }
        if (adView != null) {
    		adView.destroy();
    	  }
    	//Request garbage collection
        System.gc();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
    	// Each case falls through to the super call below, whose result becomes the return value.
    	switch(item.getItemId()) {
    	case R.id.Settings:
    		//Register shared prefs change listener
    		prefs.registerOnSharedPreferenceChangeListener(this);
    		Intent PrefsIntent = new Intent(this, Settings.class);
    		startActivity(PrefsIntent);
    		break;
    	case R.id.MySite:
    		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.app_mysite))));
    		Toast.makeText(Start.this, "Acme Studio site loading...", Toast.LENGTH_LONG).show();
    		break;
    	case R.id.Donate:
    		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.app_donate))));
    		Toast.makeText(Start.this, "PayPal donation loading...", Toast.LENGTH_LONG).show();
    		break;
    	case R.id.About: 
    		// The version text comes from getVersionName and reads "null" when the package lookup
    		// fails.
    		CharSequence Desc = "By <b>" + getResources().getString(R.string.app_author) +
    	                  "</b><br>" + "Version " + getVersionName(this, Start.class);
    		new AlertDialog.Builder(Start.this)
	    		.setTitle(getResources().getString(R.string.app_name)) 
	    		.setMessage(Html.fromHtml("<div align=center>" + Desc + "</div>"))
	    		.setIcon(R.drawable.icon) 
	    		.setPositiveButton("OK", null) 
	    		.show(); 
    		break;
    	case R.id.Exit:
    		finish();
    		break;
    	}
        return super.onOptionsItemSelected(item);
    }

	//When shared preferences value change, this event is fired and objects refreshed
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	  // Only keys that need work beyond updating a field call a setter; vibration, text and fps
	  // changes just update the static field, which later reads pick up.
	  if (key.equals("Enable_sound")) {
		  Enable_sound = prefs.getBoolean("Enable_sound", true);
		  SetMusic();
	  }
	  else if (key.equals("Enable_vibration"))
		  Enable_vibration = prefs.getBoolean("Enable_vibration", true);
	  else if (key.equals("Show_desktop")) {
		  Show_desktop = prefs.getBoolean("Show_desktop", true);
		  SetDesktop();
      }
	  else if (key.equals("Show_text"))
		  Show_text = prefs.getBoolean("Show_text", true);

	  else if (key.equals("Show_fps"))
		  Show_fps = prefs.getBoolean("Show_fps", false);
	  
	  else if (key.equals("Scroll_effect")) {
		  Scroll_effect = prefs.getString("Scroll_effect", "0");
		  // The drawing view is picked from Scroll_effect when it is built, so the whole view is
		  // rebuilt.
		  SetView();
      }

	  else if (key.equals("Code_color")){
		  SetCodeColor();
		  // The view is rebuilt so the new colour, read at creation time, is used.
		  SetView();
      }
	}
	
	private void SetCodeColor(){
		// The preference holds the colour index as a string; an index outside 0 to 5 matches no
		// case and keeps the previous colour, and a non-numeric value makes parseInt throw
		// NumberFormatException.
		switch (Integer.parseInt(prefs.getString("Code_color", "0"))) {
	    	case 0: 
		      	   Code_color = Color.GREEN;
		      	   break;
	    	case 1: 
		      	   Code_color = Color.BLUE;
		      	   break;
	    	case 2: 
		      	   Code_color = Color.RED;
		      	   break;
	    	case 3: 
		      	   Code_color = Color.MAGENTA;
		      	   break;
	    	case 4: 
		      	   Code_color = Color.YELLOW;
		      	   break;
	    	case 5: 
		      	   Code_color = Color.WHITE;
		      	   break;
	      }
	}
	
	/**
	 * Only called when Enable_sound changes, so turning sound off stops any playing sound and
	 * turning it on starts the looping music.
	 */
	private void SetMusic(){
		//Stop Playing
    	if(mp!=null)
    		mp.stop();
        if(ap!=null)
        	ap.stop();
        //Start Playing the looping background music
        if(Enable_sound) {
	        // The resource URI is built from the package name and the raw resource id; the true
	        // argument makes the music loop.
	        ap.play(this, Uri.parse("android.resource://PrivaRel.MatrixCode/" + R.raw.music), true, AudioManager.STREAM_SYSTEM);
        }
	}

    public void SetDesktop(){

    	WindowManager.LayoutParams lp = getWindow().getAttributes(); 
        
    	//Set desktop background behaviour
    	if(Show_desktop){
    		// With the desktop shown, the window behind is dimmed to 0.7 and blurred; otherwise a
    		// dim of 1 makes it fully dark.
    		lp.dimAmount=0.7f;
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    	}
    	else {
    		lp.dimAmount=1f;
    		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    	}
    	getWindow().setAttributes(lp);
    	// The dim amount only has an effect while FLAG_DIM_BEHIND is set, so it is added in both
    	// cases.
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    	
    }
    
    public void SetView() {
    	
    	View vw;
    	// The ad view of an earlier call is replaced below.
    	if (adView != null) {
    		adView.destroy();
    	}
    	
    	// "1" selects DrawViewOld; any other value, including the default "0", selects DrawView.
    	if (Scroll_effect.equals("1"))
    		vw = new DrawViewOld(this);
    	else
    		vw = new DrawView(this);

    	//Set Main View
    	setContentView(R.layout.main);
    	RelativeLayout rl = (RelativeLayout) findViewById(R.id.rlMain);
    	// An index of -1 appends the drawing view at the end; the ad view added later sits after
    	// it and therefore draws on top.
    	rl.addView(vw, -1);

    	Configuration config = getResources().getConfiguration();
    	int size = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

    	// Extra-large screens get a leaderboard banner, large screens an IAB banner, and all other
    	// sizes a standard banner.
    	switch(size) {
    	case Configuration.SCREENLAYOUT_SIZE_XLARGE:
    		adView = new AdView(this, AdSize.IAB_LEADERBOARD, AdMobID);
    		break;
    	case Configuration.SCREENLAYOUT_SIZE_LARGE:
    		adView = new AdView(this, AdSize.IAB_BANNER, AdMobID);
    		break;
    	default:
    		adView = new AdView(this, AdSize.BANNER, AdMobID);
    	}

    	// Set the adView's layout
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	// Together these rules pin the ad to the bottom centre of the layout.
    	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	adView.setLayoutParams(params);
    	// Add the adView to XML
    	rl.addView(adView);

    	// Initiate a generic request to load it with an ad
    	AdRequest adR = new AdRequest();
    	Set<String> Keywords = new HashSet<String>();
    	Keywords.add("matrix"); Keywords.add("code"); Keywords.add("movie"); Keywords.add("neo"); Keywords.add("trinity"); Keywords.add("morpheus"); Keywords.add("acme studio");
    	adR.setKeywords(Keywords);
    	adR.setTesting(false);
    	adView.loadAd(adR);
	}
    
    /**
     * Looks up the package that owns cls and returns its versionName, or null when the package
     * cannot be found.
     */
    public String getVersionName(Context context, Class<Start> cls) {
    	String version = null;
    	try {
    		ComponentName comp = new ComponentName(context, cls);
    		PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
    		version = pinfo.versionName;
    	} catch (PackageManager.NameNotFoundException e) {
    		return null;
    	}
    	return version;
	}
}
