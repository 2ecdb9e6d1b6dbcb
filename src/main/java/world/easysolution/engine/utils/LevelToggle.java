/*
 * Groups a uid with two level names, all public fields set by the constructor.
 */
package world.easysolution.engine.utils;

public class LevelToggle {
    public String uid;
    public String levelName1;
    public String levelName2;

    public LevelToggle(String uid, String levelName1, String levelName2) {
        this.uid = uid;
        this.levelName1 = levelName1;
        this.levelName2 = levelName2;
    }
}
