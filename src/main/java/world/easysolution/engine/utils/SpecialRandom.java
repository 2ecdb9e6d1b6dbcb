/*
 * Keeps a short history per pair of level names in a private SharedPreferences file and uses it to
 * bias boolean draws so that one value does not keep repeating. nextBoolean registers the pair in
 * an indexed list, reads the last two values stored by setPrevRND for that pair, and either
 * repeats, flips or draws at random. clearLevelsToggle empties the list but leaves the history
 * keys in place.
 */
package world.easysolution.engine.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SpecialRandom {

    private static final String PREF_NAME = "special_random";
    /**
     * One generator shared by every call.
     */
    private static Random random = new Random();

    /**
     * Shifts the old last value into the prev_prev slot before writing the new one, so the slots
     * hold the two newest values written for uid; -1 in a slot means nothing stored yet.
     */
    public static void setPrevRND(Context context, String uid, int prev_rnd) {
        int prevrnd = getPrevRND(context, uid);
        SharedPreferences spref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spref.edit();
        editor.putInt("prev_rnd_"+uid, prev_rnd);
        editor.putInt("prev_prev_rnd_"+uid, prevrnd);
        // commit writes synchronously, so a following nextBoolean sees the new values.
        editor.commit();
    }

    private static int getPrevRND(Context context, String uid) {
        SharedPreferences spref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return spref.getInt("prev_rnd_"+uid, -1);
    }

    private static int getPrevPrevRND(Context context, String uid) {
        SharedPreferences spref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return spref.getInt("prev_prev_rnd_" + uid, -1);
    }

    public static void clearLevelsToggle(Context context) {
        try {
            SharedPreferences spref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            int count = spref.getInt("levels_toggle", 0);

            SharedPreferences.Editor editor = spref.edit();
            for (int i = 0; i < count; i++) {
                // Writing null with putString removes the key, so no stale indexed entries remain
                // once the count is reset.
                editor.putString("levels_toggle_uid" + i, null);
                editor.putString("levels_toggle_levelname1" + i, null);
                editor.putString("levels_toggle_levelname2" + i, null);
            }
            editor.putInt("levels_toggle", 0);
            editor.commit();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Rebuilds the list from the stored count and the indexed keys; a missing entry comes back as
     * empty strings, and a count of 0 gives an empty list.
     */
    public static List<LevelToggle> getLevelsToggle(Context context) {
        SharedPreferences spref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        int count = spref.getInt("levels_toggle", 0);
        List<LevelToggle> levels_toggle = new ArrayList<LevelToggle>();
        for (int i = 0; i < count; i++) {
            levels_toggle.add(new LevelToggle(
                spref.getString("levels_toggle_uid" + i, ""),
                spref.getString("levels_toggle_levelname1" + i, ""),
                spref.getString("levels_toggle_levelname2" + i, "")
            ));
        }
        return levels_toggle;
    }

    private static void setLevelsToggle(Context context, String uid, String levelname1, String levelname2) {
        List<LevelToggle> levels_toggle = getLevelsToggle(context);
        boolean added = false;
        // Stops when the same triple is already listed, so repeated calls for one pair keep a
        // single entry.
        for (int i = 0; i < levels_toggle.size(); i++) {
            if (
                levels_toggle.get(i).uid.equals(uid) &&
                levels_toggle.get(i).levelName1.equals(levelname1) &&
                levels_toggle.get(i).levelName2.equals(levelname2)
            ) {
                added = true;
                break;
            }
        }
        if (added) return;

        SharedPreferences spref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        levels_toggle.add(new LevelToggle(uid, levelname1, levelname2));

        SharedPreferences.Editor editor = spref.edit();
        // Rewrites every indexed entry, not only the new one, with the count set to the new size.
        editor.putInt("levels_toggle", levels_toggle.size());
        for (int i = 0; i < levels_toggle.size(); i++) {
            editor.putString("levels_toggle_uid" + i, levels_toggle.get(i).uid);
            editor.putString("levels_toggle_levelname1" + i, levels_toggle.get(i).levelName1);
            editor.putString("levels_toggle_levelname2" + i, levels_toggle.get(i).levelName2);
        }
        editor.commit();
    }

    public static boolean nextBoolean(Context context, String levelname1, String levelname2, boolean first_run) {
        // For example "a" and "b" give the uid "a_b".
        String uid = levelname1+"_"+levelname2;
        setLevelsToggle(context, uid, levelname1, levelname2);

        int prev_rnd = getPrevRND(context, uid);
        int prev_prev_rnd = getPrevPrevRND(context, uid);
        // Drawn on every call, even when stored history decides the result.
        boolean rnd = random.nextBoolean();
        if (prev_rnd == -1 && prev_prev_rnd == -1) {
            return rnd;
        } else if (first_run) {
            if (prev_rnd == 0) {
                return false;
            } else {
                return true;
            }
        } else if (prev_rnd != -1 && prev_prev_rnd == -1) {
            if (prev_rnd != 0) {
                return false;
            } else {
                return true;
            }
        } else if (prev_rnd == prev_prev_rnd) {
            if (prev_rnd != 0) {
                return false;
            } else {
                return true;
            }
        } else {
            return rnd;
        }
    }

}
