/*
 * Holds one roadside decoration: a type string, a centre position and scale given as fractions of
 * a 600-unit square field, a rotation angle and a THEME_MODE_* value. Level.addDecor builds these
 * from pixel rectangles.
 */
package world.easysolution.engine;

/** Декоративная информация вне дороги **/
public class DecorInfo {
    
    public static final int THEME_MODE_ALL = 0;
    public static final int THEME_MODE_ONLY_SUMMER = 1;
    public static final int THEME_MODE_ONLY_WINTER = 2;
    public static final int THEME_MODE_ONLY_AUTUMN = 3;

    public String decorType;
    public float dx = 0f, dy = 0f, angle = 0f;
    //по умолчанию 1, если в 2 раза больше - 2;
    public float signScale = 1f; 
    /**
     * Stays THEME_MODE_ALL unless the seven-argument constructor or setThemeMode changes it. No
     * range check is made.
     */
    private int themeMode = THEME_MODE_ALL;

    public DecorInfo(String decorType, float dx, float dy, float angle) {
        this(decorType, dx, dy, angle, 1f);
    }

    public DecorInfo(String decorType, float dx, float dy, float angle, float scale) {
        this.decorType = decorType;
        this.dx = dx;
        this.dy = dy;
        this.angle = angle;
        this.signScale = scale;
    }
    
    /**
     * Keeps the centre of a rectangle in the 600-unit layout and flips y so it grows upwards. For
     * example, x=100, y=200, width=60, height=40 gives dx=130/600≈0.217, dy=(600-220)/600≈0.633
     * and signScale=0.1; height only affects dy.
     */
    public DecorInfo(String decorType, float x, float y, float width, float height, float angle) {
        this.decorType = decorType;
        //dx +width/2 - середина поля на экране, обработка происходит по центру знака
        this.dx = (x + width / 2) / 600f;
        this.dy = (600f - (y + height / 2)) / 600f;
        this.angle = angle;
        this.signScale = width / 600f;
    }

    public DecorInfo(int themeMode, String decorType, float x, float y, float width, float height, float angle) {
        this(decorType, x, y, width, height, angle);
        setThemeMode(themeMode);
    }
    
    public int getThemeMode() {
        return themeMode;
    }
    
    public void setThemeMode(int themeMode) {
        this.themeMode = themeMode;
    }
}
