/*
 * Holds one mutable box as four public floats, two for position and w and h for size, all set by
 * the constructor.
 */
package world.easysolution.engine;

/**
 * A box in scene pixels that one bonus star is centred in.
 */
public class StarPoint {

    public float x;
    public float y;
    public float w;
    public float h;

    public StarPoint(float x, float y, float w, float h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }
}
