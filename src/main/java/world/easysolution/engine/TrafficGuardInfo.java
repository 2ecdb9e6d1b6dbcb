/*
 * Groups the sixteen guard types into sets whose members can replace one another, and picks a
 * random member of a type's set. checkGuard does the membership test for generateRNDPosition, and
 * the constructor uses that method so the stored type is already randomized.
 */
package world.easysolution.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TrafficGuardInfo {

    public static final int GUARD_0[] = {0, 2, 12, 14};
    public static final int GUARD_1[] = {1, 3, 13, 15};
    public static final int GUARD_4[] = {4, 8};
    public static final int GUARD_5[] = {5, 9};
    public static final int GUARD_6[] = {6, 10};
    public static final int GUARD_7[] = {7, 11};

    public float dx = 0;
    public float dy = 0;
    public List<TrafficGuardChange> changes = new ArrayList<TrafficGuardChange>();
    public boolean changeAfterAllPriorityCarsRunAways = false;

    public int trafficGuardType;

    public static boolean checkGuard(int[] guard, int trafficGuardType){

        boolean contains = false;

        // A linear scan that stops at the first match; an empty array gives false.
        for (int i = 0; i < guard.length; i++){
            if (guard[i] == trafficGuardType) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    // Picks a random type from the group the given type belongs to
    public static int generateRNDPosition(int trafficGuardType){
        // Groups are tested in order, and each call makes a new Random; a type in no group, such
        // as 16, comes back unchanged, while 4 yields 4 or 8.
        int newTrafficGuardType = trafficGuardType;
        Random random = new Random();
        if (checkGuard(GUARD_0, trafficGuardType ))
            return GUARD_0[ random.nextInt(GUARD_0.length)  ];
        if (checkGuard(GUARD_1, trafficGuardType ))
            return GUARD_1[ random.nextInt(GUARD_1.length)  ];
        if (checkGuard(GUARD_4, trafficGuardType ))
            return GUARD_4[ random.nextInt(GUARD_4.length)  ];
        if (checkGuard(GUARD_5, trafficGuardType ))
            return GUARD_5[ random.nextInt(GUARD_5.length)  ];
        if (checkGuard(GUARD_6, trafficGuardType ))
            return GUARD_6[ random.nextInt(GUARD_6.length)  ];
        if (checkGuard(GUARD_7, trafficGuardType ))
            return GUARD_7[ random.nextInt(GUARD_7.length)  ];
        return  newTrafficGuardType;
    }

    public TrafficGuardInfo(int trafficGuardType, float dx, float dy){

        this.trafficGuardType = generateRNDPosition(trafficGuardType);
        // dx and dy are stored as given, without scaling.
        this.dx = dx;
        this.dy = dy;

    }

}
