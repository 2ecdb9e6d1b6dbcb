/*
 * Pairs a step with one of four blink modes, in package-visible fields that other engine classes
 * read.
 */
package world.easysolution.engine;

public class BlinkChange {
	
	public static final int BLINK_MODE_NOT_NEEDED = 0;
	public static final int BLINK_MODE_LEFT = 1;
	public static final int BLINK_MODE_RIGHT = 2;
	public static final int BLINK_MODE_LEFT_AND_RIGHT = 3;

	int step = 0;
	int blinkMode = BlinkChange.BLINK_MODE_NOT_NEEDED;
	
	public BlinkChange(int step, int blinkMode){
		this.step = step;
		this.blinkMode = blinkMode;
	}
}
