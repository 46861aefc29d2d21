/*
 * Hosts the libGDX game in a fullscreen Android activity, stacks a banner ad over the game view
 * inside one RelativeLayout, and loads interstitial ads. The activity passes itself to CutRope as
 * a LevelListener. The game's calls to setAdVisible, loadInterstitial and showInterstitial only
 * post message codes to a Handler, so the ad views are touched in handleMessage on the thread that
 * created the handler. onCreate builds root and adds the game view, then calls loadBannerAd, which
 * also starts the first interstitial load. interstitialAd holds the most recently loaded ad, or
 * null after a failed load, and a show request is skipped while it is null.
 */
package com.drasavio.cutrope;

import platform.LevelListener;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AndroidLauncher extends AndroidApplication implements View.OnClickListener, LevelListener {

	RelativeLayout root;
	AdRequest adRequest;
	AdView adView;
	private InterstitialAd interstitialAd;
	final LevelListener platformListener = null;
	CutRope game = new CutRope(null);
	/**
	 * These codes must stay distinct because handleMessage switches on them to pick the ad action.
	 */
	private final int MSG_HIDE_AD = 0;
	private final int MSG_SHOW_AD = 1;
	private final int MSG_SHOW_INTERSTITIAL = 2;
	private final int MSG_LOAD_INTERSTITIAL = 3;
	RelativeLayout.LayoutParams adParams;
	/**
	 * Created during construction, so messages are handled on the looper of the thread that built
	 * the activity, not on the caller's thread.
	 */
	protected Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
            switch (msg.what) {
				case MSG_HIDE_AD:
					adView.setVisibility(View.GONE);
					break;
				case MSG_SHOW_AD:
					adView.setVisibility(View.VISIBLE);
					break;
				case MSG_SHOW_INTERSTITIAL:
					// The field is null until the first load succeeds, and again after any failed
					// load.
					if (interstitialAd != null) {
						interstitialAd.show(AndroidLauncher.this);
					}
					break;
				case MSG_LOAD_INTERSTITIAL:
					loadInterstitialAd();
					break;
			}
		}
	};
	@Override
	public void setAdVisible(boolean visible) {
		// This only queues a message, so the game can call it from its own thread without touching
		// the view directly.
		handler.sendEmptyMessage(visible ? MSG_SHOW_AD : MSG_HIDE_AD);
	}

	@Override
	public void loadInterstitial() {
		handler.sendEmptyMessage(MSG_LOAD_INTERSTITIAL);
	}

	@Override
	public void showInterstitial() {
		handler.sendEmptyMessage(MSG_SHOW_INTERSTITIAL);
	}

	public void loadBannerAd(){
		// This line initializes the mobile ads SDK.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		// The rules added below place the wrap-sized banner at the bottom centre of root. These
		// params are applied only when the ad loads.
		adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// aligns ad to be at the bottom and in the middle of the screen.
		adParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

		adRequest = new AdRequest.Builder().build();
		//adView refers to ad object
		adView = new AdView(this);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		adView.setAdSize(AdSize.BANNER);
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded() {
				// A later onAdLoaded would otherwise add a view that already has a parent, which a
				// ViewGroup rejects, so the view is removed first.
				root.removeView(adView);
				root.addView(adView, adParams);
			}
		});
		loadInterstitialAd();
	}
	public void loadInterstitialAd() {
		String adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";

		// A fresh request is built for each load and replaces the shared adRequest field.
		adRequest = new AdRequest.Builder().build();
		InterstitialAd.load(
			this,
			adUnitId,
			adRequest,
			new InterstitialAdLoadCallback() {
				@Override
				public void onAdFailedToLoad(LoadAdError error) {
					// Clearing the field turns a later show request into a no-op until a new load
					// succeeds.
					interstitialAd = null;
				}

				@Override
				public void onAdLoaded(InterstitialAd ad) {
					interstitialAd = ad;
				}
			});
	}
	public AndroidLauncher() {
    }
	@Override
	public void onClick(View v) {

	}
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which comes at the end of this
		// method.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		root = new RelativeLayout(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		root.setLayoutParams(layoutParams);

		// The game view is added to root first, so the banner added later on load is drawn above
		// it.
		View view = initializeForView(new CutRope(this));
		view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		root.addView(view);

		// root must already exist here, because the banner's load listener adds the ad view to it.
		loadBannerAd();

		setContentView(root);
	}
}
