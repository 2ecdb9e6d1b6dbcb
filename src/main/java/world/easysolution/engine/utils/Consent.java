/*
 * Stores the user's consent answer and an EEA flag in two private preference files, and drives the
 * consent dialogs built on them. showConsentDialog runs the caller's runnable at once when
 * CONSENT_TYPE_ACCEPTED or CONSENT_TYPE_ACCEPTED_ONLY_NPA is already stored. Otherwise it shows a
 * dialog whose buttons store one of those answers before running the runnable. Cancelling that
 * dialog stores CONSENT_TYPE_NOT_ACCEPTED and closes the activity. showWithdrawConsentDialog
 * resets the answer to CONSENT_TYPE_NOT_ACCEPTED and starts MainActivity, so the next
 * showConsentDialog call asks again.
 */
package world.easysolution.engine.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;

import world.easysolution.engine.MainActivity;
import world.easysolution.pddcrossing.R;

public class Consent {
    /**
     * Stored under "consent_type" in the "consent" file; CONSENT_TYPE_NOT_ACCEPTED is also what
     * getConsentType returns when nothing is stored yet.
     */
    public static final int CONSENT_TYPE_NOT_ACCEPTED = 0;
    public static final int CONSENT_TYPE_ACCEPTED = 1;
    public static final int CONSENT_TYPE_ACCEPTED_ONLY_NPA = 2;

    /**
     * Reads true when the flag was never written.
     */
    public static final boolean isConsentEEA(Context context) {
        SharedPreferences settings = context.getSharedPreferences("consent_eea", Context.MODE_PRIVATE);
        return settings.getBoolean("consent_eea", true);
    }

    public static final void setConsentEEA(Context context, boolean value) {
        SharedPreferences settings = context.getSharedPreferences("consent_eea", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("consent_eea", value);
        // commit writes synchronously, so a read right after this call sees the new value.
        editor.commit();
    }
    
    public static final int getConsentType(Context context) {
        SharedPreferences settings = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
        return settings.getInt("consent_type", CONSENT_TYPE_NOT_ACCEPTED);
    }

    public static final void setConsentType(Context context, int value) {
        SharedPreferences settings = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("consent_type", value);
        editor.commit();
    }

    public static void showConsentDialog(final Activity activity, final Runnable askPermissionRunnable) {
        int type = getConsentType(activity);
        // Either stored answer counts as a decision, so no dialog appears and the runnable runs
        // immediately on the calling thread.
        if (type == CONSENT_TYPE_ACCEPTED || type == CONSENT_TYPE_ACCEPTED_ONLY_NPA) {
            if (askPermissionRunnable != null) askPermissionRunnable.run();
        } else {
            final Dialog dialog = new Dialog(activity);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
            // The no-title feature is requested before setContentView, which Android requires for
            // window features.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside cannot close the dialog; the back key still cancels it and reaches
            // the OnCancelListener below.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.consent_dialog);
            dialog.findViewById(R.id.btnConsentYes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setConsentType(activity, CONSENT_TYPE_ACCEPTED);
                    if (askPermissionRunnable != null) {
                        askPermissionRunnable.run();
                    }
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.tvConsentNo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Declining still stores an answer and still runs the runnable, so later calls
                    // skip the dialog just as after accepting.
                    setConsentType(activity, CONSENT_TYPE_ACCEPTED_ONLY_NPA);
                    if (askPermissionRunnable != null) {
                        askPermissionRunnable.run();
                    }
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.tvPrivacyPolicy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the policy URL from string resources in another activity; the consent
                    // dialog stays open.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(activity.getString(R.string.privacy_policy_url))));
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Storing CONSENT_TYPE_NOT_ACCEPTED makes the next call show the dialog again,
                    // and on this path the runnable never runs.
                    setConsentType(activity, CONSENT_TYPE_NOT_ACCEPTED);
                    activity.finish();
                }
            });
            dialog.show();
        }
    }

    public static void showWithdrawConsentDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This dialog sets no cancel listener, so closing it without a button leaves the stored
        // answer unchanged.
        dialog.setContentView(R.layout.consent_dialog2);
        dialog.findViewById(R.id.buttonYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setConsentType(activity, CONSENT_TYPE_NOT_ACCEPTED);
                // FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity in the task and
                // clears the activities above it, then this activity finishes.
                activity.startActivity(new Intent(activity, MainActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                dialog.dismiss();
                activity.finish();
            }
        });
        dialog.findViewById(R.id.buttonNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
