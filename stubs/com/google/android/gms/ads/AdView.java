/*
 * Stand-in for AdView of the Google Mobile Ads SDK, written for this project.
 * It loads no ads: it draws a plain grey box with the word "Ad" on it, and
 * loadAd() reports onAdLoaded() to the listener on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private static final int HEIGHT_DP = 50;

	private AdListener adListener;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AdView(Context context) {
		this(context, null);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(20 * getResources().getDisplayMetrics().density);
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	/**
	 * The request is ignored and nothing checks that an ad size or unit ID was set. The SDK throws
	 * if they are missing when loadAd is called.
	 */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (HEIGHT_DP * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.LTGRAY);
		float y = getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
		canvas.drawText("Ad", getWidth() / 2f, y, textPaint);
	}
}
