/*
 * Builds the ordered list of levels that the game scene plays, one Level per crossing situation.
 * Each level gets its moving cars through auto, which is handed the cars made before it so that
 * their types can differ, and then gets its signs, lights, guard, decor, tags, info text and
 * comment file. The scene lets a car go only when no waiting car has a smaller priority number. It
 * applies light and guard changes when the count of cars that have left reaches a change's step.
 * One slot takes one of two variants at random, with the pick stored through SpecialRandom. The
 * order of the list is the level numbering that the scene saves and shows.
 */
package world.easysolution.engine;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import world.easysolution.engine.utils.Settings;
import world.easysolution.engine.utils.SpecialRandom;
import world.easysolution.pddcrossing.R;

/**
 * The level list. It is built anew for every load, so the cars are drawn again from their type
 * arrays (bonus cars included once unlocked) and the guard gets a new position from its group.
 */
public class Levels {

    /**
     * firstRun repeats the last pick of the alternative levels, so a restored level stays the same.
     */
    public static List<Level> getLevels(Context context, boolean firstRun) {
        // Each tag text is read once, so equal tags are the same object in every level.
        String crossroads = context.getString(R.string.tag_crossroads);
        String tCrossroads = context.getString(R.string.tag_t_crossroads);
        String prioritySigns = context.getString(R.string.tag_priority_signs);
        String trafficLights = context.getString(R.string.tag_traffic_lights);
        String trafficGuard = context.getString(R.string.tag_traffic_guard);
        String tram = context.getString(R.string.tag_tram);
        String specialCar = context.getString(R.string.tag_special_car);
        // These tag texts end up in Level.tags, which SceneView joins with commas when
        // drawLevelInfo is set.
        String pediastrian = context.getString(R.string.tag_pediastrian_and_bike);

        // Adding order is level order: SceneView stores and saves an index into this list, so
        // inserting a level shifts every saved index after it.
        List<Level> levels = new ArrayList<Level>();
        Level level;
        // car and car2 are reused for every level, and each auto call receives the earlier cars of
        // the same level so its type can be kept apart from theirs.
        CarInfo car, car2;

        // Equal crossing: the left-turner gives way to the oncoming car.
        car = auto(context, CarPath.PATH_TYPE_FROM_BOTTOM_TURN_LEFT, 2, true, false);
        // SceneView.createCar assigns this same blinkChanges list to the Car built from this info.
        car.blinkChanges.add(new BlinkChange(45, BlinkChange.BLINK_MODE_NOT_NEEDED));
        level = new Level(Level.CROSSING_RAVN, car,
                auto(context, CarPath.PATH_TYPE_FROM_TOP_FORWARD, 1, false, false, car));
        // Every decor position is given once per theme, and the scene keeps only entries whose
        // mode matches the current theme, so each position shows one tree in summer, winter or
        // autumn.
        level.addDecor(DecorInfo.THEME_MODE_ONLY_SUMMER, Decor.TREE_SUMMER_01, 20, 20, 120, 120, 0);
        level.addDecor(DecorInfo.THEME_MODE_ONLY_SUMMER, Decor.TREE_SUMMER_02, 460, 460, 120, 120, 0);
        level.addDecor(DecorInfo.THEME_MODE_ONLY_WINTER, Decor.TREE_02, 20, 20, 120, 120, 0);
        level.addDecor(DecorInfo.THEME_MODE_ONLY_WINTER, Decor.TREE_02, 460, 460, 120, 120, 0);
        level.addDecor(DecorInfo.THEME_MODE_ONLY_AUTUMN, Decor.TREE_AUTUMN_01, 20, 20, 120, 120, 0);
        level.addDecor(DecorInfo.THEME_MODE_ONLY_AUTUMN, Decor.TREE_AUTUMN_02, 460, 460, 120, 120, 0);
        level.info = "equal, left turn";
        level.comment = "comments/level_01.html";
        level.addTag(crossroads);
        levels.add(level);

        // Main road left-right: 2.1 on it, 2.4 on the secondary road.
        car = auto(context, CarPath.PATH_TYPE_FROM_RIGHT_FORWARD, 1, false, false);
        car2 = auto(context, CarPath.PATH_TYPE_FROM_LEFT_TURN_LEFT, 2, true, false, car);
        level = new Level(Level.CROSSING_LEFT_RIGHT, car, car2,
                auto(context, CarPath.PATH_TYPE_FROM_BOTTOM_FORWARD, 3, false, false, car, car2));
        level.addTrafficSign(new TrafficSignInfo(TrafficSign.TRAFFIC_SIGN_2_1, 0.28f, 0.73f, 0));
        level.addTrafficSign(new TrafficSignInfo(TrafficSign.TRAFFIC_SIGN_2_1, 0.72f, 0.27f, 0));
        level.addTrafficSign(new TrafficSignInfo(TrafficSign.TRAFFIC_SIGN_2_4, 0.73f, 0.72f, 0));
        level.addTrafficSign(new TrafficSignInfo(TrafficSign.TRAFFIC_SIGN_2_4, 0.27f, 0.28f, 0));
        level.info = "main road, signs 2.1 2.4";
        level.comment = "comments/level_02.html";
        level.addTag(crossroads, prioritySigns);
        levels.add(level);

        // Traffic lights turn when the first car has left.
        car = auto(context, CarPath.PATH_TYPE_FROM_LEFT_FORWARD, 1, false, false);
        level = new Level(Level.CROSSING_RAVN, car,
                auto(context, CarPath.PATH_TYPE_FROM_BOTTOM_FORWARD, 2, false, false, car));
        // Light order matters: a TrafficLightChange gives its new types by index, so the i-th type
        // lands on the i-th light added here.
        level.addTrafficLight(new TrafficLightInfo(TrafficLight.TRAFFIC_LIGHT_RED_0, 0.74f, 0.74f, false));
        level.addTrafficLight(new TrafficLightInfo(TrafficLight.TRAFFIC_LIGHT_GREEN_90, 0.26f, 0.74f, false));
        level.addTrafficLight(new TrafficLightInfo(TrafficLight.TRAFFIC_LIGHT_RED_180, 0.26f, 0.26f, false));
        level.addTrafficLight(new TrafficLightInfo(TrafficLight.TRAFFIC_LIGHT_GREEN_270, 0.74f, 0.26f, false));
        // Step 1 is compared with the count of cars that have left, so this fires in
        // SceneView.OnStop when the first car leaves and turns each red into green and each green
        // into red.
        level.trafficLightsChanges.add(new TrafficLightChange(1, TrafficLight.TRAFFIC_LIGHT_GREEN_0,
                TrafficLight.TRAFFIC_LIGHT_RED_90, TrafficLight.TRAFFIC_LIGHT_GREEN_180, TrafficLight.TRAFFIC_LIGHT_RED_270));
        level.info = "lights change";
        level.comment = "comments/level_03.html";
        level.addTag(crossroads, trafficLights);
        levels.add(level);

        // Yellow blinking lights: the signs rule.
        car = auto(context, CarPath.PATH_TYPE_FROM_LEFT_FORWARD, 1, false, false);
        level = new Level(Level.CROSSING_LEFT_RIGHT, car,
                auto(context, CarPath.PATH_TYPE_FROM_BOTTOM_TURN_RIGHT, 2, false, true, car));
        // The true flag becomes needBlink of the TrafficLight built in the scene.
        level.addTrafficLight(new TrafficLightInfo(TrafficLight.TRAFFIC_LIGHT_NO_LIGHT_0, 0.74f, 0.74f, true));
        level.addTrafficLight(new TrafficLightInfo(TrafficLight.TRAFFIC_LIGHT_NO_LIGHT_90, 0.26f, 0.74f, true));
        level.addTrafficLight(new TrafficLightInfo(TrafficLight.TRAFFIC_LIGHT_NO_LIGHT_180, 0.26f, 0.26f, true));
        level.addTrafficLight(new TrafficLightInfo(TrafficLight.TRAFFIC_LIGHT_NO_LIGHT_270, 0.74f, 0.26f, true));
        level.addTrafficSign(new TrafficSignInfo(TrafficSign.TRAFFIC_SIGN_2_4, 0.80f, 0.70f, 0));
        level.addTrafficSign(new TrafficSignInfo(TrafficSign.TRAFFIC_SIGN_2_1, 0.30f, 0.80f, 0));
        level.addTrafficSign(new TrafficSignInfo(TrafficSign.TRAFFIC_SIGN_2_4, 0.20f, 0.30f, 0));
        level.addTrafficSign(new TrafficSignInfo(TrafficSign.TRAFFIC_SIGN_2_1, 0.70f, 0.20f, 0));
        // The scene itself never reads trafficLightMode; SceneView only passes it, together with
        // the comment file, to OnPrepareLevelComment.
        level.trafficLightMode = 2;
        level.info = "yellow blinking";
        level.comment = "comments/level_04.html";
        level.addTag(crossroads, trafficLights, prioritySigns);
        levels.add(level);

        // Lights off on an equal T crossing.
        car = auto(context, CarPath.PATH_TYPE_FROM_BOTTOM_TURN_RIGHT, 1, false, true);
        level = new Level(Level.CROSSING_T_RAVN, car,
                auto(context, CarPath.PATH_TYPE_FROM_LEFT_FORWARD, 2, false, false, car));
        // Only three lights are placed here, and none of them blinks.
        level.addTrafficLight(new TrafficLightInfo(TrafficLight.TRAFFIC_LIGHT_NO_LIGHT_0, 0.74f, 0.74f, false));
        level.addTrafficLight(new TrafficLightInfo(TrafficLight.TRAFFIC_LIGHT_NO_LIGHT_90, 0.26f, 0.74f, false));
        level.addTrafficLight(new TrafficLightInfo(TrafficLight.TRAFFIC_LIGHT_NO_LIGHT_270, 0.74f, 0.26f, false));
        level.trafficLightMode = 1;
        level.info = "lights off, T";
        level.comment = "comments/level_05.html";
        level.addTag(tCrossroads, trafficLights);
        levels.add(level);

        // The guard turns when both cars of the open direction have left.
        car = auto(context, CarPath.PATH_TYPE_FROM_LEFT_FORWARD, 1, false, false);
        car2 = auto(context, CarPath.PATH_TYPE_FROM_RIGHT_FORWARD, 1, false, false, car);
        level = new Level(Level.CROSSING_RAVN, car, car2,
                auto(context, CarPath.PATH_TYPE_FROM_BOTTOM_FORWARD, 2, false, false, car, car2));
        // The guard starts as type 0, and getTrafficGuardPosition reports this starting type, not
        // later changes.
        level.setTrafficGuard(new TrafficGuardInfo(0, 0.5f, 0.5f));
        // Step 2 is compared with the count of cars that have left, so the guard turns to type 1
        // once both priority-1 cars are gone and only the priority-2 car waits.
        level.trafficGuard.changes.add(new TrafficGuardChange(2, 1));
        level.info = "guard";
        level.comment = "comments/level_06.html";
        level.addTag(crossroads, trafficGuard);
        levels.add(level);

        // Tram and guard: the guard turns when the first priority has no car left.
        car = auto(context, CarPath.PATH_TYPE_FROM_LEFT_FORWARD, 1, false, false);
        // The tram is built directly with a fixed type rather than through auto, so the following
        // car is not kept apart from it.
        level = new Level(Level.CROSSING_RAVN2_TRAM_LEFT_RIGHT,
                new CarInfo(context, Car.CAR_TYPE_TRAM, CarPath.PATH_TYPE_TRAM_FROM_RIGHT_FORWARD, 1, false, false),
                car, auto(context, CarPath.PATH_TYPE_FROM_BOTTOM_FORWARD, 2, false, false, car));
        level.setTrafficGuard(new TrafficGuardInfo(0, 0.5f, 0.5f));
        // In this mode steps count emptied priority groups: the tram and the left car share
        // priority 1, so a change comes only when the second of them leaves and the lowest waiting
        // priority becomes 2.
        level.trafficGuard.changeAfterAllPriorityCarsRunAways = true;
        // Step 1 therefore means the first emptied priority group, not the first car to leave.
        level.trafficGuard.changes.add(new TrafficGuardChange(1, 1));
        level.info = "tram, guard";
        level.comment = "comments/level_07.html";
        level.addTag(crossroads, trafficGuard, tram);
        levels.add(level);

        // A police car with siren goes first, whichever way it takes.
        car = new CarInfo(context, Car.CAR_TYPE_CAR_DPS, CarPath.PATH_TYPE_FROM_LEFT_FORWARD, 1, false, false);
        // createCar hands these path types to the Car before calling rndPath on it.
        car.pathTypeVariations = new String[]{CarPath.PATH_TYPE_FROM_LEFT_FORWARD, CarPath.PATH_TYPE_FROM_LEFT_TURN_RIGHT};
        // topLevel cars are drawn in the second pass, over all the other cars.
        car.topLevel = true;
        level = new Level(Level.CROSSING_RAVN, car,
                auto(context, CarPath.PATH_TYPE_FROM_BOTTOM_FORWARD, 2, false, false));
        level.info = "special car";
        level.comment = "comments/level_08.html";
        level.addTag(crossroads, specialCar);
        levels.add(level);

        // The right-turner gives way to the pedestrian crossing the road it turns into.
        level = new Level(Level.CROSSING_RAVN,
                new CarInfo(context, Car.CAR_TYPE_PEDIASTRIAN, CarPath.PATH_TYPE_PEDIASTRIAN_FROM_RIGHT_FORWARD, 1, false, false),
                auto(context, CarPath.PATH_TYPE_FROM_BOTTOM_TURN_RIGHT, 2, false, true));
        level.info = "pedestrian";
        level.comment = "comments/level_09.html";
        level.addTag(crossroads, pediastrian);
        levels.add(level);

        // Parked cars and a walker that comes again and again; neither is tapped.
        car = auto(context, CarPath.PATH_TYPE_FROM_RIGHT_FORWARD, 1, false, false);
        level = new Level(Level.CROSSING_T_RAVN, car,
                auto(context, CarPath.PATH_TYPE_FROM_BOTTOM_TURN_LEFT, 2, true, false, car));
        // Static cars have priority 0 and live in static_cars rather than level.cars, so they
        // never take taps and never count toward finishing the level.
        level.static_cars.add(new CarInfo(context, Car.shortAuto, CarPath.PATH_TYPE_FROM_BOTTOM_FORWARD_PARKING, 0, false, false, 10));
        level.static_cars.add(new CarInfo(context, Car.shortAuto, CarPath.PATH_TYPE_FROM_BOTTOM_FORWARD_PARKING, 0, false, false, 18));
        // Loop car timing: the scene starts it after startDelayForLoopCar, and every time it stops
        // it restarts it after intervalDelayForLoopCar. While any loop car exists, the view keeps
        // redrawing.
        car = new CarInfo(context, Car.CAR_TYPE_PEDIASTRIAN, CarPath.PATH_TYPE_PEDIASTRIAN_FROM_LEFT_FORWARD, 0, false, false);
        car.startDelayForLoopCar = 20;
        car.intervalDelayForLoopCar = 100;
        level.loop_cars.add(car);
        level.info = "parked, walker";
        level.comment = "comments/level_10.html";
        level.addTag(tCrossroads);
        levels.add(level);

        // Tram first on an equal crossing whatever side it comes from (rule of Russia and Ukraine).
        level = new Level(Level.CROSSING_RAVN2_TRAM_LEFT_RIGHT,
                new CarInfo(context, Car.CAR_TYPE_TRAM, CarPath.PATH_TYPE_TRAM_FROM_LEFT_FORWARD, 1, false, false),
                auto(context, CarPath.PATH_TYPE_FROM_BOTTOM_FORWARD, 2, false, false));
        // SceneView.loadLevel steps past this level to the next index whenever Settings.isRusLang
        // is false.
        level.countryMode = Level.COUNTRY_MODE_ONLY_RU_UK;
        level.info = "tram from the left";
        level.comment = "comments/level_11.html";
        level.addTag(crossroads, tram);
        levels.add(level);

        // Two variants of an equal T crossing, shown in turn.
        boolean first = SpecialRandom.nextBoolean(context, "t_ravn_a", "t_ravn_b", firstRun);
        // The pick is stored as 1 for variant a and 0 for variant b under the joined key.
        SpecialRandom.setPrevRND(context, "t_ravn_a_t_ravn_b", first ? 1 : 0);
        if (first) {
            car = auto(context, CarPath.PATH_TYPE_FROM_LEFT_FORWARD, 1, false, false);
            level = new Level(Level.CROSSING_T_RAVN, car,
                    auto(context, CarPath.PATH_TYPE_FROM_RIGHT_TURN_LEFT, 2, true, false, car));
            level.info = "T, left turn a";
            level.comment = "comments/level_12.html";
        } else {
            car = auto(context, CarPath.PATH_TYPE_FROM_BOTTOM_TURN_LEFT, 1, true, false);
            level = new Level(Level.CROSSING_T_RAVN, car,
                    auto(context, CarPath.PATH_TYPE_FROM_LEFT_FORWARD, 2, false, false, car));
            level.info = "T, left turn b";
            level.comment = "comments/level_13.html";
        }
        level.addTag(tCrossroads);
        levels.add(level);

        // Narrow road: 2.7 before the first car, 2.6 before the second.
        car = auto(context, CarPath.PATH_TYPE_FROM_LEFT_FORWARD, 1, false, false);
        level = new Level(Level.CROSSING_ROAD, car,
                auto(context, CarPath.PATH_TYPE_FROM_RIGHT_FORWARD, 2, false, false, car));
        level.addTrafficSign(new TrafficSignInfo(TrafficSign.TRAFFIC_SIGN_2_7, 0.25f, 0.74f, 0));
        level.addTrafficSign(new TrafficSignInfo(TrafficSign.TRAFFIC_SIGN_2_6, 0.75f, 0.26f, 0));
        level.info = "narrow road, signs 2.6 2.7";
        level.comment = "comments/level_14.html";
        level.addTag(prioritySigns);
        levels.add(level);

        // Preview of bonus 5 (autumn theme): stars around the first car.
        car = auto(context, CarPath.PATH_TYPE_FROM_RIGHT_FORWARD, 1, false, false);
        level = new Level(Level.CROSSING_RAVN, car,
                auto(context, CarPath.PATH_TYPE_FROM_BOTTOM_FORWARD, 2, false, false, car));
        level.addDecor(DecorInfo.THEME_MODE_ONLY_AUTUMN, Decor.TREE_AUTUMN_03, 20, 460, 120, 120, 0);
        level.addDecor(DecorInfo.THEME_MODE_ONLY_AUTUMN, Decor.TREE_AUTUMN_04, 460, 20, 120, 120, 0);
        // With showBonusPreview set, the scene creates a StarPath and draws stars on the first
        // car's bounds, and bonusNumber 5 lets loadLevel jump here when Settings asks to show
        // bonus 5.
        level.showBonusPreview = true;
        level.bonusNumber = 5;
        level.info = "bonus 5";
        level.comment = "comments/level_15.html";
        level.addTag(crossroads);
        levels.add(level);

        // Every call returns new Level objects, so a change made to one at runtime lasts only
        // until the next load.
        return levels;
    }

    /**
     * An ordinary live car from the simple cars and the unlocked bonus cars, which CarInfo shows
     * first; the types of the cars given are left out, so the cars of a level differ.
     */
    private static CarInfo auto(Context context, String pathType, int priority, boolean blinkLeft,
            boolean blinkRight, CarInfo... others) {
        // Bonus cars are read from Settings on every call, so a car unlocked after a load is
        // offered from the next load on.
        List<Integer> bonus = Settings.getAutoBonus(context);
        // The type array is the simple types followed by the bonus ids: with, say, four simple
        // types and bonus list [b1, b2], it holds six entries with b1 and b2 at indexes 4 and 5.
        int[] types = Arrays.copyOf(Car.simpleAuto, Car.simpleAuto.length + bonus.size());
        for (int i = 0; i < bonus.size(); i++) types[Car.simpleAuto.length + i] = bonus.get(i);
        // Up to five other cars can be given; every slot they do not fill is passed to CarInfo as
        // -1.
        int[] not = {-1, -1, -1, -1, -1};
        for (int i = 0; i < others.length; i++) not[i] = others[i].carType;
        return new CarInfo(context, types, not[0], not[1], not[2], not[3], not[4], pathType,
                priority, blinkLeft, blinkRight);
    }
}
