/*
 * Holds the four points where StarPath draws stars; each one starts with -10000 in every field
 * until the caller assigns values.
 */
package world.easysolution.engine;

public class StarPositions {

    public StarPoint  leftBack = new StarPoint( -10000, -10000, -10000, -10000 );
    public StarPoint  leftForward;
    public StarPoint  rightBack;
    public StarPoint  rightForward;

    public StarPositions(){
        leftForward = new StarPoint( -10000, -10000, -10000, -10000 );
        rightBack = new StarPoint( -10000, -10000, -10000, -10000 );
        rightForward = new StarPoint( -10000, -10000, -10000, -10000 );
    }
}
