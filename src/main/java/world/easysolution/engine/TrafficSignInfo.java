/*
 * Holds how one traffic sign is placed: a type code, an offset dx/dy, an angle and a scale as
 * public fields set by the constructors, plus a private theme mode behind a getter and setter.
 */
package world.easysolution.engine;

public class TrafficSignInfo {
    public int trafficSignType;
    public float dx = 0f;
    public float dy = 0f;
    public float angle = 0f;
    public float signScale = 1f;

    /**
     * Starts as THEME_MODE_ALL; neither constructor takes a mode, so only setThemeMode changes it.
     */
    private int themeMode = THEME_MODE_ALL;

    public static final int THEME_MODE_ALL = 0;
    public static final int THEME_MODE_ONLY_SUMMER = 1;
    public static final int THEME_MODE_ONLY_WINTER = 2;
    public static final int THEME_MODE_ONLY_AUTUMN = 3;

    public TrafficSignInfo(int trafficSignType, float dx, float dy, float angle, float signScale) {
        this.trafficSignType = trafficSignType;
        this.dx = dx;
        this.dy = dy;
        this.angle = angle;
        this.signScale = signScale;
    }

    public TrafficSignInfo(int trafficSignType, float dx, float dy, float angle) {
        // Delegates with a scale of 1f.
        this(trafficSignType, dx, dy, angle, 1f);
    }

    public int getThemeMode() {
        return themeMode;
    }

    public void setThemeMode(int themeMode) {
        this.themeMode = themeMode;
    }
}
