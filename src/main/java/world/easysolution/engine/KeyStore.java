/*
 * Static helpers over one private SharedPreferences file named keystore. It holds boolean flags
 * for the unlock key, numbered bonuses, test mode and debug mode, and any flag never written reads
 * as false.
 */
package world.easysolution.engine;

import android.content.Context;
import android.content.SharedPreferences;

public class KeyStore {
    
    public static boolean isFullVersion(Context context) {
        String pkg = context.getPackageName();
        // Matches "full" anywhere in the package name, not only as a suffix.
        return pkg.contains("full");
    }
    
    public static boolean isKeyUnblocked(Context context) {
        // A stored true wins. Otherwise the package-name check decides, so a full build reports
        // unlocked even with no flag stored.
        boolean unblocked = context.getSharedPreferences("keystore", 0).getBoolean("key", false);
        if (unblocked) return true;
        return isFullVersion(context);
    }
    
    public static void setKeyStatus(Context context, boolean unblocked) {
        SharedPreferences.Editor edit = context.getSharedPreferences("keystore", 0).edit();
        edit.putBoolean("key", unblocked);
        // commit writes synchronously on the calling thread, and its success result is ignored.
        edit.commit();
    }

    public static boolean isBonusUnblocked(Context context, int bonusNumber) {
        // Each bonus has its own key made by appending the number; for example, bonus 3 is stored
        // under bonus3.
        boolean unblocked = context.getSharedPreferences("keystore", 0).getBoolean("bonus" + bonusNumber, false);
        if (unblocked)
            return true;
        return false;
    }
    
    public static void setBonusStatus(Context context, int bonusNumber, boolean unblocked) {
        SharedPreferences.Editor edit = context.getSharedPreferences("keystore", 0).edit();
        edit.putBoolean("bonus" + bonusNumber, unblocked);
        edit.commit();
    }

    public static void setTestMode(Context context, boolean testmode) {
        SharedPreferences.Editor edit = context.getSharedPreferences("keystore", 0).edit();
        edit.putBoolean("testmode", testmode);
        edit.commit();
    }

    public static boolean isTestMode(Context context) {
        boolean testMode = context.getSharedPreferences("keystore", 0).getBoolean("testmode", false);
        return testMode;
    }
    
    public static void setDebugStatus(Context context, boolean debug) {
        SharedPreferences.Editor edit = context.getSharedPreferences("keystore", 0).edit();
        edit.putBoolean("debug", debug);
        edit.commit();
    }
    
    public static boolean isDebug(Context context) {
        boolean debug = context.getSharedPreferences("keystore", 0).getBoolean("debug", false);
        return debug;
    }

}
