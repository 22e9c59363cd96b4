// Stand-in for the ad service's banner view: a plain grey bar of the banner's size that loads
// no ad.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
	private final int width;
	private final int height;

	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		width = (int) (size.width * density);
		height = (int) (size.height * density);
		// The real banner view shows a loaded ad; this stub is only a dark grey bar.
		setBackgroundColor(Color.DKGRAY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	/** Loads nothing: the bar stays plain. */
	public void loadAd(AdRequest request) {
	}

	/** Hides the bar, as no ad is shown any more. */
	public void destroy() {
		setVisibility(GONE);
	}
}
