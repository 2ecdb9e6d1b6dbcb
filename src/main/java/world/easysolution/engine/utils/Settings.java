/*
 * Wraps the app's "settings" preference file. Static methods read and write the level position,
 * bonus ids, theme, sound, play order, per-question answers and answer counters. An instance built
 * with a context handles the device uid, screen, orientation, language and install records. Each
 * getter returns a fixed default when its key is missing, and each setter commits synchronously.
 * Per-question and per-widget values append the index or widget id to the key name, and the answer
 * counters combine with stored snapshots to give intervals.
 */
package world.easysolution.engine.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tordelin.flurryapi.FlurryUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class Settings {
    /**
     * MixPanel uses the same file name, so the keys of both classes share one namespace.
     */
    private static final String PREF_NAME = "settings";
    private Context context;

    /**
     * Compares only the language part of the current configuration locale, so any country variant
     * of "ru" or "uk" returns true.
     */
    public static boolean isRusLang(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String lang = locale.getLanguage();
        return lang.equals("ru") || lang.equals("uk");
    }

    /**
     * Level and angle indexes are committed in one edit, so they are stored together.
     */
    public static void setCurrentLevel(Context context, int currentLevelIndex, int currentLevelAngleIndex) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("save_current_level", currentLevelIndex);
        editor.putInt("save_current_angle", currentLevelAngleIndex);
        editor.commit();
    }

    /**
     * Both saved indexes read 0 before the first setCurrentLevel call.
     */
    public static int getSavedLevel(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        return settings.getInt("save_current_level", 0);
    }

    public static int getSavedAngle(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        return settings.getInt("save_current_angle", 0);
    }

    /**
     * Parses the comma string written by setAutoBonus, in order. A missing or empty value splits
     * into one empty piece, parseInt throws and the result is an empty list. With "3,5,x,7",
     * parsing stops at "x" and returns [3, 5], because the whole loop is inside the try.
     */
    public static List<Integer> getAutoBonus(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        String text = settings.getString("bonus_auto", "");
        String[] components = text.split(",");
        List<Integer> ids = new ArrayList<>();
        try {
            for (int i = 0; i < components.length; i++) {
                ids.add(Integer.parseInt(components[i]));
            }
        } catch (Exception ex) {

        }
        return ids;
    }

    public static void setAutoBonus(Context context, int[] ids) {
        SharedPreferences settings;
        settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        String value = "";
        // Joins with commas and no trailing comma: {3, 5, 7} becomes "3,5,7". An empty array
        // stores "", which getAutoBonus reads back as an empty list.
        for (int i = 0; i < ids.length; i++) {
            if (i == ids.length - 1) {
                value += ids[i];
            } else {
                value += ids[i] + ",";
            }
        }
        editor.putString("bonus_auto", value);
        editor.commit();
    }

    /**
     * Appends new ids after the stored ones, keeping their order and skipping any already present,
     * including repeats within ids itself: stored [3, 5] plus {5, 9, 9} gives [3, 5, 9].
     */
    public static void addAutoBonus(Context context, int[] ids) {
        List<Integer> list = getAutoBonus(context);
        for (int i = 0; i < ids.length; i++) {
            if (!list.contains(ids[i])) {
                list.add(ids[i]);
            }
        }
        int[] bonusIds = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            bonusIds[i] = list.get(i);
        }
        setAutoBonus(context, bonusIds);
    }

    /**
     * Holds a single bonus id; getShowLevelBonus returns 0 when none was stored.
     */
    public static void setShowLevelBonus(Context context, int bonusId) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("showLevelBonus", bonusId);
        editor.commit();
    }

    public static int getShowLevelBonus(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        return settings.getInt("showLevelBonus", 0);
    }

    public static void removeAutoBonus(Context context, int[] ids) {
        List<Integer> list = getAutoBonus(context);
        // Works on a copy of the parsed list; stored [3, 5, 3] with ids {3} leaves [5], and ids
        // that are not stored are ignored.
        List<Integer> remainingIds = new ArrayList<>(list);
        for (int i = 0; i < ids.length; i++) {
            // removeAll with a singleton list removes every copy of the value. remove(ids[i])
            // would instead call remove(int) and remove by index.
            remainingIds.removeAll(Collections.singletonList(ids[i]));
        }
        int[] bonusIds = new int[remainingIds.size()];
        for (int i = 0; i < remainingIds.size(); i++) {
            bonusIds[i] = remainingIds.get(i);
        }
        setAutoBonus(context, bonusIds);
    }

    /**
     * These values differ from TrafficSignInfo's THEME_MODE constants, where 0 means all themes
     * and summer is 1.
     */
    public static final int THEME_SUMMER = 0;
    public static final int THEME_WINTER = 1;
    public static final int THEME_AUTUMN = 2;

    public static int getTheme(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        return settings.getInt("theme", THEME_SUMMER);
    }

    public static void setTheme(Context context, int theme) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("theme", theme);
        editor.commit();
    }

    /**
     * Sound is on by default; only a stored false turns it off.
     */
    public static boolean isSoundEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        return settings.getBoolean("sound", true);
    }

    public static void setSoundEnabled(Context context, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("sound", value);
        editor.commit();
    }

    public static final int ORDER_RND = 0;
    public static final int ORDER_NEXT = 1;
    public static final int ORDER_REPEAT = 2;

    public static int getOrder(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        return settings.getInt("order", ORDER_RND);
    }

    public static void setOrder(Context context, int order) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("order", order);
        editor.commit();
    }

    public static boolean isDrawLevelInfo(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        return settings.getBoolean("draw_level_info", false);
    }

    public static void setDrawLevelInfo(Context context, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("draw_level_info", value);
        editor.commit();
    }

    /**
     * Each widget has its own key: widget id 12 reads "widget_theme_position12", which defaults to
     * 0.
     */
    public static int getWidgetThemePosition(Context context, int appWidgetId) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        return settings.getInt("widget_theme_position" + appWidgetId, 0);
    }

    public static void setWidgetThemePosition(Context context, int pos, int appWidgetId) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("widget_theme_position" + appWidgetId, pos);
        editor.commit();
    }

    /**
     * Checks the stored answers for question indexes 0 to level - 1 and returns false at the first
     * one still at -1. With level 0 nothing is checked and the result is true. The analytics call
     * runs every time the check passes on a non-test device.
     */
    public static boolean isAllAnswered(Context context, int level) {
        for (int question = 0; question < level; question++) {
            int userAnswer = Settings.getUserAnswer(context, question);
            if (userAnswer == -1) return false;
        }
        if (!FlurryUtils.isTestDevice(context)) {
            new MixPanel(context).postValue("AllAnswered", "solved", "1");
        }
        return true;
    }

    /**
     * Stores the current total answered count as the snapshot that getQuestionAnsweredInterval
     * subtracts from.
     */
    public static void saveCurrentQuestionAnswered(Context context) {
        int count = Settings.getQuestionAnsweredCount(context);
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("current_question_answered", count);
        editor.commit();
    }

    /**
     * Counts answers since the last snapshot: a total of 12 with a snapshot of 9 gives 3. Before
     * any snapshot, the whole total is returned.
     */
    public static int getQuestionAnsweredInterval(Context context) {
        int count = Settings.getQuestionAnsweredCount(context);
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        return count - settings.getInt("current_question_answered", 0);
    }

    public static int getQuestionAnsweredCount(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        return settings.getInt("question_answered_count", 0);
    }

    /**
     * Records the total answered count at this moment, so getIntervalLastBicyclistQuestion
     * measures answers given since then.
     */
    public static void setLastBicyclistQuestion(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("last_bicyclist_question", getQuestionAnsweredCount(context));
        editor.commit();
    }

    public static int getLastBicyclistQuestion(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        // The default of Integer.MAX_VALUE / 2 makes the interval very large until a first record
        // exists. It also keeps count minus the default within int range, so Math.abs never gets a
        // wrapped value.
        return settings.getInt("last_bicyclist_question", Integer.MAX_VALUE / 2);
    }

    public static int getIntervalLastBicyclistQuestion(Context context) {
        // With a count of 40 and a record at 25, this returns 15.
        return Math.abs(getQuestionAnsweredCount(context) - getLastBicyclistQuestion(context));
    }

    /**
     * Increments the stored total and returns the new value. The Flurry event fires on every call;
     * the MixPanel event fires only when the count reaches exactly 60 on a non-test device. The
     * edit is committed after both analytics calls.
     */
    public static int addQuestionAnsweredCount(Context context) {
        int count = getQuestionAnsweredCount(context);
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        count++;
        editor.putInt("question_answered_count", count);
        if (!FlurryUtils.isTestDevice(context)) {
            if (count == 60) {
                new MixPanel(context).postValue("QuestionAnsweredCount", "count", "60");
            }
        }
        FlurryUtils.logEvent("QuestionAnsweredCount", count + "");
        editor.commit();
        return count;
    }

    public static boolean isBetaWarningShowing(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        return settings.getBoolean("beta", false);
    }

    /**
     * Only ever stores true; nothing in this class sets the flag back to false.
     */
    public static void setBetaWarningShowing(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("beta", true);
        editor.commit();
    }

    public static int getQuestionAnsweredRight(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        return settings.getInt("question_answered_right", 0);
    }

    public static void addQuestionAnsweredRight(Context context) {
        int count = getQuestionAnsweredRight(context);
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("question_answered_right", ++count);
        editor.commit();
    }

    /**
     * Counts statuses equal to QUESTION_STATUS_RIGHT_ANSWER among indexes 0 to level - 1; both
     * unanswered and wrong questions count as not right.
     */
    public static int getCurrentQuestionAnsweredRight(Context context, int level) {
        int count = 0;
        for (int question = 0; question < level; question++) {
            int status = getQuestionStatus(context, question);
            if (status == QUESTION_STATUS_RIGHT_ANSWER) {
                count++;
            }
        }
        return count;
    }

    public static final int QUESTION_STATUS_NOT_ANSWERED = 0;
    public static final int QUESTION_STATUS_RIGHT_ANSWER = 1;
    public static final int QUESTION_STATUS_WRONG_ANSWER = 2;

    /**
     * The key is "question_status" followed by the index; a missing key reads as
     * QUESTION_STATUS_NOT_ANSWERED.
     */
    public static int getQuestionStatus(Context context, int index) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        return settings.getInt("question_status" + index, QUESTION_STATUS_NOT_ANSWERED);
    }

    public static void setQuestionStatus(Context context, int index, int status) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("question_status" + index, status);
        editor.commit();
    }

    /**
     * Returns -1 for a question never answered, which isAllAnswered treats as the unanswered
     * marker.
     */
    public static int getUserAnswer(Context context, int index) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        return settings.getInt("user_answer" + index, -1);
    }

    public static void setUserAnswer(Context context, int index, int answer) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("user_answer" + index, answer);
        editor.commit();
    }

    /**
     * Null until setCurrentThemePath has stored a path.
     */
    public static String getCurrentThemePath(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        return settings.getString("current_theme_path", null);
    }

    public static void setCurrentThemePath(Context context, String path) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("current_theme_path", path);
        editor.commit();
    }

    /**
     * Reads true on first use, so callers see a clear request until they store false.
     */
    public static boolean isNeedClearQuestionData(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        return settings.getBoolean("need_clear_data", true);
    }

    public static void setNeedClearQuestionData(Context context, boolean need) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("need_clear_data", need);
        editor.commit();
    }

    /**
     * The instance methods below use this context; the static methods take a context on each call
     * instead.
     */
    public Settings(Context context) {
        this.context = context;
    }

    /**
     * Builds the id from the device name followed by a random UUID, only when "uid" is missing.
     * The id is written back on every call, so it stays the same across calls and launches.
     */
    public String getStateUID() {
        SharedPreferences settings;
        settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        String deviceName = getDeviceName();
        String uid = settings.getString("uid", null);
        if (uid == null) {
            uid = deviceName + UUID.randomUUID().toString();

        }
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("uid", uid);
        editor.commit();
        return uid;
    }

    private static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case-sensitive: manufacturer "foo" with model "foo bar" gives "Foo Bar",
        // while model "bar" goes through the else branch and also gives "Foo bar".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases the first letter of each whitespace-separated word. Characters before that
     * letter pass through without clearing the flag, so "3d view" becomes "3D View". Null or empty
     * input is returned as is.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }

    public boolean isKeepScreenOn() {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        return settings.getBoolean("keep_screen_on", false);
    }

    public void setKeepScreen(boolean keep) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("keep_screen_on", keep);
        editor.commit();
    }

    public static final int ORIENTATION_AUTO = 0;
    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_LANDSCAPE = 2;

    /**
     * Returns ORIENTATION_AUTO when nothing is stored.
     */
    public int getOrientation() {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        return settings.getInt("orientation", ORIENTATION_AUTO);
    }

    public void setOrientation(int orientation) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("orientation", orientation);
        editor.commit();
    }

    public String getLanguage() {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        return settings.getString("language", null);
    }

    public void setLanguage(String language) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("language", language);
        editor.commit();
    }

    /**
     * Sets a locale on the configuration of the context's Resources, lowercasing the code first,
     * so "EN" becomes "en". A null language leaves the configuration untouched.
     */
    public void applyLanguage(String language) {
        if (language == null) return;
        Resources res = context.getResources();
        // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(language.toLowerCase());
        res.updateConfiguration(conf, dm);
    }

    /**
     * Records install data only while its key is empty: the date string ("dd.MM.yyyy.HH:mm"), its
     * millis and the hour on the first call, and the app versionName once it can be read. isFirst
     * is set when either value was missing, so the install events are logged then. When only the
     * version was missing, date and strHour are still empty in those events.
     */
    public void setInstallDateAndVersion() {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        String install_date = settings.getString("install_date", "");
        String install_version = settings.getString("install_version", "");
        String date = "";
        String version = "";
        String strHour = "";
        boolean isFirst = false;
        if (install_date.equals("")) {
            isFirst = true;
            SharedPreferences.Editor editor = settings.edit();
            Date currentDate = new Date();
            DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy.HH:mm");
            date = dateFormat.format(currentDate);
            editor.putString("install_date", date);
            editor.putLong("install_date_millis", currentDate.getTime());
            editor.commit();
            SimpleDateFormat sdf = new SimpleDateFormat("HH");
            strHour = sdf.format(currentDate);
        }
        if (install_version.equals("")) {
            isFirst = true;
            try {
                SharedPreferences.Editor editor = settings.edit();
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                version = pInfo.versionName;
                editor.putString("install_version", version);
                editor.commit();

                FlurryUtils.logEvent("installVersion", version);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (isFirst) {
            FlurryUtils.logEvent("install", date + " " + version);
            FlurryUtils.logEvent("installHour", strHour);
            Locale locale = context.getResources().getConfiguration().locale;
            FlurryUtils.logEvent("installLocale", locale.toString());
            if (!FlurryUtils.isTestDevice(context)) {
                new MixPanel(context).postValue("Country",
                        "code_lang", locale.toString());
            }
        }
    }

    /**
     * Logs the widget install events the first time it runs, then stores "widget_was_installed" so
     * later calls do nothing.
     */
    public static void reportInstallWidget(Context context) {
        SharedPreferences settings = context.getSharedPreferences(Settings.PREF_NAME,
                Context.MODE_PRIVATE);
        Boolean wasInstalled = settings.getBoolean("widget_was_installed", false);
        if (!wasInstalled) {
            FlurryUtils.logEvent("widget_was_installed");
            Locale locale = context.getResources().getConfiguration().locale;
            FlurryUtils.logEvent("installLocale", locale.toString());
            if (!FlurryUtils.isTestDevice(context)) {
                new MixPanel(context).postValue("WidgetCountry", "code", locale.getCountry(),
                        "lang", locale.getLanguage(), "code_lang", locale.toString());
            }
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("widget_was_installed", true);
            editor.commit();
        }
    }
}
