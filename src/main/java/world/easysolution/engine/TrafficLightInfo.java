/*
 * Holds a traffic light's constructor arguments apart from the Context: type code, fractional
 * position, blink flag and angle; the four-argument form sets angle to 0.
 */
package world.easysolution.engine;

public class TrafficLightInfo {
	public int trafficLightType;
	public float dx = 0.0f;
	public float dy = 0.0f;
	public boolean needBlink = false;
	public float angle = 0.0f;

	public TrafficLightInfo(int trafficLightType0, float dx0, float dy0, boolean needBlink0,
			float angle0)
	{
		trafficLightType = trafficLightType0;
		dx = dx0;
		dy = dy0;
		needBlink = needBlink0;
		angle = angle0; 
	}
	
	public TrafficLightInfo(int trafficLightType0, float dx0, float dy0, boolean needBlink0) {
		this(trafficLightType0, dx0, dy0, needBlink0, 0.0f);
	}
}
