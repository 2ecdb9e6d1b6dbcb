/*
 * Records a step number together with a list of traffic light type codes, with constructors taking
 * one to six codes that are appended in argument order. Both fields are package-private, so code
 * in the engine package reads them directly.
 */
package world.easysolution.engine;

import java.util.ArrayList;
import java.util.List;

public class TrafficLightChange {

	public TrafficLightChange(int step0, int trafficLightType0) {
		step = step0;
		newTrafficType.add(trafficLightType0);
	}

	public TrafficLightChange(int step0, int trafficLightType0,
			int trafficLightType1) {
		step = step0;
		newTrafficType.add(trafficLightType0);
		newTrafficType.add(trafficLightType1);
	}

	public TrafficLightChange(int step0, int trafficLightType0,
			int trafficLightType1, int trafficLightType2) {
		step = step0;
		newTrafficType.add(trafficLightType0);
		newTrafficType.add(trafficLightType1);
		newTrafficType.add(trafficLightType2);
	}

	public TrafficLightChange(int step0, int trafficLightType0,
			int trafficLightType1, int trafficLightType2, int trafficLightType3) {
		step = step0;
		newTrafficType.add(trafficLightType0);
		newTrafficType.add(trafficLightType1);
		newTrafficType.add(trafficLightType2);
		newTrafficType.add(trafficLightType3);
	}

	public TrafficLightChange(int step, int trafficLightType, int trafficLightType2, int trafficLightType3,
			int trafficLightType4, int trafficLightType5) {
		this.step = step;
		newTrafficType.add(trafficLightType);
		newTrafficType.add(trafficLightType2);
		newTrafficType.add(trafficLightType3);
		newTrafficType.add(trafficLightType4);
		newTrafficType.add(trafficLightType5);
	}

	public TrafficLightChange(int step, int trafficLightType, int trafficLightType2, int trafficLightType3,
			int trafficLightType4, int trafficLightType5, int trafficLightType6) {
		this.step = step;
		newTrafficType.add(trafficLightType);
		newTrafficType.add(trafficLightType2);
		newTrafficType.add(trafficLightType3);
		newTrafficType.add(trafficLightType4);
		newTrafficType.add(trafficLightType5);
		newTrafficType.add(trafficLightType6);
	}

	/**
	 * Declared after the constructors, but Java runs field initializers before each constructor
	 * body, so newTrafficType is already an empty list when the constructors add to it.
	 */
	int step = 0;
	List<Integer> newTrafficType = new ArrayList<Integer>();
}
