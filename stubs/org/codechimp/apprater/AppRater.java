/*
 * Stand-in for AppRater of the AppRater library (org.codechimp.apprater),
 * written for this project. It keeps no launch counts: rateNow() opens the
 * app's store page, and showRateDialog() asks at once with a plain AlertDialog
 * whose texts are the app's own string resources.
 */
package org.codechimp.apprater;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class AppRater {

	public static void rateNow(Context context) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + context.getPackageName())));
		} catch (ActivityNotFoundException anfe) {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
		}
	}

	// skipLaunchCounts is ignored: the stand-in keeps no launch counts.
	public static void showRateDialog(final Context context, boolean skipLaunchCounts) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getString(context, "dialog_title"));
		builder.setMessage(getString(context, "rate_message"));
		builder.setPositiveButton(getString(context, "rate"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				rateNow(context);
			}
		});
		builder.setNeutralButton(getString(context, "later"), null);
		builder.setNegativeButton(getString(context, "no_thanks"), null);
		builder.create().show();
	}

	// The app's R cannot be imported here, so its strings are looked up by name.
	private static String getString(Context context, String name) {
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}
}
