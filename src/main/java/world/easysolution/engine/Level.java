/*
 * Describes one level: a crossing layout id plus the cars, traffic lights, signs, decorations,
 * light changes, optional traffic guard and tags placed on it, along with display and checking
 * flags. Lists start empty, so the add methods can be called straight after either constructor,
 * and other code reads the public fields directly.
 */
package world.easysolution.engine;

import java.util.ArrayList;
import java.util.List;

public class Level {

    /**
     * Layout ids are fixed numbers rather than a sequence. There are gaps (2, 11, 12), and related
     * layouts can be far apart, such as 14 and 103, so a new layout needs an id not used by any
     * constant here.
     */
    public static final int CROSSING_RAVN = 0;
    public static final int CROSSING_LEFT_RIGHT = 1;

    public static final int CROSSING_TOP_LEFT = 3;
    public static final int CROSSING_TOP_RIGHT = 4;
    public static final int CROSSING_BOTTOM_LEFT = 5;
    public static final int CROSSING_BOTTOM_RIGHT = 6;

    public static final int CROSSING_T_RAVN = 7;
    public static final int CROSSING_T_BOTTOM_LEFT = 8;
    public static final int CROSSING_T_LEFT_RIGHT = 9;
    public static final int CROSSING_T_BOTTOM_RIGHT = 10;

    public static final int CROSSING_BOTTOM_RIGHT2_TRAM_LEFT_RIGHT = 14;
    public static final int CROSSING_BOTTOM_RIGHT2_TRAM_LEFT_RIGHT_NEW = 103;
    public static final int CROSSING_RAVN2_TRAM_LEFT_RIGHT = 13;
    public static final int CROSSING_BOTTOM_LEFT2_TRAM_LEFT_RIGHT = 15;

    public static final int CROSSING_T2_BOTTOM_RIGHT = 16;
    public static final int CROSSING_T2_RAVN_TYPIK = 17;

    public static final int CROSSING_Y_RAVN = 18;
    public static final int CROSSING_Y_TOP_LEFT = 20;
    public static final int CROSSING_Y_BOTTOM_RIGHT = 21;

    public static final int CROSSING_REPAIR_ROAD = 32;

    public static final int CROSSING_REPAIR_CAR = 34;

    public static final int CROSSING_BRIDGE = 37;
    public static final int CROSSING_BRIDGE2 = 38;
    public static final int CROSSING_BRIDGE3 = 61;

    public static final int CROSSING_T_TRAM = 39;

    public static final int CROSSING_PARKING = 29;
    public static final int CROSSING_PARKING2 = 40;
    public static final int CROSSING_PARKING3 = 95;

    public static final int CROSSING_ROUNDABOUT = 41;
    public static final int CROSSING_ROUNDABOUT2 = 49;
    public static final int CROSSING_ROUNDABOUT3 = 72;
    public static final int CROSSING_ROUNDABOUT4 = 73;
    public static final int CROSSING_TRAIN = 42;
    public static final int CROSSING_TRAIN2 = 56;
    public static final int CROSSING_TRAIN3 = 57;
    public static final int CROSSING_TRAM4 = 62;
    
    public static final int CROSSING3_TRAM4 = 71;
    
    public static final int CROSSING_CROSSING3 = 43;
    public static final int CROSSING_CROSSING3_2A2 = 51;
    public static final int CROSSING_CROSSING3_TRAM = 52;
    public static final int CROSSING_CROSSING3_TRAM2 = 53;
    public static final int CROSSING_CROSSING3_TRAM3 = 54;

    public static final int CROSSING_PEDIASTRIAN = 45;
    public static final int CROSSING_PEDIASTRIAN2 = 46;
    public static final int CROSSING_PEDIASTRIAN3 = 47;
    public static final int CROSSING_PEDIASTRIAN4 = 58;
    public static final int CROSSING_ROAD = 86;
    public static final int CROSSING_ROAD2 = 98;
    public static final int CROSSING_ROAD3 = 44;
    public static final int CROSSING_ROAD4 = 99;
    public static final int CROSSING_T_BOTTOM_4X2 = 97;
    public static final int CROSSING_T_BOTTOM_4X2_3 = 111;
    public static final int CROSSING_CIRCLE = 96;
    public static final int CROSSING_GROUND = 67;
    public static final int CROSSING_GROUND3 = 69;

    public static final int CROSSING_T_RAVN_GROUND = 63;
    public static final int CROSSING_T_RAVN_BEND = 115;
    public static final int CROSSING_T_RAVN_SIGN_GROUND = 64;
    public static final int CROSSING_TRAM_CROSS = 60;
    public static final int CROSSING_TRAM_T_Y_LEFT_RIGHT = 109;
    public static final int CROSSING_TRAM_AND_PEDIASTRIAN = 80;
    public static final int CROSSING_RAZEZD = 87;
    public static final int CROSSING_SYZHENIE = 88;
    public static final int CROSSING_TO_MAIN_THREAD1 = 89;
    public static final int CROSSING_TO_MAIN_THREAD2 = 90;
    public static final int CROSSING_SYZHENIE2 = 91;
    public static final int CROSSING_SYZHENIE2_1 = 92;

    public static final int CROSSING_RAZVOROT = 94;

    public static final int CROSSING_BUS_PRIORITY = 85;
    public static final int CROSSING_BUS_PRIORITY2 = 93;

    public static final int CROSSING_DEPO = 59;
    public static final int CROSSING_T_GROUND_BOTTOM_RIGHT = 66;
    public static final int CROSSING_T_GROUND_BOTTOM_RIGHT_BEND = 114;
    public static final int CROSSING_T_RAVN_GROUND_STOP = 84;
    public static final int CROSSING_Y_BOTTOM_RIGHT_STOP = 83;
    public static final int CROSSING_Y_TOP_LEFT_STOP = 82;
    
    public static final int CROSSING_VUEZD1 = 74;
    public static final int CROSSING_VUEZD2 = 75;
    public static final int CROSSING_VUEZD3 = 76;
    public static final int CROSSING_VUEZD4_FUELPUMP = 77;
    public static final int CROSSING_VUEZD5 = 78;
    public static final int CROSSING_VUEZD6 = 79;
    public static final int CROSSING_VUEZD7 = 102;
    public static final int CROSSING_VUEZD11 = 104;
    public static final int CROSSING_VUEZD12 = 105;
    public static final int CROSSING_VUEZD13 = 106;
    public static final int CROSSING_VUEZD14 = 107;
    public static final int CROSSING_VUEZD15_REPAIR = 113;

    public static final int CROSSING_TRAM_LEFT_BOTTOM_NEW = 108;
    public static final int CROSSING_OBSTRUCTION = 100;
    public static final int CROSSING_MAIN_ROAD_STOP = 101;

    public static final int CROSSING_BEND = 110;

    public static final int CROSSING_ALL_TURN_RIGHT_WITH_GUARD = 112;

    /**
     * Holds the six plain crossing ids 0, 1 and 3 to 6, in that order.
     */
    public static final int[] GUARD_CROSSING = {CROSSING_RAVN, CROSSING_LEFT_RIGHT, CROSSING_TOP_LEFT, CROSSING_TOP_RIGHT, CROSSING_BOTTOM_LEFT, CROSSING_BOTTOM_RIGHT};

    /**
     * Holds one of the CROSSING_* ids and defaults to CROSSING_RAVN (0).
     */
    public int crossingType = CROSSING_RAVN;

    public static final int COUNTRY_MODE_ALL = 0;
    public static final int COUNTRY_MODE_ONLY_RU_UK = 1;
    
    /**
     * Each list begins empty and non-null. Only the first constructor can swap cars and
     * static_cars for other list objects.
     */
    public List<CarInfo> cars = new ArrayList<CarInfo>();
    public List<CarInfo> static_cars = new ArrayList<CarInfo>();
    public List<CarInfo> loop_cars = new ArrayList<CarInfo>();
    public List<TrafficLightInfo> trafficLights = new ArrayList<TrafficLightInfo>();
    public List<TrafficSignInfo> trafficSigns = new ArrayList<TrafficSignInfo>();
    public List<DecorInfo> decors = new ArrayList<DecorInfo>();
    public List<TrafficLightChange> trafficLightsChanges = new ArrayList<TrafficLightChange>();
    /**
     * Stays null until setTrafficGuard is called, so readers must allow for a level with no guard.
     */
    public TrafficGuardInfo trafficGuard;
    /**
     * Unlike info, which defaults to an empty string, comment defaults to null.
     */
    public String comment = null;
    public String info = "";
    public int trafficLightMode = 0;
    public int bonusNumber = 0;
    /**
     * showPlainSigns starts false while allowPlainSigns starts true.
     */
    public boolean showBonusPreview = false;
    public boolean showPlainSigns = false;
    public boolean allowPlainSigns = true;
    public List<String> tags = new ArrayList<String>();
    
    public boolean checkMultipleLastCars = false;
    /**
     * Holds a COUNTRY_MODE_* value.
     */
    public int countryMode = COUNTRY_MODE_ALL;

    /**
     * Stores the given lists themselves, not copies, so later changes made through either
     * reference are seen by both the level and the caller. A null argument leaves that field null.
     */
    public Level(int crossingType, List<CarInfo> cars, List<CarInfo> static_cars) {
        this.crossingType = crossingType;
        this.cars = cars;
        this.static_cars = static_cars;
    }

    /**
     * Appends the cars in argument order to the fresh list. With no arguments, cars stays empty,
     * and static_cars stays empty in every case.
     */
    public Level(int crossingType, CarInfo... carInfos) {
        this.crossingType = crossingType;
        for (int i = 0; i < carInfos.length; i++) {
            cars.add(carInfos[i]);
        }
    }
    
    /**
     * Keeps insertion order and does no null check, so a null info is stored as is.
     */
    public void addTrafficLight(TrafficLightInfo info) {
        trafficLights.add(info);
    }
    
    public void addTrafficSign(TrafficSignInfo info) {
        trafficSigns.add(info);
    }
    
    public void addDecor(DecorInfo info) {
        decors.add(info);
    }
    
    /**
     * Builds the decor from a pixel rectangle through DecorInfo's seven-argument constructor, so
     * the stored values are centre fractions of the 600-unit field with the given theme mode.
     */
    public void addDecor(int themeMode, String decorType, float x, float y, float width, float height, float angle) {
        addDecor(new DecorInfo(themeMode, decorType, x, y, width, height, angle));
    }

    public void setTrafficGuard(TrafficGuardInfo trafficGuard) {
        this.trafficGuard = trafficGuard;
    }
    
    /**
     * Appends in the given order without checking for duplicates, so adding the same tag twice
     * keeps two entries.
     */
    public void addTag(String...tags) {
        for (int i=0; i < tags.length; i++) this.tags.add(tags[i]);
    }
}
