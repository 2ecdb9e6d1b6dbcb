/*
 * Pairs a step count with a guard type that is randomized within its group when the object is
 * built.
 */
package world.easysolution.engine;

public class TrafficGuardChange {

    int step = 0;
    int newTrafficType = 0;

    public TrafficGuardChange(int step, int newTrafficType){

        this.step = step;
        this.newTrafficType = TrafficGuardInfo.generateRNDPosition(newTrafficType);
    }

}
