/*
 * Runs the app's main screen: a SceneView crossing game with navigation buttons, ad banners, a
 * rewarded-video bonus offer and, in debug mode, level controls around it. A finished level comes
 * in through the SceneView callback and starts a one-second WaitTask. When that task ends it loads
 * the next level in the saved order, counts the answer, shows an interstitial every twentieth
 * level, asks for a rating and may reveal the bonus button. The bonus path runs
 * checkAndShowBonusButton, which sets prepareBonusNumber, then showUnityAdsDialog, then
 * onUnityAdsFinish, which unlocks the next unclaimed bonus through KeyStore. Ad and consent state
 * is checked again on every resume. The comment dialog's snapshot bitmap is shared state, recycled
 * by whichever dismissal or teardown runs first.
 */
package world.easysolution.engine;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.tordelin.flurryapi.FlurryUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

import org.codechimp.apprater.AppRater;

import world.easysolution.engine.utils.Consent;
import world.easysolution.engine.utils.MixPanel;
import world.easysolution.engine.utils.Settings;
import world.easysolution.engine.utils.Utils;
import world.easysolution.pddcrossing.R;
import world.easysolution.views.RotationImageView;

/**
 * Activity that also receives Unity Ads callbacks. UnityAds.initialize is given this instance as
 * the listener, so onUnityAdsReady and onUnityAdsFinish drive the bonus flow. Most button handlers
 * just start another activity, while game events arrive through the SceneView listener set in
 * onCreate.
 */
@SuppressWarnings("UnusedDeclaration")
public class MainActivity extends Activity implements IUnityAdsListener {

    private SceneView svCrossing;
    private Button btnHowTo;
    private Button btnPDDCrossing;
    private Button btnPDD;
    private Button btnRecommended;
    private Button btnTheme;
    private Button btnSettings;
    private Button btnLanguage;
    private Button btnAbout;
    public Button btnComments;
    public Button btnCommentsHint;
    private Button btnBonus;
    private View commentsContainer;
    /**
     * Non-null only while a post-level delay is running. OnLevelComplete checks it, so a second
     * completion during the one-second wait starts no second task; onPostExecute clears it.
     */
    private WaitTask waitTask;
    /**
     * Counts levels finished in this activity instance only and is not persisted. Every twentieth
     * one triggers an interstitial when ads are on.
     */
    private int levelCompleted = 0;
	private View debugContainer;
    private View bonusContainer;
    /**
     * Set by onUnityAdsReady for the rewarded placement. It gates the bonus button and stops
     * onResume from initializing Unity Ads again.
     */
    private boolean unityAdsReady=false;
    /**
     * Holds which bonus, 1 to 6, checkAndShowBonusButton last offered; showUnityAdsDialog reads it
     * to pick the picture and text. It stays 0 until an offer is made, and with 0 the dialog shows
     * text only.
     */
    private int prepareBonusNumber=0;
    /**
     * Answer-count step between bonus offers: bonus n needs more than n times this many answers,
     * for example more than 45 answers for bonus 3.
     */
    private int bonusInterval=15;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An Unlock extra equal to the app's package id marks the key as unlocked before any of
        // the visibility checks below read KeyStore.
        String unlock = this.getIntent().getStringExtra("Unlock");
        if (unlock != null && unlock.equals("world.easysolution.pddcrossing")) {
            KeyStore.setKeyStatus(this, true);
        }

		final Settings settings = new Settings(this);
		settings.setInstallDateAndVersion();


        // The stored language is applied before setContentView, so whatever applyLanguage changes
        // is already in place when the layout and its strings are inflated.
        String language = settings.getLanguage();
        settings.applyLanguage(language);

        setContentView(R.layout.activity_main);

        svCrossing = (SceneView) findViewById(R.id.svCrossing);
        btnHowTo = (Button) findViewById(R.id.btnHowTo);
        btnPDDCrossing = (Button) findViewById(R.id.btnPDDCrossing);
        btnPDD = (Button) findViewById(R.id.btnPDD);
        btnRecommended = (Button) findViewById(R.id.btnRecommended);
        btnTheme = (Button) findViewById(R.id.btnTheme);
        btnSettings = (Button) findViewById(R.id.btnSettings);
        btnLanguage = (Button) findViewById(R.id.btnLanguage);
        btnAbout = (Button) findViewById(R.id.btnAbout);
        commentsContainer = findViewById(R.id.commentsContainer);
        btnComments = (Button) findViewById(R.id.btnComments);
        btnCommentsHint = (Button) findViewById(R.id.btnCommentsHint);
        btnBonus = (Button) findViewById(R.id.btnBonus);
        bonusContainer = findViewById(R.id.bonusContainer);

        btnBonus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnityAdsDialog();
            }
        });


        // Must run after the buttons are looked up, since it hides several of them when the
        // locale's language is neither ru nor uk.
        checkLang();

        btnHowTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(self(), HowToActivity.class);
                startActivity(intent);
            }
        });

        btnPDDCrossing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(self(), PDDCrossingActivity.class);
                startActivity(intent);
            }
        });

        btnPDD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(self(), PDDActivity.class);
                startActivity(intent);
            }
        });

        btnRecommended.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(self(), RecommendedActivity.class);
                startActivity(intent);
            }
        });

        btnTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showThemeDialog();
            }
        });

        // The theme button appears only when there is more than one theme to choose: the key
        // unlock, bonus 3 or bonus 5 each add a theme beyond summer. onUnityAdsFinish makes it
        // visible later when bonus 3 or 5 is granted.
        if (!KeyStore.isKeyUnblocked(this) &&
                !KeyStore.isBonusUnblocked(this, 3) &&
                !KeyStore.isBonusUnblocked(this, 5)) {
            btnTheme.setVisibility(View.GONE);
        } else {
            btnTheme.setVisibility(View.VISIBLE);
        }

        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(self(), SettingsActivity.class);
                startActivity(intent);
            }
        });

        btnLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showLanguageDialog();
                FlurryUtils.logEvent("optionChangeLanguage");
            }
        });

        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(self(), AboutActivity.class);
                startActivity(intent);
            }
        });

        svCrossing.setOnSceneStateChanged(new SceneView.OnSceneStateChanged() {
            @Override
            public void OnLevelComplete(boolean show_menu) {
                if (waitTask == null) {
                    waitTask = new WaitTask(show_menu);
                    waitTask.execute();
                }
            }

            @Override
            public void OnPrepareLevelComment(final int trafficLightMode, final String commentFile) {
                // Called for each prepared level. The comment panel shows only when the asset file
                // gives non-empty text and the language is Russian. Otherwise it is hidden, so the
                // previous level's comment can no longer be opened.
                if (commentFile != null) {
                    final String text = Utils.readTextFromAssetsFile(MainActivity.this, commentFile);
                    if (text != null && !"".equals(text) && Settings.isRusLang(self())) {
                        commentsContainer.setVisibility(View.VISIBLE);
                        // The click listener is replaced for each level and captures that level's
                        // text and traffic-light mode. The dialog therefore shows the HTML mode
                        // line first, then the comment.
                        btnComments.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                showCommentDialog(getTrafficMode(trafficLightMode) + text);
                            }
                        });
                    } else {
                        commentsContainer.setVisibility(View.GONE);
                    }
                } else {
                    commentsContainer.setVisibility(View.GONE);
                }
            }
        });
        // Invoked right after the listener is installed, so the comment panel matches the level
        // already on screen from the start.
        svCrossing.performOnPrepareLevelComment();

        Button btnRemoveAds = (Button) findViewById(R.id.btnRemoveAds);
        btnRemoveAds.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onClick(final View v) {
                // Tries the store app's market URI first. When no activity can handle it, the
                // ActivityNotFoundException fallback opens the same listing over http in a
                // browser.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if ("market://details?id=world.easysolution.pddcrossing.full" != null
                            && "market://details?id=world.easysolution.pddcrossing.full".length() > 0) {
                        intent.setData(Uri.parse("market://details?id=world.easysolution.pddcrossing.full"));
                        startActivity(intent);
                    }
                } catch (final ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "world.easysolution.pddcrossing.full")));
                }
            }
        });
        findViewById(R.id.tvPrivacyPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url))));
            }
        });

        findViewById(R.id.tvWithdrawConsent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Consent.showWithdrawConsentDialog(MainActivity.this);
            }
        });

        checkDebugContainer();

        // The remove-ads button applies only while ads are enabled in resources and the key is
        // still locked; onResume repeats this check.
        if (getResources().getBoolean(R.bool.show_ads) && !KeyStore.isKeyUnblocked(this)) {
            btnRemoveAds.setVisibility(View.VISIBLE);
        } else {
            btnRemoveAds.setVisibility(View.GONE);
        }

        // Ads load only after the consent dialog's callback runs. With an unlocked key, no consent
        // is asked and the banner is hidden outright.
        if (!KeyStore.isKeyUnblocked(this)) {
            Consent.showConsentDialog(this, new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            });
        } else {
            getAdView().setVisibility(View.GONE);
        }
    }

    /**
     * Starts every ad format once consent is resolved. The banner stays hidden until its listener
     * reports a loaded ad, the interstitial is preloaded through Banner, and Unity Ads is
     * initialized only for the Russian language, the only language in which the bonus offer is
     * shown.
     */
    private void loadAd() {
        AdView vAdView = getAdView();
        if (getResources().getBoolean(R.bool.show_ads) && !KeyStore.isKeyUnblocked(this)) {
            AdRequest adRequest = Banner.getAdRequest(this);
            // Revealing the banner only in onAdLoaded avoids showing an empty ad slot while the
            // request is pending or after it fails.
            vAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    FlurryUtils.logEvent("Show Ads");

                    AdView adView = getAdView();
                    if (adView != null) {
                        adView.setVisibility(View.VISIBLE);
                    }
                }
            });
            vAdView.loadAd(adRequest);
            Banner.loadBanner(this, getString(R.string.adIntersitialId));
        } else {
            vAdView.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.show_ads) && !KeyStore.isKeyUnblocked(this)) {
            Banner.loadBanner(this, getString(R.string.adIntersitialId));
        }

        if (getResources().getBoolean(R.bool.show_ads) && !KeyStore.isKeyUnblocked(this) && Settings.isRusLang(this)) {
            UnityAds.initialize(MainActivity.this, getResources().getString(R.string.unity_ads), this);
        }
    }

    /**
     * Re-applies ad visibility on every return to this screen, so a key unlocked while the screen
     * was paused hides the remove-ads button and the banner here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Button btnRemoveAds = (Button) findViewById(R.id.btnRemoveAds);
        if (getResources().getBoolean(R.bool.show_ads) && !KeyStore.isKeyUnblocked(this)) {
            btnRemoveAds.setVisibility(View.VISIBLE);
        } else {
            btnRemoveAds.setVisibility(View.GONE);
        }
        AdView vAdView = getAdView();
        if (!getResources().getBoolean(R.bool.show_ads) || KeyStore.isKeyUnblocked(this)) {
            vAdView.setVisibility(View.GONE);
        }
        if (svCrossing != null) {
            svCrossing.onResume();
        }

        checkDebugContainer();

        // Retries Unity Ads initialization until onUnityAdsReady has fired. It never does so when
        // the user declined consent or the language is not Russian.
        if (getResources().getBoolean(R.bool.show_ads) && !KeyStore.isKeyUnblocked(this) && !unityAdsReady
                && Consent.getConsentType(this) != Consent.CONSENT_TYPE_NOT_ACCEPTED && Settings.isRusLang(this)) {
            UnityAds.initialize(MainActivity.this, getResources().getString(R.string.unity_ads), this);
        }
    }


    /**
     * Shows and wires the debug panel when KeyStore reports debug mode. It runs from both onCreate
     * and onResume, so the listeners are attached again each time and the checkbox and radio
     * states are refreshed from Settings.
     */
    private void checkDebugContainer() {
		debugContainer =findViewById(R.id.debugContainer);
		if (KeyStore.isDebug(this)) {
			debugContainer.setVisibility(View.VISIBLE);
			CheckBox cbShow = (CheckBox) findViewById(R.id.showLevelInfo);
			// The level-info flag lives both in Settings and in the SceneView field. Both are set
			// here and in the listener, so the drawing follows the checkbox.
			boolean drawLevelInfo = Settings.isDrawLevelInfo(self());
			cbShow.setChecked(drawLevelInfo);
			svCrossing.drawLevelInfo = drawLevelInfo;
            cbShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    Settings.setDrawLevelInfo(self(), isChecked);
                    svCrossing.drawLevelInfo = isChecked;
                }
            });
			findViewById(R.id.btnGoToFirst).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					svCrossing.loadJumpLevel(0);
				}
			});
			findViewById(R.id.btnGoToLast).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					svCrossing.loadNextFirstJumpTo(99999);
				}
			});
			findViewById(R.id.btnPlus5).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					svCrossing.loadRelativeJumpLevel(5);
				}
			});
			findViewById(R.id.btnMinus5).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					svCrossing.loadRelativeJumpLevel(-5);
				}
			});
			findViewById(R.id.btnPlus1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					svCrossing.loadRelativeJumpLevel(0);
				}
			});
			findViewById(R.id.btnMinus1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					svCrossing.loadRelativeJumpLevel(-2);
				}
			});



            final RadioButton rbNextOrder = (RadioButton) findViewById(R.id.rbNextOrder);
            final RadioButton rbRndOrder = (RadioButton) findViewById(R.id.rbRNDOrder);
            final RadioButton rbRepeatOrder = (RadioButton) findViewById(R.id.rbRepeatOrder);

            // Checks the button that matches the saved order. An order value other than the three
            // known ones leaves the buttons as the layout set them.
            int savedOrder = Settings.getOrder(self());

            if (savedOrder==Settings.ORDER_RND) {
                rbRndOrder.setChecked(true);
                rbNextOrder.setChecked(false);
                rbRepeatOrder.setChecked(false);
            } else if (savedOrder==Settings.ORDER_NEXT) {
                rbRndOrder.setChecked(false);
                rbNextOrder.setChecked(true);
                rbRepeatOrder.setChecked(false);
            } else if (savedOrder==Settings.ORDER_REPEAT) {
                rbRndOrder.setChecked(false);
                rbNextOrder.setChecked(false);
                rbRepeatOrder.setChecked(true);
            }

            // Each listener saves its own order and unchecks the other two, which keeps exactly
            // one selected. Unchecking events are filtered out by the isChecked test, so one
            // change writes Settings once.
            rbNextOrder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        Settings.setOrder(self(), Settings.ORDER_NEXT);
                        rbRndOrder.setChecked(false);
                        rbRepeatOrder.setChecked(false);
                    }
                }
            });

            rbRndOrder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        Settings.setOrder(self(), Settings.ORDER_RND);
                        rbNextOrder.setChecked(false);
                        rbRepeatOrder.setChecked(false);
                    }
                }
            });

            rbRepeatOrder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        Settings.setOrder(self(), Settings.ORDER_REPEAT);
                        rbRndOrder.setChecked(false);
                        rbNextOrder.setChecked(false);
                    }
                }
            });


            findViewById(R.id.btnShowLevelTagsInfo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLevelTagsInfo();
                }
            });
		} else {
			debugContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns an HTML prefix for the comment dialog. Mode 1 gives the no-light line and mode 2 the
	 * yellow-mode line, each followed by a <br>. Any other mode gives an empty string, so the
	 * comment shows alone.
	 */
	public String getTrafficMode(final int trafficLightMode) {
        String trafficMode = "";
        if (trafficLightMode == 1) {
            trafficMode = getResources().getString(R.string.no_light) + "<br>\n";
        }
        if (trafficLightMode == 2) {
            trafficMode = getResources().getString(R.string.yellow_mode) + "<br>\n";
        }
        return trafficMode;
    }

    /**
     * Looked up on every call rather than cached; callers use the result both to change visibility
     * and to load ads.
     */
    private AdView getAdView() {
        return (AdView) findViewById(R.id.adView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Flurry session start and end are paired in onStart and onStop, so the session covers the
        // time the activity is visible.
        FlurryUtils.onStartSession(this);
        FlurryUtils.logEvent("MainActivity onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryUtils.logEvent("onStop");
        FlurryUtils.onEndSession(this);
    }

    /**
     * Reads the locale from the resource configuration, which applyLanguage in onCreate may
     * already have changed.
     */
    private void checkLang() {
        String lang = getResources().getConfiguration().locale.getLanguage();
        if (!lang.equals("ru") && !lang.equals("uk")) {
            btnHowTo.setVisibility(View.GONE);
            btnPDDCrossing.setVisibility(View.GONE);
            btnPDD.setVisibility(View.GONE);
            btnComments.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sound is paused whenever the activity leaves the foreground; onResume calls
        // svCrossing.onResume to continue.
        svCrossing.pauseSound();
    }

    @Override
    protected void onDestroy() {
        if (svCrossing != null) {
            svCrossing.pauseSound();
        }
        // Frees a snapshot still held if the activity ends while the comment dialog is open.
        if (commentBitmap != null) {
            if (!commentBitmap.isRecycled()) {
                commentBitmap.recycle();
            }
            commentBitmap=null;
        }
        super.onDestroy();
    }

    /**
     * Builds the comment dialog. msg is parsed as HTML, with imgGetter resolving inline images,
     * and the picture shows either a rotated guard drawing or a snapshot of the scene.
     */
    public void showCommentDialog(final String msg) {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
        alert.setTitle("Комментарий");

        View dialogView = this.getLayoutInflater().inflate(R.layout.comment_dialog, null);
        TextView tvComment = (TextView) dialogView.findViewById(R.id.tvComment);
        tvComment.setText(Spannable.Factory.getInstance().newSpannable(Html.fromHtml(msg, imgGetter, null)));
        RotationImageView picture = (RotationImageView) dialogView.findViewById(R.id.ivPicture);
        // Example: level angle 1 and guard position 6 fall in positions1 at offset 2, so
        // pictureIndex becomes 1 and angle becomes 3, drawn at 270 degrees. A position outside 0
        // to 15 matches no group and keeps index 0 and the level angle.
        int angle = svCrossing.getLevelAngle();
        // Guard positions come in groups of four; the group picks the picture, the offset inside it adds to the rotation.
        int[] positions3 = {12, 13, 14, 15};
        int[] positions0 = {0, 1, 2, 3};
        int[] positions1 = {4, 5, 6, 7};
        int[] positions2 = {8, 9, 10, 11};
        int pictureIndex = 0;
        int guardPosition = svCrossing.getTrafficGuardPosition();
        for (int i = 0; i < positions3.length; i++) {
            if (guardPosition == positions3[i]) {
                pictureIndex = 3;
                angle += i;
            }
        }
        for (int i = 0; i < positions0.length; i++) {
            if (guardPosition == positions0[i]) {
                angle += i;
                pictureIndex = 0;
            }
        }
        for (int i = 0; i < positions1.length; i++) {
            if (guardPosition == positions1[i]) {
                angle += i;
                pictureIndex = 1;
            }
        }
        for (int i = 0; i < positions2.length; i++) {
            if (guardPosition == positions2[i]) {
                angle += i;
                pictureIndex = 2;
            }
        }
        int[] levelPictures = {
                R.drawable.rule_guard0,
                R.drawable.rule_guard4,
                R.drawable.rule_guard8,
                R.drawable.rule_guard12
        };
        int[] levelTramPictures = {
                R.drawable.rule_tram_guard0,
                R.drawable.rule_tram_guard4,
                R.drawable.rule_tram_guard8,
                R.drawable.rule_tram_guard12
        };
        // Tram levels use the parallel tram drawings, indexed in the same order.
        if (svCrossing.isTramIncluded()) {
            levelPictures = levelTramPictures;
        }
        // A negative guard position means no guard picture. A fresh snapshot of the scene is shown
        // instead, after any earlier snapshot is recycled.
        if (guardPosition >= 0) {
            picture.setVisibility(View.VISIBLE);
            picture.setAngle(angle * 90);
            picture.setImageResource(levelPictures[pictureIndex]);
        } else {
            if (commentBitmap != null) {
                if (!commentBitmap.isRecycled()) {
                    commentBitmap.recycle();
                }
                commentBitmap=null;
            }
            commentBitmap = svCrossing.getBitmap();
            picture.setImageBitmap(commentBitmap);
            picture.setVisibility(View.VISIBLE);
        }
        alert.setView(dialogView);
        alert.setCancelable(true);
        alert.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {
                // Both the OK handler and the dismiss listener release the snapshot. Nulling the
                // field after recycling makes whichever of them runs second do nothing.
                if (commentBitmap != null) {
                    if (!commentBitmap.isRecycled()) {
                        commentBitmap.recycle();
                    }
                    commentBitmap=null;
                }
            }
        });
        final AlertDialog dialog = alert.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (commentBitmap != null) {
                    if (!commentBitmap.isRecycled()) {
                        commentBitmap.recycle();
                    }
                    commentBitmap=null;
                }
            }
        });
        dialog.show();
    }

    /**
     * Debug dialog that lists the number of levels and how many levels carry each tag.
     */
    public void showLevelTagsInfo() {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
        alert.setTitle("Информация");

        View dialogView = this.getLayoutInflater().inflate(R.layout.comment_dialog, null);
        TextView tvComment = (TextView) dialogView.findViewById(R.id.tvComment);

        List<Level> levels = svCrossing.getLevels();
        List<String> levelTags = new ArrayList<String>();
        List<Integer> levelCounts = new ArrayList<Integer>();

        // The first pass collects distinct tags in first-seen order, each with a zero count; the
        // second pass counts every occurrence. Example: levels tagged [a, b] and [a] give a: 2 and
        // b: 1 under a total of 2. Both passes scan the whole tag list, so the cost grows with
        // levels times tags times distinct tags.
        for (int i = 0; i < levels.size(); i++) {
            for (int j = 0; j < levels.get(i).tags.size(); j++) {
                boolean bExist=false;
                for (int k=0;k < levelTags.size(); k++) {
                    if (levels.get(i).tags.get(j).equals(levelTags.get(k))) bExist=true;
                }
                if (!bExist) {
                    levelTags.add(levels.get(i).tags.get(j));
                    levelCounts.add(0);
                }
            }
        }

        for (int i = 0; i < levels.size(); i++) {
            for (int j = 0; j < levels.get(i).tags.size(); j++) {
                for (int k=0;k < levelTags.size(); k++) {
                    if (levels.get(i).tags.get(j).equals(levelTags.get(k))) {
                        levelCounts.set(k, levelCounts.get(k) + 1);
                    }
                }
            }
        }
        String msg="Всего: "+levels.size()+"\n";

        for (int i=0;i < levelTags.size(); i++) {
            msg+=levelTags.get(i)+": "+levelCounts.get(i)+"\n";
        }

        tvComment.setText(msg);
        alert.setView(dialogView);
        alert.setCancelable(true);
        alert.setNegativeButton(android.R.string.ok, null);
        alert.create().show();
    }

	/**
	 * Offers English and Russian and preselects the current locale; any other locale preselects
	 * English.
	 */
	public void showLanguageDialog() {
        final Settings settings = new Settings(this);
		android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
		alert.setTitle(R.string.choose_language);

        final String[] data = new String[] { getResources().getString(R.string.lang_en), getResources().getString(R.string.lang_ru) };

        String lang = getResources().getConfiguration().locale.getLanguage();
        int iLang = 0;

        if (lang.equals("en")) {
            iLang = 0;
        } else if (lang.equals("ru")) {
            iLang = 1;
        }

        alert.setSingleChoiceItems(data, iLang, new DialogInterface.OnClickListener() {
            @SuppressWarnings("deprecation")
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onClick(final DialogInterface dialog, final int which) {
                String lang = null;
                switch (which) {
                case 0:
                    lang = "en";
                    break;
                case 1:
                    lang = "ru";
                    break;
                }
                // The chosen language is saved and applied, then the activity is rebuilt so every
                // view is inflated again with the new strings. It uses recreate() where available;
                // otherwise it starts a new instance and finishes this one.
                if (lang != null) {
                    FlurryUtils.logEvent("ChangeLanguage", lang);
                    settings.setLanguage(lang);
                    settings.applyLanguage(lang);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        recreate();
                    } else {
                        Intent intent = new Intent(MainActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
                dialog.dismiss();
            }
        });
		alert.setCancelable(true);
		alert.setNegativeButton(android.R.string.cancel, null);
		alert.create().show();
	}

	public void showThemeDialog() {
		android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
		alert.setTitle(R.string.theme);
        // A LinkedHashSet keeps themes in insertion order and drops the duplicate when both the
        // key unlock and a bonus add winter or autumn.
        HashSet<String> themes = new LinkedHashSet<String>();
        themes.add(getString(R.string.theme_summer));
        if (KeyStore.isKeyUnblocked(this)) {
            themes.add(getString(R.string.theme_winter));
            themes.add(getString(R.string.theme_autumn));
        }
        if (KeyStore.isBonusUnblocked(this, 3)) {
            themes.add(getString(R.string.theme_winter));
        }
        if (KeyStore.isBonusUnblocked(this, 5)) {
            themes.add(getString(R.string.theme_autumn));
        }
        String[] data = themes.toArray(new String[themes.size()]);
		alert.setItems(data, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
                // Settings.setTheme receives the position tapped in the shown list, so the list
                // order above decides the stored value. The scene then restarts to redraw with
                // that theme.
                Settings.setTheme(self(), which);
                svCrossing.restart();
			}
		});
		alert.setCancelable(true);
		alert.setPositiveButton(android.R.string.ok, null);
		alert.create().show();
	}



    /**
     * Explains the reward for the bonus on offer. Bonuses 3 and 5 replace the message with the
     * theme text; the others add only a picture. OK shows the rewarded ad only when the placement
     * is ready; otherwise the tap does nothing.
     */
    public void showUnityAdsDialog() {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
        alert.setTitle("Бонус!");
        alert.setMessage("Посмотрите рекламу и получите 2 машинки бесплатно!");

        if (prepareBonusNumber==1) {
            ImageView v = new ImageView(this);
            v.setImageResource(R.drawable.bonus1);
            alert.setView(v);


        } else if (prepareBonusNumber==2) {
            ImageView v = new ImageView(this);
            v.setImageResource(R.drawable.bonus2);
            alert.setView(v);

        } else if (prepareBonusNumber==3) {
            ImageView v = new ImageView(this);
            alert.setMessage("Посмотрите рекламу и получите зимнюю тему бесплатно!");
            v.setImageResource(R.drawable.bonus3);
            alert.setView(v);

        } else if (prepareBonusNumber==4) {
            ImageView v = new ImageView(this);
            v.setImageResource(R.drawable.bonus4);
            alert.setView(v);

        } else if (prepareBonusNumber==5) {
            ImageView v = new ImageView(this);
            alert.setMessage("Посмотрите рекламу и получите осеннюю тему бесплатно!");
            v.setImageResource(R.drawable.bonus5);
            alert.setView(v);

        } else if (prepareBonusNumber==6) {
            ImageView v = new ImageView(this);
            v.setImageResource(R.drawable.bonus6);
            alert.setView(v);
        }

        alert.setCancelable(true);
        alert.setNegativeButton(android.R.string.cancel, null);
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(UnityAds.isReady("rewardedVideo")) {
                    UnityAds.show(MainActivity.this);
                }
            }
        });
        alert.create().show();
    }








    /**
     * Bonus 1 depends only on the total count, for example more than 15 answers with bonusInterval
     * 15.
     */
    private boolean checkBonus1() {
        return Settings.getQuestionAnsweredCount(this) > bonusInterval;
    }

    /**
     * Bonuses 2 to 6 also require getQuestionAnsweredInterval to exceed bonusInterval. With 15,
     * bonus 2 needs more than 30 answers in total and an interval value above 15.
     */
    private boolean checkBonus2() {
        return Settings.getQuestionAnsweredCount(this) > 2 * bonusInterval && Settings.getQuestionAnsweredInterval(this) > bonusInterval ;
    }

    private boolean checkBonus3() {
        return Settings.getQuestionAnsweredCount(this) > 3 * bonusInterval && Settings.getQuestionAnsweredInterval(this) > bonusInterval ;
    }

    private boolean checkBonus4() {
        return Settings.getQuestionAnsweredCount(this) > 4 * bonusInterval && Settings.getQuestionAnsweredInterval(this) > bonusInterval ;
    }

    private boolean checkBonus5() {
        return Settings.getQuestionAnsweredCount(this) > 5 * bonusInterval && Settings.getQuestionAnsweredInterval(this) > bonusInterval ;
    }

    private boolean checkBonus6() {
        return Settings.getQuestionAnsweredCount(this) > 6 * bonusInterval && Settings.getQuestionAnsweredInterval(this) > bonusInterval ;
    }




    @Override
    public void onUnityAdsReady(String placementId) {
        Log.d("UnityAds", "unityads ready");
        if (placementId.equals("rewardedVideo")) {
            if (!KeyStore.isKeyUnblocked(this)) {
                unityAdsReady = true;
            }
        }
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        Log.d("UnityAds", "unityads start");

    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        FlurryUtils.logEvent("UnityAdsError", message);
        Log.d("UnityAdsError", message);
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState state) {
        MixPanel mixPanel = new MixPanel(this);
        if(state == UnityAds.FinishState.COMPLETED) {
            if (!KeyStore.isBonusUnblocked(this, 1)) {
                KeyStore.setBonusStatus(this, 1, true);
                FlurryUtils.logEvent("Bonus1Unblocked");
                mixPanel.postValue("Bonus", "bonus1", "activated");
                Settings.addAutoBonus(this, Car.simpleAutoBonus1);
                Toast.makeText(this, "Ура! На 2 машинки больше!", Toast.LENGTH_LONG).show();
            } else if (!KeyStore.isBonusUnblocked(this, 2)) {
                KeyStore.setBonusStatus(this, 2, true);
                FlurryUtils.logEvent("Bonus2Unblocked");
                mixPanel.postValue("Bonus", "bonus2", "activated");
                Settings.addAutoBonus(this, Car.simpleAutoBonus2);
                Toast.makeText(this, "Ура! На 2 машинки больше!", Toast.LENGTH_LONG).show();
            } else if (!KeyStore.isBonusUnblocked(this, 3)) {
                KeyStore.setBonusStatus(this, 3, true);
                FlurryUtils.logEvent("Bonus3Unblocked");
                Settings.setTheme(MainActivity.this, Settings.THEME_WINTER);
                svCrossing.restart();
                btnTheme.setVisibility(View.VISIBLE);
                mixPanel.postValue("Bonus", "bonus3", "activated");
                Toast.makeText(this, "Ура! Доступна зимняя тема!", Toast.LENGTH_LONG).show();
            } else if (!KeyStore.isBonusUnblocked(this, 4)) {
                KeyStore.setBonusStatus(this, 4, true);
                FlurryUtils.logEvent("Bonus4Unblocked");
                mixPanel.postValue("Bonus", "bonus4", "activated");
                Settings.addAutoBonus(this, Car.simpleAutoBonus4);
                Toast.makeText(this, "Ура! На 2 машинки больше!", Toast.LENGTH_LONG).show();

            } else if (!KeyStore.isBonusUnblocked(this, 5)) {
                KeyStore.setBonusStatus(this, 5, true);
                FlurryUtils.logEvent("Bonus5Unblocked");
                Settings.setTheme(MainActivity.this, Settings.THEME_AUTUMN);
                svCrossing.restart();
                btnTheme.setVisibility(View.VISIBLE);
                mixPanel.postValue("Bonus", "bonus5", "activated");
                Settings.setShowLevelBonus(this, 5);
                Toast.makeText(this, "Ура! Доступна осенняя тема!", Toast.LENGTH_LONG).show();

            } else if (!KeyStore.isBonusUnblocked(this, 6)) {
                KeyStore.setBonusStatus(this, 6, true);
                FlurryUtils.logEvent("Bonus6Unblocked");
                mixPanel.postValue("Bonus", "bonus6", "activated");
                Settings.addAutoBonus(this, Car.simpleAutoBonus6);
                Toast.makeText(this, "Ура! На 2 машинки больше!", Toast.LENGTH_LONG).show();

            }


            // After any completed view, the current answer state is stored and the bonus button is
            // hidden. It returns only when checkAndShowBonusButton finds the next bonus eligible.
            Settings.saveCurrentQuestionAnswered(this);
            bonusContainer.setVisibility(View.GONE);
            FlurryUtils.logEvent("UnityAdsFinish", "COMPLETED");

        } else if (state == UnityAds.FinishState.SKIPPED) {
            FlurryUtils.logEvent("UnityAdsFinish", "SKIPPED");
        } else if (state == UnityAds.FinishState.ERROR) {
            FlurryUtils.logEvent("UnityAdsFinish", "ERROR");
            Log.d("UnityAdsError", "unity ads finish error");
        }
    }

    /**
     * Delays the level transition by one second off the UI thread. onPreExecute and onPostExecute
     * run on the UI thread, so they can touch the views.
     */
    private class WaitTask extends AsyncTask<Object, Void, Void> {
        private boolean show_menu;

        public WaitTask(final boolean show_menu) {
            this.show_menu = show_menu;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // When the level ends without the menu, the comments hint flashes: it is visible
            // during the alpha animation and set invisible when the animation ends.
            if (!show_menu) {
                Animation animation= AnimationUtils.loadAnimation(self(), R.anim.alpha);

                animation.setAnimationListener(new Animation.AnimationListener(){
                    @Override
                    public void onAnimationStart(Animation a) {
                        btnCommentsHint.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation a) {
                        btnCommentsHint.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation a) {
                    }
                });
                btnCommentsHint.setVisibility(View.VISIBLE);
                btnCommentsHint.startAnimation(animation);
            }
        }

        @Override
        protected Void doInBackground(final Object... params) {
            try {
                Thread.sleep(1000);
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
            // Cleared first, which lets OnLevelComplete start a new wait again.
            waitTask = null;

            if (show_menu) {

				// The next level follows the saved order: random, next, or a relative jump of -1
				// for repeat.
				int savedOrder = Settings.getOrder(self());

                if (savedOrder==Settings.ORDER_RND) {
                    svCrossing.loadRND();
                } else if (savedOrder==Settings.ORDER_NEXT) {
                    svCrossing.loadNext();
                } else if (savedOrder==Settings.ORDER_REPEAT) {
                    svCrossing.loadRelativeJumpLevel(-1);
                }

                levelCompleted++;
                // Example: the 20th, 40th and 60th levels finished in this instance each show an
                // interstitial and preload the next one, unless test mode is on.
                if (levelCompleted % 20==0 && !KeyStore.isTestMode(self())) {
                    if (getResources().getBoolean(R.bool.show_ads) && !KeyStore.isKeyUnblocked(MainActivity.this)) {
                        Banner.show();
                        Banner.loadBanner(MainActivity.this, getString(R.string.adIntersitialId));
                    }
                }


                if (self() != null) {
                    // Increments the persisted answer count and returns it; the rating prompt
                    // appears exactly at 20 and at 60.
                    int countQuestionsAnswered = Settings.addQuestionAnsweredCount(self());

                    if (countQuestionsAnswered==20 || countQuestionsAnswered==60) {
                        AppRater.showRateDialog(self(), true);
                    }
                }

                checkAndShowBonusButton();

            } else {
                // Without the menu, the same level restarts.
                svCrossing.restart();
            }
        }
    }

    /**
     * Offers the first bonus, in order 1 to 6, that is still locked, has reached its threshold and
     * has Russian as the language. Nothing happens until Unity Ads is ready. prepareBonusNumber
     * records the choice for showUnityAdsDialog.
     */
    private void checkAndShowBonusButton() {
        if (!unityAdsReady) return;

        if (!KeyStore.isBonusUnblocked(this, 1) && checkBonus1() && Settings.isRusLang(this)) {
            bonusContainer.setVisibility(View.VISIBLE);
            btnBonus.setText(R.string.bonus);
            animBonusStar();
            prepareBonusNumber=1;
        } else if (!KeyStore.isBonusUnblocked(this, 2) && checkBonus2() && Settings.isRusLang(this)) {
            bonusContainer.setVisibility(View.VISIBLE);
            animBonusStar();
            btnBonus.setText(R.string.bonus);
            prepareBonusNumber=2;
        } else if (!KeyStore.isBonusUnblocked(this, 3) && checkBonus3() && Settings.isRusLang(this)) {
            bonusContainer.setVisibility(View.VISIBLE);
            btnBonus.setText(R.string.bonusThemeWinter);
            animBonusStar();
            prepareBonusNumber=3;
        } else if (!KeyStore.isBonusUnblocked(this, 4) && checkBonus4() && Settings.isRusLang(this)) {
            bonusContainer.setVisibility(View.VISIBLE);
            animBonusStar();
            btnBonus.setText(R.string.bonus);
            prepareBonusNumber=4;
        } else if (!KeyStore.isBonusUnblocked(this, 5) && checkBonus5() && Settings.isRusLang(this)) {
            bonusContainer.setVisibility(View.VISIBLE);
            btnBonus.setText(R.string.bonusThemeAutumn);
            animBonusStar();
            prepareBonusNumber = 5;
        } else if (!KeyStore.isBonusUnblocked(this, 6) && checkBonus6() && Settings.isRusLang(this)) {
            bonusContainer.setVisibility(View.VISIBLE);
            animBonusStar();
            btnBonus.setText(R.string.bonus);
            prepareBonusNumber = 6;
        }
    }

    /**
     * Starts the star animation next to the bonus button; the listener's callbacks do nothing.
     */
    private void animBonusStar() {
        View ivStar = findViewById(R.id.ivStar);

        Animation animation= AnimationUtils.loadAnimation(self(), R.anim.star);

        animation.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation a) {

            }

            @Override
            public void onAnimationEnd(Animation a) {

            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });


        ivStar.startAnimation(animation);
    }

	/**
	 * Returns the activity as a Context for the anonymous listeners, where this would refer to the
	 * listener object.
	 */
	public Context self() {
		return this;
	}

    /**
     * Scene snapshot shown in the comment dialog. The activity owns it, and it is recycled by the
     * dialog's OK, its dismissal, the next comment dialog or onDestroy.
     */
    private Bitmap commentBitmap=null;

    /**
     * Resolves img sources in comment HTML to bundled sign drawables by matching part of the file
     * name. The checks run in sequence, so the last match wins. Bounds are set to the intrinsic
     * size because a drawable with empty bounds is drawn at no size.
     */
    private Html.ImageGetter imgGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            if(source.contains("sign1_20_2.png")) {
                drawable = getResources().getDrawable(R.drawable.sign1_20_2);
            }
            if(source.contains("sign1_20_3.png")) {
                drawable = getResources().getDrawable(R.drawable.sign1_20_3);
            }
            if(source.contains("sign2_6.png")) {
                drawable = getResources().getDrawable(R.drawable.sign2_6);
            }
            if(source.contains("sign2_7.png")) {
                drawable = getResources().getDrawable(R.drawable.sign2_7);
            }
            if(source.contains("sign1_13.png")) {
                drawable = getResources().getDrawable(R.drawable.sign1_13);
            }
            if(source.contains("sign1_14.png")) {
                drawable = getResources().getDrawable(R.drawable.sign1_14);
            }


            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };
}
