/*
 * Shows a banner ad inside a preference row. The constructor builds one AdView from the hosting
 * Activity and keeps it for the life of the preference. Each time the row is bound, the ad is
 * added when AppInfo.isFree() is true, when the "w" flag is set, or when "vending" is missing or
 * false. In that case an AsyncTask moves the same AdView into the row's layout and requests a new
 * ad.
 */
package com.garmerel.neonalarm.preferences;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.garmerel.neonalarm.R;
import com.garmerel.neonalarm.model.AppInfo;

public class OwnAddsPreference extends Preference implements AdListener {

	private AdView adView;

	public OwnAddsPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutResource(R.layout.settings_ad);
		AppInfo.init(context);

		// Create the adView
		adView = new AdView((Activity) getContext(), AdSize.SMART_BANNER, "YOUR_AD_UNIT_ID");

	}

	public OwnAddsPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		AppInfo.init(getContext());

		if (AppInfo.isFree() || getSharedPreferences().getBoolean("w", false) || !getSharedPreferences().getBoolean("vending", false)) {
			IncludeAd in = new IncludeAd();
			in.execute(view);
		}

	}

	/**
	 * doInBackground only hands the row view to publishProgress, so that all view work runs in
	 * onProgressUpdate, on the UI thread.
	 */
	private class IncludeAd extends AsyncTask<View, View, Void> {

		@Override
		protected Void doInBackground(View... params) {

			publishProgress(params[0]);

			return null;
		}

		@Override
		protected void onProgressUpdate(View... progress) {

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

			RelativeLayout rl = (RelativeLayout) progress[0].findViewById(R.id.prefAdLayout);
			// A view can have only one parent, and each bind may supply a new row view, so the ad
			// is detached from the earlier row first; without this, addView would throw
			// IllegalStateException.
			ViewGroup parent = (ViewGroup) adView.getParent();
			if (parent != null) {
				parent.removeView(adView);
			}

			rl.addView(adView);
			// Request to load an ad
			AdRequest request = new AdRequest();
			Location location = new Location("location");
			request.setLocation(location);

			adView.loadAd(request);
			super.onProgressUpdate(progress);
		}

	}

	@Override
	public void onReceiveAd(Ad arg0) {

	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {

	}

	@Override
	public void onPresentScreen(Ad arg0) {

	}

	@Override
	public void onDismissScreen(Ad arg0) {

	}

	@Override
	public void onLeaveApplication(Ad arg0) {

	}
}
