/*
 * Stand-in for InterstitialAd of the Google Mobile Ads SDK, written for this project.
 * It loads no ads: loadAd() marks it loaded on the main looper, and show()
 * opens a plain full-screen dialog with the word "Ad" and a close button.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class InterstitialAd {

	private final Activity activity;
	private String adUnitId;
	private AdListener adListener;
	private boolean loaded = false;

	public InterstitialAd(Activity activity) {
		this.activity = activity;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	/**
	 * adUnitId is never checked here. The SDK throws if no ad unit ID is set before loadAd.
	 */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Opens the dialog even while isLoaded() is false. The SDK shows nothing until an ad has
	 * loaded.
	 */
	public void show() {
		loaded = false;

		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		FrameLayout layout = new FrameLayout(activity);

		TextView tvAd = new TextView(activity);
		tvAd.setText("Ad");
		tvAd.setTextSize(48);
		tvAd.setGravity(Gravity.CENTER);
		layout.addView(tvAd, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		Button btnClose = new Button(activity);
		btnClose.setText("\u00D7");
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		layout.addView(btnClose, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.END));

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (adListener != null) {
					adListener.onAdClosed();
				}
			}
		});
		dialog.setContentView(layout);
		dialog.show();
	}
}
