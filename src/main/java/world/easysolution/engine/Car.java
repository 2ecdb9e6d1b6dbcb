/*
 * Holds one sprite-based scene object, chosen by an integer type code, and draws it each frame at
 * a point along a CarPath. The constructor maps the type code to sprite resources and loads them
 * through the loadCar overloads. It then derives the scale and half-sizes from the sprite height
 * and the requested pixel size. drawCar is the per-frame entry: it advances iCurStep and turns it
 * into a distance on the path. It picks the image from the animation state and the shared blink
 * clock, applies per-path signal and reversing rules, and refreshes bounds and bounds_pts. The
 * static helpers turn those corners into polygons and test two polygons for overlap; freeResources
 * recycles every bitmap the object holds.
 */
package world.easysolution.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import world.easysolution.engine.utils.Settings;
import world.easysolution.pddcrossing.R;

public class Car {
	/**
	 * Animation states read by drawCar. STOP resets the step and draws nothing, and PREPARE draws
	 * the car parked at minCurStep. PLAY moves the car. PAUSE draws without moving, STOP_PAUSE
	 * draws pinned at the path's maximum step, and CRASH draws in place, alternating with the
	 * blink-all image.
	 */
	public static final int ANIMATION_STATE_STOP = 0;
    public static final int ANIMATION_STATE_PLAY = 1;
    public static final int ANIMATION_STATE_PREPARE = 2;
    public static final int ANIMATION_STATE_CRASH = 3;
    public static final int ANIMATION_STATE_STOP_PAUSE = 4;
    public static final int ANIMATION_STATE_PAUSE = 5;
    /**
     * Type codes for the constructor, where each code selects one set of sprites; a code with no
     * matching branch loads no sprite. The numbering has gaps, such as 6 and 26, and CAR27 onward
     * sit one below their name.
     */
    public static final int CAR_TYPE_CAR1 = 0;
    public static final int CAR_TYPE_CAR2 = 1;
    public static final int CAR_TYPE_CAR3 = 2;
    public static final int CAR_TYPE_CAR4 = 3;
    public static final int CAR_TYPE_CAR5 = 4;
    public static final int CAR_TYPE_CAR6 = 5;
    public static final int CAR_TYPE_TRACK = 7;
    public static final int CAR_TYPE_TRACK2 = 8;
    public static final int CAR_TYPE_TRACK3 = 9;
    public static final int CAR_TYPE_TRACK4 = 10;
    public static final int CAR_TYPE_TRACK5 = 11;
    public static final int CAR_TYPE_CAR7 = 12;
    public static final int CAR_TYPE_CAR8 = 13;
    public static final int CAR_TYPE_CAR9 = 14;
    public static final int CAR_TYPE_CAR10 = 15;
    public static final int CAR_TYPE_CAR11 = 16;
    public static final int CAR_TYPE_CAR12 = 17;
    public static final int CAR_TYPE_CAR13 = 18;
    public static final int CAR_TYPE_CAR14 = 19;
    public static final int CAR_TYPE_CAR15 = 20;
    public static final int CAR_TYPE_CAR16 = 21;
    public static final int CAR_TYPE_CAR17 = 22;
    public static final int CAR_TYPE_CAR18 = 23;
    public static final int CAR_TYPE_CAR19 = 24;
    public static final int CAR_TYPE_CAR20 = 25;
    public static final int CAR_TYPE_CAR21 = 26;
    public static final int CAR_TYPE_CAR22 = 27;
    public static final int CAR_TYPE_CAR23 = 28;
    public static final int CAR_TYPE_CAR24 = 29;
    public static final int CAR_TYPE_CAR25 = 30;
    public static final int CAR_TYPE_CAR27 = 31;
    public static final int CAR_TYPE_CAR28 = 32;
    public static final int CAR_TYPE_CAR29 = 33;
    public static final int CAR_TYPE_CAR30 = 34;
    public static final int CAR_TYPE_CAR31 = 35;
    public static final int CAR_TYPE_CAR32 = 36;
    public static final int CAR_TYPE_CAR33 = 37;
    public static final int CAR_TYPE_CAR34 = 38;
    public static final int CAR_TYPE_CAR35 = 39;
    public static final int CAR_TYPE_CAR36 = 40;
    public static final int CAR_TYPE_CAR37 = 41;
    public static final int CAR_TYPE_CAR38 = 42;
    public static final int CAR_TYPE_CAR39 = 43;
    public static final int CAR_TYPE_CAR40 = 44;
    public static final int CAR_TYPE_CAR41 = 45;
    public static final int CAR_TYPE_CAR42 = 46;
    public static final int CAR_TYPE_CAR43 = 47;
    public static final int CAR_TYPE_CAR44 = 48;
    public static final int CAR_TYPE_CAR45 = 49;
    public static final int CAR_TYPE_CAR46 = 50;
    public static final int CAR_TYPE_CAR47 = 51;
    public static final int CAR_TYPE_CAR48 = 52;
    public static final int CAR_TYPE_CAR49 = 53;
    public static final int CAR_TYPE_CAR50 = 54;
    public static final int CAR_TYPE_CAR51 = 55;
    public static final int CAR_TYPE_CAR52 = 56;
    public static final int CAR_TYPE_CRASH = 59;
    public static final int CAR_TYPE_EVACUATOR = 60;
    public static final int CAR_TYPE_TRIEILIER = 58;
    public static final int CAR_TYPE_LONG_CAR = 57;
    
    /**
     * Each base opens its own block of 100 codes, so the families never collide; TRAM_BASE+3 is
     * 203 and BIKE_BASE+2 is 302.
     */
    private static final int PEDIASTRIAN_BASE =     500;
    private static final int TRAM_BASE        =     200;
    private static final int TRACKTOR_BASE    =     400;
    private static final int CAR_BASE_SPECIAL =     100;
    private static final int BUS_BASE         =     800;
    private static final int BOAT_BASE        =     600;
    private static final int PLAIN_BASE       =     700;
    private static final int CAR_BASE         =     0;
    private static final int BIKE_BASE        =     300;
    
    public static final int CAR_TYPE_TRAM         =     TRAM_BASE+0;
    public static final int CAR_TYPE_TROL         =     TRAM_BASE+1;
    public static final int CAR_TYPE_TRAIN        =     TRAM_BASE+2;
    public static final int CAR_TYPE_TRAIN2       =     TRAM_BASE+3;
    public static final int CAR_TYPE_TRAIN3       =     TRAM_BASE+4;
    public static final int CAR_TYPE_TRAIN4       =     TRAM_BASE+5;
    public static final int CAR_TYPE_SHORT_TRAM   =     TRAM_BASE+6;
    
    public static final int CAR_TYPE_PEDIASTRIAN  =     PEDIASTRIAN_BASE+0;
    
    public static final int CAR_TYPE_TRACKTOR             =     TRACKTOR_BASE+0;
    public static final int CAR_TYPE_TRACKTOR_REPAIR_ROAD =     TRACKTOR_BASE+1;
    
    public static final int CAR_TYPE_CAR_DPS                  =     CAR_BASE_SPECIAL+0;
    public static final int CAR_TYPE_CAR_DPS_GROUP            =     CAR_BASE_SPECIAL+6;
    public static final int CAR_TYPE_CAR_DPS_GROUP2           =     CAR_BASE_SPECIAL+7;
    public static final int CAR_TYPE_CAR_DPS_WIDE_BOUNDS      =     CAR_BASE_SPECIAL+9;
    public static final int CAR_TYPE_CAR_DPS_NO_SPECIAL       =     CAR_BASE_SPECIAL+4;
    public static final int CAR_TYPE_CAR_AMBULANS             =     CAR_BASE_SPECIAL+1;
    public static final int CAR_TYPE_CAR_AMBULANS_NO_SPECIAL  =     CAR_BASE_SPECIAL+3;
    public static final int CAR_TYPE_CAR_FIRE                 =     CAR_BASE_SPECIAL+2;
    public static final int CAR_TYPE_CAR_FIRE2                =     CAR_BASE_SPECIAL+8;
    public static final int CAR_TYPE_CAR_FIRE_NO_SPECIAL      =     CAR_BASE_SPECIAL+5;
    
    public static final int CAR_TYPE_BICYCLIST1     =     BIKE_BASE+2;
    public static final int CAR_TYPE_BICYCLIST2     =     BIKE_BASE+3;
    public static final int CAR_TYPE_BIKE1          =     BIKE_BASE + 0;
    public static final int CAR_TYPE_BIKE2          =     BIKE_BASE + 1;
    
    public static final int CAR_TYPE_BOAT1           =     BOAT_BASE+0;
    public static final int CAR_TYPE_BOAT2           =     BOAT_BASE+1;
    public static final int CAR_TYPE_BOAT3           =     BOAT_BASE+2;
    public static final int CAR_TYPE_BOAT4           =     BOAT_BASE+3;
    public static final int CAR_TYPE_BOAT5           =     BOAT_BASE+4;
    
    public static final int CAR_TYPE_HELICOPTER1      =      PLAIN_BASE+0;  
    public static final int CAR_TYPE_HELICOPTER2      =      PLAIN_BASE+1;
    public static final int CAR_TYPE_PLAIN            =      PLAIN_BASE+2;
    public static final int CAR_TYPE_PLAIN2           =      PLAIN_BASE+3;
    
    public static final int CAR_TYPE_BUS1           =     BUS_BASE+0;
    public static final int CAR_TYPE_BUS2           =     BUS_BASE+1;
    
    /**
     * Where the preview draws the priority badge along the sprite's heading; drawCar turns HEAD,
     * OUT and FORWARD into numberOffset, and CENTER leaves the offset as it is.
     */
    public static final int NUMBER_POSITION_CENTER  =     0;
    public static final int NUMBER_POSITION_HEAD    =     1;
    public static final int NUMBER_POSITION_FORWARD =     2; //впереди машины
    public static final int NUMBER_POSITION_OUT     =     3; //снаружи, за пределами кадра
    
    /**
     * Pools of type codes for callers to pick from. shortAutoBonus4 and shortAutoBonus6 are empty,
     * so any random pick must check the length first.
     */
    public static int bicyclists[] = {CAR_TYPE_BICYCLIST1, CAR_TYPE_BICYCLIST2};
    public static int simpleAuto[] = {CAR_TYPE_CAR8, CAR_TYPE_TRACKTOR,
    	CAR_TYPE_CAR1, CAR_TYPE_CAR6,
    	CAR_TYPE_BIKE1, CAR_TYPE_BIKE2,
    	CAR_TYPE_CAR2, CAR_TYPE_CAR3,
    	CAR_TYPE_CAR9, CAR_TYPE_CAR4, CAR_TYPE_CAR5,
    	CAR_TYPE_TRACK5, CAR_TYPE_CAR7, CAR_TYPE_TRACK2, CAR_TYPE_TRACK4, CAR_TYPE_CAR12, CAR_TYPE_TRACK3};
    public static int shortAuto[] = {CAR_TYPE_CAR8, CAR_TYPE_TRACKTOR, CAR_TYPE_CAR1, CAR_TYPE_CAR6, CAR_TYPE_BIKE1, CAR_TYPE_BIKE2, CAR_TYPE_CAR2, CAR_TYPE_CAR3, CAR_TYPE_CAR4, CAR_TYPE_CAR5, CAR_TYPE_CAR7, CAR_TYPE_CAR12};
    public static int middleAuto[] = {CAR_TYPE_CAR8, CAR_TYPE_TRACKTOR, CAR_TYPE_CAR1, CAR_TYPE_CAR6, CAR_TYPE_BIKE1, CAR_TYPE_BIKE2, CAR_TYPE_CAR2, CAR_TYPE_CAR3, CAR_TYPE_CAR4, CAR_TYPE_CAR5, CAR_TYPE_CAR7, CAR_TYPE_CAR12};
    public static int simpleAutoBonus1[] = { CAR_TYPE_CAR21, CAR_TYPE_CAR22 };
    public static int shortAutoBonus1[] = { CAR_TYPE_CAR21, CAR_TYPE_CAR22 };
    public static int simpleAutoBonus2[] = { CAR_TYPE_CAR23, CAR_TYPE_CAR24 };
    public static int shortAutoBonus2[] = { CAR_TYPE_CAR23, CAR_TYPE_CAR24 };
    public static int simpleAutoBonus4[] = { CAR_TYPE_CAR35, CAR_TYPE_CAR37 };
    public static int shortAutoBonus4[] = { };
    public static int simpleAutoBonus6[] = { CAR_TYPE_CAR30, CAR_TYPE_CAR34 };
    public static int shortAutoBonus6[] = { };
    public static int simpleAutoPremium[] = { CAR_TYPE_CAR24, CAR_TYPE_CAR8, CAR_TYPE_CAR33, CAR_TYPE_CAR10, CAR_TYPE_CAR50, CAR_TYPE_CAR32, CAR_TYPE_CAR46, CAR_TYPE_CAR30, CAR_TYPE_CAR31, CAR_TYPE_CAR22, CAR_TYPE_CAR35, CAR_TYPE_TRACKTOR, CAR_TYPE_CAR48, CAR_TYPE_CAR1, CAR_TYPE_CAR6, CAR_TYPE_CAR27, CAR_TYPE_CAR11, CAR_TYPE_BIKE1, CAR_TYPE_BIKE2, CAR_TYPE_CAR2, CAR_TYPE_CAR21, CAR_TYPE_CAR14, CAR_TYPE_CAR3, CAR_TYPE_CAR9, CAR_TYPE_CAR37, CAR_TYPE_CAR15, CAR_TYPE_CAR20, CAR_TYPE_CAR34, CAR_TYPE_CAR4, CAR_TYPE_CAR5, CAR_TYPE_CAR13, CAR_TYPE_TRACK5, CAR_TYPE_CAR18, CAR_TYPE_CAR23, CAR_TYPE_CAR7, CAR_TYPE_CAR17, CAR_TYPE_CAR29, CAR_TYPE_TRACK2, CAR_TYPE_TRACK4, CAR_TYPE_CAR19, CAR_TYPE_CAR12, CAR_TYPE_CAR36, CAR_TYPE_CAR52, CAR_TYPE_CAR47, CAR_TYPE_CAR25, CAR_TYPE_CAR16, CAR_TYPE_CAR49, CAR_TYPE_TRACK3, CAR_TYPE_TROL, CAR_TYPE_CAR28 };
    public static int middleAutoPremium[] = { CAR_TYPE_CAR24, CAR_TYPE_CAR8, CAR_TYPE_CAR33, CAR_TYPE_CAR10, CAR_TYPE_CAR50, CAR_TYPE_CAR32, CAR_TYPE_CAR46, CAR_TYPE_CAR30, CAR_TYPE_CAR31, CAR_TYPE_CAR22, CAR_TYPE_CAR35, CAR_TYPE_TRACKTOR, CAR_TYPE_CAR48, CAR_TYPE_CAR1, CAR_TYPE_CAR6, CAR_TYPE_CAR27, CAR_TYPE_CAR11, CAR_TYPE_BIKE1, CAR_TYPE_BIKE2, CAR_TYPE_CAR2, CAR_TYPE_CAR21, CAR_TYPE_CAR14, CAR_TYPE_CAR3, CAR_TYPE_CAR9, CAR_TYPE_CAR37, CAR_TYPE_CAR15, CAR_TYPE_CAR20, CAR_TYPE_CAR34, CAR_TYPE_CAR4, CAR_TYPE_CAR5, CAR_TYPE_CAR13, CAR_TYPE_TRACK5, CAR_TYPE_CAR18, CAR_TYPE_CAR23, CAR_TYPE_CAR7, CAR_TYPE_CAR17, CAR_TYPE_CAR29, CAR_TYPE_TRACK2, CAR_TYPE_TRACK4, CAR_TYPE_CAR19, CAR_TYPE_CAR12, CAR_TYPE_CAR36 };
    public static int shortAutoPremium[] = { CAR_TYPE_CAR24, CAR_TYPE_CAR8, CAR_TYPE_CAR10, CAR_TYPE_CAR50, CAR_TYPE_CAR46, CAR_TYPE_CAR22, CAR_TYPE_TRACKTOR, CAR_TYPE_CAR48, CAR_TYPE_CAR1, CAR_TYPE_CAR6, CAR_TYPE_CAR11, CAR_TYPE_BIKE1, CAR_TYPE_BIKE2, CAR_TYPE_CAR2, CAR_TYPE_CAR21, CAR_TYPE_CAR14, CAR_TYPE_CAR3, CAR_TYPE_CAR9, CAR_TYPE_CAR15, CAR_TYPE_CAR20, CAR_TYPE_CAR4, CAR_TYPE_CAR5, CAR_TYPE_CAR13, CAR_TYPE_CAR18, CAR_TYPE_CAR23, CAR_TYPE_CAR7, CAR_TYPE_CAR17, CAR_TYPE_CAR19, CAR_TYPE_CAR12 };
    public static int specialAuto[] = {CAR_TYPE_CAR_DPS, CAR_TYPE_CAR_AMBULANS};
    public static int specialAutoNoSignal[] = {CAR_TYPE_CAR_DPS_NO_SPECIAL, CAR_TYPE_CAR_AMBULANS_NO_SPECIAL};
    public static int boats[] = {CAR_TYPE_BOAT1, CAR_TYPE_BOAT2, CAR_TYPE_BOAT3, CAR_TYPE_BOAT4, CAR_TYPE_BOAT5};
    
    /**
     * Used for every resource decode and for reading the sound setting; set once by the main
     * constructor.
     */
    private Context context = null;

    /**
     * Path currently followed; each moving frame reads its PathMeasure, segment length, maximum
     * step and type name. rndPath replaces it.
     */
    private CarPath carPath;
    private int carType = CAR_TYPE_CAR1;
    /**
     * Starts in PREPARE, so a new car is drawn parked at minCurStep until startAnimation runs or a
     * delayed start expires.
     */
    private int animState = ANIMATION_STATE_PREPARE;
    /**
     * Badge number; setPriorityNumber loads an image for 1 to 6, and any other value gives no
     * badge.
     */
    private int priority = 0;
    /**
     * Notified when the car runs past the end of its path, and for a few path types when it
     * reaches the end and holds there.
     */
    private OnCarStateChanged onCarStateChanged;
 
    /**
     * Base sprite; its height sets the scale unless the type uses the frame list instead.
     */
    private Bitmap bmSprite;
    private Bitmap bmSpriteBlinkRight;
    private Bitmap bmSpriteBlinkLeft;
    private Bitmap bmSpriteBlinkAll;
    private Bitmap bmSpriteBlinkSpecial; //спец. сигналы: полиция, скорая
    
    /**
     * Frame list used instead of bmSprite by the two helicopter types; drawCar shows one frame per
     * call and wraps around.
     */
    private List<Bitmap> sprites = new ArrayList<Bitmap>();
    
    private Bitmap bmSpriteBlinkVoiceDPS; //говорящая полиция
    private Bitmap bmSpriteBlinkVoiceAmbulance; //говорящая скорая
    private Bitmap bmSpriteAmbulanceTransparent; //прозрачная полоса на карете скорой
    private Bitmap bmNumber; //номер машины
    
    /**
     * The 0.8 default is in force only while the constructor loads sprites. It is then replaced by
     * sizePixels divided by the sprite height.
     */
    private float scale = 0.8f;
    /**
     * Steps added to iCurStep per drawn frame while playing; the delegating constructors pass 1.
     */
    private int speed = 1;
    
    /**
     * Turn-signal flags. The setters keep at most one of them true; only a
     * BLINK_MODE_LEFT_AND_RIGHT change sets both.
     */
    private boolean needBlinkLeft = false;
    private boolean needBlinkRight = false;
    /**
     * Half-period of the fast blink in milliseconds. isNowBlinkTime toggles every 150 ms;
     * isNowSlowBlinkTime uses four times this.
     */
    private int blink_interval = 150;
    /**
     * Position on the path in steps. The distance given to PathMeasure is iCurStep times the
     * path's segment length.
     */
    private float iCurStep = 0f;
    /**
     * Half of the scaled sprite size, used to centre the sprite on the path point.
     */
    private float sizeWidth;
    private float sizeHeight;
    
    /**
     * Half of the scaled badge size, used to centre the badge in preview.
     */
    private float numberSizeWidth;
    private float numberSizeHeight;
    
    /**
     * Candidate paths filled by setPathTypes and picked from by rndPath; the current carPath need
     * not be one of them.
     */
    private List<CarPath> pathes = new ArrayList<CarPath>();
    
    /**
     * Axis-aligned screen box of the sprite and its four mapped corners as x,y pairs, in the order
     * origin, +x corner, far corner, +y corner. drawCar updates both each frame and sets both to
     * null while stopped.
     */
    public RectF bounds = new RectF();
    public float bounds_pts[] = new float[8];
    
    /**
     * Replaces the candidates with one new CarPath per name. A null array leaves the list as it
     * is, and an empty array empties it.
     */
    public void setPathTypes(String[] path_names){
    	if (path_names == null) return;
    	pathes.clear();
    	for(int i = 0; i < path_names.length; i++) {
    		pathes.add(new CarPath(context, path_names[i]));
    	}
    }
    
    /**
     * Picks a random candidate that differs from the current path by reference when there are at
     * least two. The constructor's path is never in the list, so the first call may return any
     * candidate. Duplicate names still make distinct objects.
     */
    public void rndPath() {
    	if (pathes.size() == 0) return;
    	Random rnd = new Random();
    	CarPath new_path = pathes.get(rnd.nextInt(pathes.size()));
    	// with a single path there is no other one to pick
    	while (new_path == carPath && pathes.size() > 1) 
    		new_path = pathes.get(rnd.nextInt(pathes.size()));
    	carPath = new_path;
    }
    
    public int getCarType(){
    	return carType;
    }
    
    /**
     * Recycles every bitmap this car holds, nulls each field and empties the frame list; call it
     * once the car is no longer drawn.
     */
    public void freeResources(){
    	if (bmSprite != null){
    		bmSprite.recycle();
    		bmSprite = null;
    	}
		if (bmSpriteBlinkLeft != null){
    		bmSpriteBlinkLeft.recycle();
    		bmSpriteBlinkLeft = null;
    	}
		if (bmSpriteBlinkRight != null){
    		bmSpriteBlinkRight.recycle();
    		bmSpriteBlinkRight = null;
    	}
		if (bmSpriteBlinkAll != null){
    		bmSpriteBlinkAll.recycle();
    		bmSpriteBlinkAll = null;
    	}
		if (bmSpriteBlinkSpecial != null){
    		bmSpriteBlinkSpecial.recycle();
    		bmSpriteBlinkSpecial = null;
    	}
		if (bmSpriteBlinkVoiceDPS != null){
    		bmSpriteBlinkVoiceDPS.recycle();
    		bmSpriteBlinkVoiceDPS = null;
    	}
		if (bmSpriteBlinkVoiceAmbulance != null){
    		bmSpriteBlinkVoiceAmbulance.recycle();
    		bmSpriteBlinkVoiceAmbulance = null;
    	}
		if (bmSpriteAmbulanceTransparent != null){
    		bmSpriteAmbulanceTransparent.recycle();
    		bmSpriteAmbulanceTransparent = null;
    	}
		if (bmNumber != null){
    		bmNumber.recycle();
    		bmNumber = null;
    	}
		for (int i = 0; i < sprites.size(); i++){
			if (sprites.get(i) != null) sprites.get(i).recycle();
		}
		sprites.clear();
    }
    
    /**
     * Turning left on clears right; turning it off leaves right unchanged. setBlinkRightNeeded
     * mirrors this.
     */
    public void setBlinkLeftNeeded(boolean need_blink_left) {
    	needBlinkLeft = need_blink_left;
    	if (needBlinkLeft) needBlinkRight = false; 
    }
    
    public void setBlinkRightNeeded(boolean need_blink_right) {
    	needBlinkRight = need_blink_right;
    	if (needBlinkRight) needBlinkLeft = false;
    }
    
    /**
     * Stores the settings and loads the sprites for car_type through the one matching branch, then
     * derives scale and half-sizes. The codes are distinct, so at most one branch runs.
     */
    public Car(Context arg_context, int car_type, String path_name,
    		int priority, int sizePixels, int arg_min_iCurStep, int arg_speed){
    	context = arg_context;
    	carType = car_type;
    	this.priority = priority;
    	// Step at which the car sits while preparing and at which preview draws it.
    	this.minCurStep = arg_min_iCurStep;
    	speed = arg_speed;
    	// The flag is inverted: voice images are drawn only when sound is off. updateSoundOption
    	// re-reads the setting later.
    	this.showSoundPicture = !Settings.isSoundEnabled(arg_context);
    	// Each plain car type passes four sprite ids and -1 for the special slot, so it has
    	// turn-signal images but no special overlay.
    	if (car_type == Car.CAR_TYPE_CAR1) {
    		loadCar(R.drawable.car1, R.drawable.car1_blink_right,
    				R.drawable.car1_blink_left, R.drawable.car1_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR2) {
    		loadCar(R.drawable.car2, R.drawable.car2_blink_right,
    				R.drawable.car2_blink_left, R.drawable.car2_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR3) {
    		loadCar(R.drawable.car3, R.drawable.car3_blink_right,
    				R.drawable.car3_blink_left, R.drawable.car3_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR4) {
    		loadCar(R.drawable.car4, R.drawable.car4_blink_right,
    				R.drawable.car4_blink_left, R.drawable.car4_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR5) {
    		loadCar(R.drawable.car5, R.drawable.car5_blink_right,
    				R.drawable.car5_blink_left, R.drawable.car5_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR6) {
    		loadCar(R.drawable.car6, R.drawable.car6_blink_right,
    				R.drawable.car6_blink_left, R.drawable.car6_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR7) {
    		loadCar(R.drawable.car7, R.drawable.car7_blink_right,
    				R.drawable.car7_blink_left, R.drawable.car7_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR8) {
    		loadCar(R.drawable.car8, R.drawable.car8_blink_right,
    				R.drawable.car8_blink_left, R.drawable.car8_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR9) {
    		loadCar(R.drawable.car9, R.drawable.car9_blink_right,
    				R.drawable.car9_blink_left, R.drawable.car9_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR10) {
    		loadCar(R.drawable.car10, R.drawable.car10_blink_right,
    				R.drawable.car10_blink_left, R.drawable.car10_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR11) {
    		loadCar(R.drawable.car11, R.drawable.car11_blink_right,
    				R.drawable.car11_blink_left, R.drawable.car11_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR12) {
    		loadCar(R.drawable.car12, R.drawable.car12_blink_right,
    				R.drawable.car12_blink_left, R.drawable.car12_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR13) {
    		loadCar(R.drawable.car13, R.drawable.car13_blink_right,
    				R.drawable.car13_blink_left, R.drawable.car13_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR14) {
    		loadCar(R.drawable.car14, R.drawable.car14_blink_right,
    				R.drawable.car14_blink_left, R.drawable.car14_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR15) {
    		loadCar(R.drawable.car15, R.drawable.car15_blink_right,
    				R.drawable.car15_blink_left, R.drawable.car15_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR16) {
    		loadCar(R.drawable.car16, R.drawable.car16_blink_right,
    				R.drawable.car16_blink_left, R.drawable.car16_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR17) {
    		loadCar(R.drawable.car17, R.drawable.car17_blink_right,
    				R.drawable.car17_blink_left, R.drawable.car17_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR18) {
    		loadCar(R.drawable.car18, R.drawable.car18_blink_right,
    				R.drawable.car18_blink_left, R.drawable.car18_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR19) {
    		loadCar(R.drawable.car19, R.drawable.car19_blink_right,
    				R.drawable.car19_blink_left, R.drawable.car19_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR20) {
    		loadCar(R.drawable.car20, R.drawable.car20_blink_right,
    				R.drawable.car20_blink_left, R.drawable.car20_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR21) {
    		loadCar(R.drawable.car21, R.drawable.car21_blink_right,
    				R.drawable.car21_blink_left, R.drawable.car21_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR22) {
    		loadCar(R.drawable.car22, R.drawable.car22_blink_right,
    				R.drawable.car22_blink_left, R.drawable.car22_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR23) {
    		loadCar(R.drawable.car23, R.drawable.car23_blink_right,
    				R.drawable.car23_blink_left, R.drawable.car23_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR24) {
    		loadCar(R.drawable.car24, R.drawable.car24_blink_right,
    				R.drawable.car24_blink_left, R.drawable.car24_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR25) {
    		loadCar(R.drawable.car25, R.drawable.car25_blink_right,
    				R.drawable.car25_blink_left, R.drawable.car25_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR27) {
    		loadCar(R.drawable.car27, R.drawable.car27_blink_right,
    				R.drawable.car27_blink_left, R.drawable.car27_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR28) {
    		loadCar(R.drawable.car28, R.drawable.car28_blink_right,
    				R.drawable.car28_blink_left, R.drawable.car28_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR29) {
    		loadCar(R.drawable.car29, R.drawable.car29_blink_right,
    				R.drawable.car29_blink_left, R.drawable.car29_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR30) {
    		loadCar(R.drawable.cars1_1, R.drawable.cars1_1_blink_right,
    				R.drawable.cars1_1_blink_left, R.drawable.cars1_1_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR31) {
    		loadCar(R.drawable.cars1_2, R.drawable.cars1_2_blink_right,
    				R.drawable.cars1_2_blink_left, R.drawable.cars1_2_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR32) {
    		loadCar(R.drawable.cars1_3, R.drawable.cars1_3_blink_right,
    				R.drawable.cars1_3_blink_left, R.drawable.cars1_3_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR33) {
    		loadCar(R.drawable.cars1_4, R.drawable.cars1_4_blink_right,
    				R.drawable.cars1_4_blink_left, R.drawable.cars1_4_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR34) {
    		loadCar(R.drawable.cars1_5, R.drawable.cars1_5_blink_right,
    				R.drawable.cars1_5_blink_left, R.drawable.cars1_5_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR35) {
    		loadCar(R.drawable.cars1_6, R.drawable.cars1_6_blink_right,
    				R.drawable.cars1_6_blink_left, R.drawable.cars1_6_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR36) {
    		loadCar(R.drawable.cars1_7, R.drawable.cars1_7_blink_right,
    				R.drawable.cars1_7_blink_left, R.drawable.cars1_7_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR37) {
    		loadCar(R.drawable.cars1_8, R.drawable.cars1_8_blink_right,
    				R.drawable.cars1_8_blink_left, R.drawable.cars1_8_blink_all, -1, "белый", "автомобиль");
    	}

    	if (car_type == Car.CAR_TYPE_CAR38) {
    		loadCar(R.drawable.cars2_1, R.drawable.cars2_1_blink_right,
    				R.drawable.cars2_1_blink_left, R.drawable.cars2_1_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR39) {
    		loadCar(R.drawable.cars2_2, R.drawable.cars2_2_blink_right,
    				R.drawable.cars2_2_blink_left, R.drawable.cars2_2_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR40) {
    		loadCar(R.drawable.cars2_3, R.drawable.cars2_3_blink_right,
    				R.drawable.cars2_3_blink_left, R.drawable.cars2_3_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR41) {
    		loadCar(R.drawable.cars2_4, R.drawable.cars2_4_blink_right,
    				R.drawable.cars2_4_blink_left, R.drawable.cars2_4_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR42) {
    		loadCar(R.drawable.cars2_5, R.drawable.cars2_5_blink_right,
    				R.drawable.cars2_5_blink_left, R.drawable.cars2_5_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR43) {
    		loadCar(R.drawable.cars2_6, R.drawable.cars2_6_blink_right,
    				R.drawable.cars2_6_blink_left, R.drawable.cars2_6_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR44) {
    		loadCar(R.drawable.cars2_7, R.drawable.cars2_7_blink_right,
    				R.drawable.cars2_7_blink_left, R.drawable.cars2_7_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR45) {
    		loadCar(R.drawable.cars2_8, R.drawable.cars2_8_blink_right,
    				R.drawable.cars2_8_blink_left, R.drawable.cars2_8_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR46) {
    		loadCar(R.drawable.car46, R.drawable.car46_blink_right,
    				R.drawable.car46_blink_left, R.drawable.car46_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR47) {
    		loadCar(R.drawable.car47, R.drawable.car47_blink_right,
    				R.drawable.car47_blink_left, R.drawable.car47_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR48) {
    		loadCar(R.drawable.car48, R.drawable.car48_blink_right,
    				R.drawable.car48_blink_left, R.drawable.car48_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR49) {
    		loadCar(R.drawable.car49, R.drawable.car49_blink_right,
    				R.drawable.car49_blink_left, R.drawable.car49_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR50) {
    		loadCar(R.drawable.car50, R.drawable.car50_blink_right,
    				R.drawable.car50_blink_left, R.drawable.car50_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR51) {
    		loadCar(R.drawable.car51, R.drawable.car51_blink_right,
    				R.drawable.car51_blink_left, R.drawable.car51_blink_all, -1, "белый", "автомобиль");
    	}
    	if (car_type == Car.CAR_TYPE_CAR52) {
    		loadCar(R.drawable.car52, R.drawable.car52_blink_right,
    				R.drawable.car52_blink_left, R.drawable.car52_blink_all, -1, "белый", "автомобиль");
    	}

    	// Only a base and a special sprite, with empty name strings. sizePixels grows before scale
    	// is computed at the end, so the sprite is drawn larger; the int compound assignment
    	// truncates, so 40 becomes 150.
    	if (car_type == Car.CAR_TYPE_CRASH) {
    		loadCar(R.drawable.car_crash, -1, -1, -1, R.drawable.car_crash_blink_all, "", "");
    		sizePixels *= 3.75f;
    	}

    	// Same pattern as the crash type with a factor of about 10/3; the product is truncated to
    	// int.
    	if (car_type == Car.CAR_TYPE_EVACUATOR) {
    		loadCar(R.drawable.car_evacuator, -1, -1, -1, R.drawable.car_evacuator_blink_all, "", "");
    		sizePixels *= 3.3333333f;
    	}

    	if (car_type == Car.CAR_TYPE_LONG_CAR) {
    		loadCar(R.drawable.long_car, R.drawable.long_car_blink_right,
    				R.drawable.long_car_blink_left, R.drawable.long_car_blink_all, -1, "белый", "автомобиль");
    	}

    	// Empty name strings, and the badge is moved out of sight in preview; drawCar also gives
    	// this type a reduced collision outline.
    	if (car_type == Car.CAR_TYPE_TRIEILIER) {
    		loadCar(R.drawable.trieilier_car, R.drawable.trieilier_car_blink_right,
    				R.drawable.trieilier_car_blink_left, R.drawable.trieilier_car_blink_all, -1, "", "");
    		numberPosition = NUMBER_POSITION_OUT;
    	}
    	
		// Both the right and the left slot hold the walk image. While moving, drawCar alternates
		// it with the base image every 150 ms.
		if (car_type == Car.CAR_TYPE_PEDIASTRIAN) {
    		loadCar(R.drawable.pediastrian0, R.drawable.pediastrian0_walk,
    				R.drawable.pediastrian0_walk, R.drawable.pediastrian0, -1, "", "автомобиль");
    		numberPosition = NUMBER_POSITION_FORWARD;
    	}
		
		if (car_type == Car.CAR_TYPE_TROL) {
    		loadCar(R.drawable.car_troll, R.drawable.car_troll_blink_right,
    				R.drawable.car_troll_blink_left, R.drawable.car_troll_blink_all, -1, "", "автомобиль");
    	}

		// All four slots use one image, so turn signals change nothing visible.
		if (car_type == Car.CAR_TYPE_TRAIN) {
    		loadCar(R.drawable.locomotiv, R.drawable.locomotiv,
    				R.drawable.locomotiv, R.drawable.locomotiv, -1, "", "автомобиль");
    	}

		if (car_type == Car.CAR_TYPE_TRAIN2) {
    		loadCar(R.drawable.locomotiv2, R.drawable.locomotiv2,
    				R.drawable.locomotiv2, R.drawable.locomotiv2, -1, "", "автомобиль");
    		numberPosition = NUMBER_POSITION_HEAD;
    	}
		
		if (car_type == Car.CAR_TYPE_TRAIN3) {
    		loadCar(R.drawable.locomotiv3, R.drawable.locomotiv3,
    				R.drawable.locomotiv3, R.drawable.locomotiv3, -1, "", "автомобиль");
    	}

		if (car_type == Car.CAR_TYPE_TRAIN4) {
    		loadCar(R.drawable.locomotiv4, R.drawable.locomotiv4,
    				R.drawable.locomotiv4, R.drawable.locomotiv4, -1, "", "автомобиль");
    		numberPosition = NUMBER_POSITION_HEAD;
    	}
		
		// Adds a special overlay and a voice image. needSound is set for each type that loads a
		// voice image.
		if (car_type == Car.CAR_TYPE_CAR_DPS) {
    		loadCar(R.drawable.car_dps, R.drawable.car_dps_blink_right,
    				R.drawable.car_dps_blink_left, R.drawable.car_dps_blink_all, R.drawable.car_dps_blink_special, "", "автомобиль");
    		loadVoicePictureDPS(R.drawable.car_dps_blink_voice);
    		needSound = true;
    	}
		
		// Loads the same sprites as CAR_DPS; only the type code differs.
		if (car_type == Car.CAR_TYPE_CAR_DPS_WIDE_BOUNDS) {
    		loadCar(R.drawable.car_dps, R.drawable.car_dps_blink_right,
    				R.drawable.car_dps_blink_left, R.drawable.car_dps_blink_all, R.drawable.car_dps_blink_special, "", "автомобиль");
    		loadVoicePictureDPS(R.drawable.car_dps_blink_voice);
    		needSound = true;
    	}
		
		// Builds each image as a police sprite, three bus images with 32-pixel gaps and a second
		// police sprite. combineCars recycles the decoded pieces once it has drawn them.
		if (car_type == Car.CAR_TYPE_CAR_DPS_GROUP) {
    		loadCar(combineCars(R.drawable.car_dps, R.drawable.bus1, 3, R.drawable.car_dps, 32),
    				combineCars(R.drawable.car_dps_blink_right, R.drawable.bus1_blink_right, 3, R.drawable.car_dps_blink_right, 32),
    				combineCars(R.drawable.car_dps_blink_left, R.drawable.bus1_blink_left, 3, R.drawable.car_dps_blink_left, 32),
    				combineCars(R.drawable.car_dps_blink_all, R.drawable.bus1_blink_all, 3, R.drawable.car_dps_blink_all, 32),
    				combineCars(R.drawable.car_dps_blink_special, R.drawable.bus1, 3, R.drawable.car_dps_blink_special, 32), "", "автомобиль");
    		// An empty ARGB_8888 bitmap fills the repeated slot. The voice image therefore appears
    		// only at both ends, with three transparent slots between them.
    		Bitmap bitmap = Bitmap.createBitmap(222, 72, Bitmap.Config.ARGB_8888);
    		loadVoicePictureDPS(combineCars(R.drawable.car_dps_blink_voice, bitmap, 3, R.drawable.car_dps_blink_voice, 32));
    		needSound = true;
    		numberPosition = NUMBER_POSITION_HEAD;
    	}
		
		// Same layout as the group above, using bus2 and 26-pixel gaps.
		if (car_type == Car.CAR_TYPE_CAR_DPS_GROUP2) {
    		loadCar(combineCars(R.drawable.car_dps, R.drawable.bus2, 3, R.drawable.car_dps, 26),
    				combineCars(R.drawable.car_dps_blink_right, R.drawable.bus2_blink_right, 3, R.drawable.car_dps_blink_right, 26),
    				combineCars(R.drawable.car_dps_blink_left, R.drawable.bus2_blink_left, 3, R.drawable.car_dps_blink_left, 26),
    				combineCars(R.drawable.car_dps_blink_all, R.drawable.bus2_blink_all, 3, R.drawable.car_dps_blink_all, 26),
    				combineCars(R.drawable.car_dps_blink_special, R.drawable.bus2, 3, R.drawable.car_dps_blink_special, 26), "", "автомобиль");
    		Bitmap bitmap = Bitmap.createBitmap(286, 72, Bitmap.Config.ARGB_8888);
    		loadVoicePictureDPS(combineCars(R.drawable.car_dps_blink_voice, bitmap, 3, R.drawable.car_dps_blink_voice, 26));
    		needSound = true;
    		numberPosition = NUMBER_POSITION_HEAD;
    	}

		// Same sprites as CAR_DPS but with -1 for the special slot, so there is no special
		// overlay, no voice image and needSound stays false.
		if (car_type == Car.CAR_TYPE_CAR_DPS_NO_SPECIAL) {
    		loadCar(R.drawable.car_dps, R.drawable.car_dps_blink_right,
    				R.drawable.car_dps_blink_left, R.drawable.car_dps_blink_all, -1, "", "автомобиль");
    	}

		// The transparent image is drawn whenever sound is on. The voice image is drawn only when
		// sound is off, in slow-blink phases.
		if (car_type == Car.CAR_TYPE_CAR_AMBULANS) {
    		loadCar(R.drawable.car_ambulans, R.drawable.car_ambulans_blink_right,
    				R.drawable.car_ambulans_blink_left, R.drawable.car_ambulans_blink_all, R.drawable.car_ambulans_blink_special, "", "автомобиль");
    		loadVoicePictureAmbulance(R.drawable.car_ambulans_transparent, R.drawable.car_ambulans_blink_voice);
    		needSound = true;
    	}
		
		// Keeps the transparent image but passes -1 for the voice image.
		if (car_type == Car.CAR_TYPE_CAR_AMBULANS_NO_SPECIAL) {
    		loadCar(R.drawable.car_ambulans, R.drawable.car_ambulans_blink_right,
    				R.drawable.car_ambulans_blink_left, R.drawable.car_ambulans_blink_all, -1, "", "автомобиль");
    		loadVoicePictureAmbulance(R.drawable.car_ambulans_transparent, -1);
    	}
		
		if (car_type == Car.CAR_TYPE_CAR_FIRE) {
    		loadCar(R.drawable.car_fire, R.drawable.car_fire_blink_right,
    				R.drawable.car_fire_blink_left, R.drawable.car_fire_blink_all, R.drawable.car_fire_blink_special, "", "автомобиль");
    	}
		if (car_type == Car.CAR_TYPE_CAR_FIRE2) {
    		loadCar(R.drawable.car_fire2, R.drawable.car_fire2_blink_right,
    				R.drawable.car_fire2_blink_left, R.drawable.car_fire2_blink_all, R.drawable.car_fire2_blink_special, "", "автомобиль");
    		loadVoicePictureDPS(R.drawable.car_fire2_blink_voice);
    		needSound = true;
    	}
		if (car_type == Car.CAR_TYPE_CAR_FIRE_NO_SPECIAL) {
    		loadCar(R.drawable.car_fire, R.drawable.car_fire_blink_right,
    				R.drawable.car_fire_blink_left, R.drawable.car_fire_blink_all, -1, "", "автомобиль");
    	}
		
		if (car_type == Car.CAR_TYPE_TRACK) {
    		loadCar(R.drawable.car_track, R.drawable.car_track,
    				R.drawable.car_track, R.drawable.car_track, -1, "белый", "автомобиль");
    	}
		
		if (car_type == Car.CAR_TYPE_TRACK2) {
    		loadCar(R.drawable.car_track2, R.drawable.car_track2_blink_right,
    				R.drawable.car_track2_blink_left, R.drawable.car_track2_blink_all,
    				R.drawable.car_track2_blink_special, "белый", "автомобиль");
    	}
		
		if (car_type == Car.CAR_TYPE_TRACK3) {
    		loadCar(R.drawable.car_track3, R.drawable.car_track3_blink_right,
    				R.drawable.car_track3_blink_left, R.drawable.car_track3_blink_all,
    				R.drawable.car_track3_blink_special, "белый", "автомобиль");
    	}
		
		if (car_type == Car.CAR_TYPE_TRACK4) {
    		loadCar(R.drawable.car_track4, R.drawable.car_track4_blink_right,
    				R.drawable.car_track4_blink_left, R.drawable.car_track4_blink_all,
    				-1, "белый", "автомобиль");
    	}
		
		if (car_type == Car.CAR_TYPE_TRACK5) {
    		loadCar(R.drawable.car_track5, R.drawable.car_track5_blink_right,
    				R.drawable.car_track5_blink_left, R.drawable.car_track5_blink_all,
    				-1, "белый", "автомобиль");
    	}
		
		if (car_type == Car.CAR_TYPE_TRAM) {
    		loadCar(R.drawable.tram1, R.drawable.tram1_blink_right,
    				R.drawable.tram1_blink_left, R.drawable.tram1_blink_all,
    				-1, "", "автомобиль");
    		this.numberPosition = NUMBER_POSITION_HEAD;
    	}
		
		if (car_type == Car.CAR_TYPE_SHORT_TRAM) {
    		loadCar(R.drawable.tram_short, R.drawable.tram_short_blink_right,
    				R.drawable.tram_short_blink_left, R.drawable.tram_short_blink_all,
    				-1, "", "автомобиль");
    		this.numberPosition = NUMBER_POSITION_HEAD;
    	}
		
		if (car_type == Car.CAR_TYPE_BIKE1) {
    		loadCar(R.drawable.bike1, R.drawable.bike1_blink_right,
    				R.drawable.bike1_blink_left, R.drawable.bike1_blink_all,
    				-1, "", "автомобиль");
    	}
		
		if (car_type == Car.CAR_TYPE_BIKE2) {
    		loadCar(R.drawable.bike2, R.drawable.bike2_blink_right,
    				R.drawable.bike2_blink_left, R.drawable.bike2_blink_all,
    				-1, "", "автомобиль");
    	}
		
		if (car_type == Car.CAR_TYPE_BICYCLIST1) {
    		loadCar(R.drawable.bicyclist1, R.drawable.bicyclist1_right,
    				R.drawable.bicyclist1_left, R.drawable.bicyclist1_right,
    				-1, "белый", "автомобиль");
    	}
		
		if (car_type == Car.CAR_TYPE_BICYCLIST2) {
    		loadCar(R.drawable.bicyclist2, R.drawable.bicyclist2_right,
    				R.drawable.bicyclist2_left, R.drawable.bicyclist2_right,
    				-1, "белый", "автомобиль");
    	}
		
		if (car_type == Car.CAR_TYPE_TRACKTOR) {
    		loadCar(R.drawable.car_tracktor, R.drawable.car_tracktor_blink_right,
    				R.drawable.car_tracktor_blink_left, R.drawable.car_tracktor_blink_all,
    				-1, "белый", "автомобиль");
    	}
		
		// Uses the blink-all image as its special overlay, so it flashes on every fast-blink phase
		// whatever the turn flags are.
		if (car_type == Car.CAR_TYPE_TRACKTOR_REPAIR_ROAD) {
    		loadCar(R.drawable.car_tracktor, R.drawable.car_tracktor_blink_right,
    				R.drawable.car_tracktor_blink_left, R.drawable.car_tracktor_blink_all,
    				R.drawable.car_tracktor_blink_all, "белый", "автомобиль");
    	}
		
		// Every slot holds the same image, so the boat looks the same in all states.
		if (car_type == Car.CAR_TYPE_BOAT1) {
    		loadCar(R.drawable.boat1, R.drawable.boat1,
    				R.drawable.boat1, R.drawable.boat1,
    				R.drawable.boat1, "", "");
    	}
		
		if (car_type == Car.CAR_TYPE_BOAT2) {
    		loadCar(R.drawable.boat2, R.drawable.boat2,
    				R.drawable.boat2, R.drawable.boat2,
    				R.drawable.boat2, "", "");
    	}
		
		if (car_type == Car.CAR_TYPE_BOAT3) {
    		loadCar(R.drawable.boat3, R.drawable.boat3,
    				R.drawable.boat3, R.drawable.boat3,
    				R.drawable.boat3, "", "");
    	}
		
		if (car_type == Car.CAR_TYPE_BOAT4) {
    		loadCar(R.drawable.boat4, R.drawable.boat4,
    				R.drawable.boat4, R.drawable.boat4,
    				R.drawable.boat4, "", "");
    	}
		
		if (car_type == Car.CAR_TYPE_BOAT5) {
    		loadCar(R.drawable.boat5, R.drawable.boat5,
    				R.drawable.boat5, R.drawable.boat5,
    				R.drawable.boat5, "", "");
    	}

		// sizePixels is tripled before the scale is computed; for example, 40 becomes 120.
		if (car_type == Car.CAR_TYPE_PLAIN) {
    		loadCar(R.drawable.plain, R.drawable.plain,
    				R.drawable.plain, R.drawable.plain,
    				R.drawable.plain, "", "");
    		sizePixels *= 3;
    	}
		
		if (car_type == Car.CAR_TYPE_PLAIN2) {
    		loadCar(R.drawable.plain2, R.drawable.plain2,
    				R.drawable.plain2, R.drawable.plain2,
    				R.drawable.plain2, "", "");
    		sizePixels *= 3;
    	}
		
		if (car_type == Car.CAR_TYPE_BUS1) {
    		loadCar(R.drawable.bus1, R.drawable.bus1_blink_right,
    				R.drawable.bus1_blink_left, R.drawable.bus1_blink_all,
    				-1, "белый", "автомобиль");
    	}
		
		if (car_type == Car.CAR_TYPE_BUS2) {
    		loadCar(R.drawable.bus2, R.drawable.bus2_blink_right,
    				R.drawable.bus2_blink_left, R.drawable.bus2_blink_all,
    				-1, "белый", "автомобиль");
    	}
		
		// Loads 24 frames into sprites instead of bmSprite; drawCar cycles them one per call. The
		// size is tripled as for the plane types.
		if (car_type == Car.CAR_TYPE_HELICOPTER1) {
			int ids[] = {R.drawable.helicopter0, R.drawable.helicopter15, R.drawable.helicopter30, 
	    			R.drawable.helicopter45, R.drawable.helicopter60, R.drawable.helicopter75,
	    			R.drawable.helicopter90, R.drawable.helicopter105, R.drawable.helicopter120,
	    			R.drawable.helicopter135, R.drawable.helicopter150, R.drawable.helicopter165,
	    			R.drawable.helicopter180, R.drawable.helicopter195, R.drawable.helicopter210,
	    			R.drawable.helicopter225, R.drawable.helicopter240, R.drawable.helicopter255,
	    			R.drawable.helicopter270, R.drawable.helicopter285, R.drawable.helicopter300,
	    			R.drawable.helicopter315, R.drawable.helicopter330, R.drawable.helicopter345
	    			};
			loadCar(ids, "", "");
			sizePixels *= 3;
		}

		if (car_type == Car.CAR_TYPE_HELICOPTER2) {
			int ids[] = {R.drawable.helicopter2_0, R.drawable.helicopter2_15, R.drawable.helicopter2_30, 
	    			R.drawable.helicopter2_45, R.drawable.helicopter2_60, R.drawable.helicopter2_75,
	    			R.drawable.helicopter2_90, R.drawable.helicopter2_105, R.drawable.helicopter2_120,
	    			R.drawable.helicopter2_135, R.drawable.helicopter2_150, R.drawable.helicopter2_165,
	    			R.drawable.helicopter2_180, R.drawable.helicopter2_195, R.drawable.helicopter2_210,
	    			R.drawable.helicopter2_225, R.drawable.helicopter2_240, R.drawable.helicopter2_255,
	    			R.drawable.helicopter2_270, R.drawable.helicopter2_285, R.drawable.helicopter2_300,
	    			R.drawable.helicopter2_315, R.drawable.helicopter2_330, R.drawable.helicopter2_345
	    			};
			loadCar(ids, "", "");
			sizePixels *= 3;
		}
		
		// Helicopters have no bmSprite, so the first frame gives the size. spriteWidth and
		// spriteHeight also define the bounds corners.
		if (bmSprite == null && sprites.size() > 0){
			spriteHeight = sprites.get(0).getHeight();
			spriteWidth = sprites.get(0).getWidth();
		} else {
			spriteHeight = bmSprite.getHeight();
			spriteWidth = bmSprite.getWidth();
		}
		// Fits the sprite height to sizePixels, and the width keeps its aspect ratio. For example,
		// a sprite 80 pixels high with sizePixels 40 gives a scale of 0.5.
		scale = 1f*sizePixels/spriteHeight;
		carPath = new CarPath(context, path_name);
		// Halving is integer division before scaling, so a width of 161 gives 80, times 0.5 is 40.
		sizeWidth = spriteWidth / 2 * scale;
        sizeHeight = spriteHeight / 2 * scale;
		// Recomputed here because loadCar called setPriorityNumber while scale still held 0.8.
		if (bmNumber != null){
        	numberSizeWidth = bmNumber.getWidth() / 2 * scale;
        	numberSizeHeight = bmNumber.getHeight() / 2 * scale;
        }
    }

    public void setOnCarStateChanged(OnCarStateChanged onCarStateChanged) {
		this.onCarStateChanged = onCarStateChanged;
	}
    
    /**
     * Decodes each id into its slot only when that slot is still empty, and a negative id leaves
     * the slot empty. The first call wins, so a repeat call cannot replace loaded sprites. The
     * name strings are always overwritten, and the badge is reloaded for the current priority.
     */
    private void loadCar(int sprite_id, int sprite_blink_right_id, int sprite_blink_left_id, 
    		int sprite_blink_all_id, int sprite_blink_special_id, String car_color_name, String car_type_name) {

    	carNameColor = car_color_name;
		carNameType = car_type_name;
    	
		if (bmSprite == null) {
			if (sprite_id >= 0) {
				bmSprite = BitmapFactory.decodeResource(context.getResources(), sprite_id); 
			}
		}
		
		if (bmSpriteBlinkRight == null) {
    		if (sprite_blink_right_id >= 0) {
    			bmSpriteBlinkRight = BitmapFactory.decodeResource(context.getResources(), sprite_blink_right_id); 
    		}
    	}
    	
    	if (bmSpriteBlinkLeft == null) {
    		if (sprite_blink_left_id >= 0) {
    			bmSpriteBlinkLeft = BitmapFactory.decodeResource(context.getResources(), sprite_blink_left_id); 
    		}
    	}

    	if (bmSpriteBlinkAll == null) {
    		if (sprite_blink_all_id >= 0) {
    			bmSpriteBlinkAll = BitmapFactory.decodeResource(context.getResources(), sprite_blink_all_id);
    		}
    	}
    	
    	if (bmSpriteBlinkSpecial == null) {
    		if (sprite_blink_special_id >= 0) {
    			bmSpriteBlinkSpecial = BitmapFactory.decodeResource(context.getResources(), sprite_blink_special_id);
    		}
    	}
    	
    	setPriorityNumber(priority);
	}
    
    /**
     * Recycles any current badge, then decodes the image for 1 to 6; the stored priority field is
     * not changed. The badge half-size uses whatever scale is current at the time.
     */
    public void setPriorityNumber(int priority) {
    	
    	if (bmNumber != null){
			bmNumber.recycle();
			bmNumber = null;
		}
    	if (bmNumber == null){
			if (priority == 1){
				bmNumber = BitmapFactory.decodeResource(context.getResources(), R.drawable.special_button1);
			}
			if (priority == 2){
				bmNumber = BitmapFactory.decodeResource(context.getResources(), R.drawable.special_button2);
			}
			if (priority == 3){
				bmNumber = BitmapFactory.decodeResource(context.getResources(), R.drawable.special_button3);
			}
			if (priority == 4){
				bmNumber = BitmapFactory.decodeResource(context.getResources(), R.drawable.special_button4);
			}
			if (priority == 5){
				bmNumber = BitmapFactory.decodeResource(context.getResources(), R.drawable.special_button5);
			}
			if (priority == 6){
				bmNumber = BitmapFactory.decodeResource(context.getResources(), R.drawable.special_button6);
			}
		}
    	if (bmNumber != null){
        	numberSizeWidth = bmNumber.getWidth() / 2 * scale;
        	numberSizeHeight = bmNumber.getHeight() / 2 * scale;
        }
    	
    }
    
    /**
     * Gives a car with no special overlay a copy of its blink-all image in that slot, so the
     * overlay flashes on each fast-blink phase. The copy is immutable and separate from
     * bmSpriteBlinkAll.
     */
    public void convertToRepairCar() {
    	if (bmSpriteBlinkSpecial == null && bmSpriteBlinkAll != null) {
    		bmSpriteBlinkSpecial = bmSpriteBlinkAll.copy(bmSpriteBlinkAll.getConfig(), false);
    	}
    }
    
    /**
     * Same first-wins rule as the id version, but it takes ready bitmaps, and a null argument
     * leaves the slot empty. The given bitmaps become this car's, and freeResources recycles them.
     */
    private void loadCar(Bitmap bm_sprite, Bitmap bm_sprite_blink_right, Bitmap bm_sprite_blink_left, 
    		Bitmap bm_sprite_blink_all, Bitmap bm_sprite_blink_special, String car_color_name, String car_type_name) {

    	carNameColor = car_color_name;
		carNameType = car_type_name;
    	
		if (bmSprite == null) {
			if (bm_sprite != null) {
				bmSprite = bm_sprite; 
			}
		}
		
		if (bmSpriteBlinkRight == null) {
    		if (bm_sprite_blink_right != null) {
    			bmSpriteBlinkRight = bm_sprite_blink_right; 
    		}
    	}
    	
    	if (bmSpriteBlinkLeft == null) {
    		if (bm_sprite_blink_left != null) {
    			bmSpriteBlinkLeft = bm_sprite_blink_left; 
    		}
    	}

    	if (bmSpriteBlinkAll == null) {
    		if (bm_sprite_blink_all != null) {
    			bmSpriteBlinkAll = bm_sprite_blink_all;
    		}
    	}
    	
    	if (bmSpriteBlinkSpecial == null) {
    		if (bm_sprite_blink_special != null) {
    			bmSpriteBlinkSpecial = bm_sprite_blink_special;
    		}
    	}
    	
    	setPriorityNumber(priority);
	}
    
    /**
     * Draws left to right: bmRight first at x = 0, then the repeated bitmap `times` times, then
     * bmLeft last. There is an `offset` gap after bmRight and after each repeat. bmLeft must not
     * be null, because its config is used for the result. The three parts are recycled once drawn.
     */
    private Bitmap combineCars (Bitmap bmLeft, Bitmap bmRepeated, int times, Bitmap bmRight, int offset) {
    	
    	float leftWidth;
    	float leftHeight;
    	float repeatedWidth;
    	float rightWidth;
    	
    	leftWidth = (bmLeft != null)?bmLeft.getWidth():0f;
    	leftHeight = (bmLeft != null)?bmLeft.getHeight():72f;
    	repeatedWidth = (bmRepeated != null)?bmRepeated.getWidth():0f;
    	rightWidth = (bmRight != null)?bmRight.getWidth():0f;
    	
    	// Sums both ends, one gap after the right image and one gap after each repeat; adding 0.5
    	// rounds the float sum. With 100-wide ends, 200-wide repeats, three copies and offset 32,
    	// the width is 100+32+3*232+100 = 928.
    	Bitmap bm = Bitmap.createBitmap((int)(leftWidth+offset+times*(repeatedWidth+offset)+ rightWidth +0.5), (int)leftHeight, bmLeft.getConfig());
    	// Copied with mutable set to true so a Canvas can draw into it.
    	Bitmap combined = bm.copy(bm.getConfig(), true);
    	bm.recycle();
    	Canvas combinedCanvas = new Canvas(combined);
    	
    	float current_x = 0f;
    	
    	if (bmRight != null){
    		combinedCanvas.drawBitmap(bmRight, current_x, 0f, null);
    	}
    	// The gap is added even when bmRight is null, so the spacing stays the same.
    	current_x = current_x+rightWidth+offset;
    	
    	for(int i = 0; i < times; i++){
    		if (bmRepeated != null){
    			combinedCanvas.drawBitmap(bmRepeated, current_x, 0f, null);
    		}
    		current_x = current_x+repeatedWidth+offset;
    	}
    	
    	if (bmLeft != null){
    		combinedCanvas.drawBitmap(bmLeft, current_x, 0f, null);
    	}
    	
    	bmLeft.recycle();
    	if (bmRepeated != null) bmRepeated.recycle();
    	if (bmRight != null) bmRight.recycle();
    	return combined;
    }
    
    /**
     * Resource id 0 counts as absent here, unlike in loadCar, where negative ids do.
     */
    private Bitmap combineCars (int left, int repeated, int times, int right, int offset) {
    	
    	Bitmap bmLeft = (left != 0)?BitmapFactory.decodeResource(context.getResources(), left):null;
    	Bitmap bmRepeated = (repeated != 0)?BitmapFactory.decodeResource(context.getResources(), repeated):null;
    	Bitmap bmRight = (right != 0)?BitmapFactory.decodeResource(context.getResources(), right):null;
    	
    	return combineCars(bmLeft, bmRepeated, times, bmRight, offset);
    }
    
    /**
     * Same as above, but the repeated part is an existing bitmap, which combineCars also recycles
     * after drawing.
     */
    private Bitmap combineCars (int left, Bitmap repeated, int times, int right, int offset) {
    	
    	Bitmap bmLeft = (left != 0)?BitmapFactory.decodeResource(context.getResources(), left):null;
    	Bitmap bmRight = (right != 0)?BitmapFactory.decodeResource(context.getResources(), right):null;
    	
    	return combineCars(bmLeft, repeated, times, bmRight, offset);
    }
    
    /**
     * Scaling by -1 on both axes about the centre turns the image by 180 degrees. It returns a new
     * bitmap and recycles b, or null for null input.
     */
    private Bitmap reverseBitmap(Bitmap b) {
    	Bitmap rev = null;
    	if (b != null) {
    		rev = Bitmap.createBitmap(b.getWidth(), b.getHeight(), b.getConfig());
    		Canvas canvas = new Canvas(rev);
    		Matrix m = new Matrix();
    		m.preScale(-1f, -1f, b.getWidth()/2f, b.getHeight()/2f);
    		canvas.drawBitmap(b, m, null);
    		if (b != rev){
    			if (b != null && b.isRecycled() == false){
    				b.recycle();
    			}
    		}
    		b = rev;
    	}
    	return b;
    }
    
    /**
     * Turns the five main sprites by 180 degrees, and two calls restore them. Voice, transparent,
     * badge and helicopter images are not turned, so those overlays keep their old orientation.
     */
    public void reverseCar() {
    	bmSprite = reverseBitmap(bmSprite);
    	bmSpriteBlinkLeft = reverseBitmap(bmSpriteBlinkLeft);
    	bmSpriteBlinkRight = reverseBitmap(bmSpriteBlinkRight);
    	bmSpriteBlinkAll = reverseBitmap(bmSpriteBlinkAll);
    	bmSpriteBlinkSpecial = reverseBitmap(bmSpriteBlinkSpecial);
    }
    
    /**
     * Recycles and clears any earlier frames, then decodes each non-negative id in order; the list
     * order is the order drawCar shows the frames in.
     */
    private void loadCar(int sprite_id[], String car_color_name, String car_type_name) {
    	carNameColor = car_color_name;
		carNameType = car_type_name;
    	
		for (int j = 0; j < sprites.size(); j++){
			if (sprites.get(j) != null){
				sprites.get(j).recycle();
			}
		}
		sprites.clear();
		
		for (int i = 0; i < sprite_id.length; i++) {
			if (sprite_id[i] >= 0) {
				sprites.add(BitmapFactory.decodeResource(context.getResources(), sprite_id[i])); 
			}
		}
	}
    
    /**
     * First-wins like loadCar; a negative id loads nothing.
     */
    private void loadVoicePictureDPS(int sprite_blink_voice_id) {

    	if (bmSpriteBlinkVoiceDPS == null) {
			if (sprite_blink_voice_id >= 0) {
				bmSpriteBlinkVoiceDPS  = BitmapFactory.decodeResource(context.getResources(), sprite_blink_voice_id);
			}
		}
    			
	}

    /**
     * Takes the given bitmap unless a voice image is already set.
     */
    private void loadVoicePictureDPS(Bitmap bm_sprite_blink_voice) {

    	if (bmSpriteBlinkVoiceDPS == null) {
			if (bm_sprite_blink_voice != null) {
				bmSpriteBlinkVoiceDPS  = bm_sprite_blink_voice;
			}
		}
    			
	}
    
    /**
     * Loads the transparent and the voice image independently; -1 for either one skips it.
     */
    private void loadVoicePictureAmbulance(int sprite_transparent_id, int sprite_blink_voice_id) {
    	if (bmSpriteAmbulanceTransparent == null) {
    		if (sprite_transparent_id >= 0) {
    			bmSpriteAmbulanceTransparent  = BitmapFactory.decodeResource(context.getResources(), sprite_transparent_id);
    		}
    	}
    	if (bmSpriteBlinkVoiceAmbulance == null) {
			if (sprite_blink_voice_id >= 0) {
				bmSpriteBlinkVoiceAmbulance  = BitmapFactory.decodeResource(context.getResources(), sprite_blink_voice_id);
			}
		}
    }
    
    public int startTrieilierTag = 0;
    /**
     * Turn-signal changes applied while moving, when iCurStep comes within 0.05 of an entry's
     * step. The list is checked every moving frame.
     */
    public List<BlinkChange> blinkChanges = new ArrayList<BlinkChange>();
    /**
     * Set by the constructor for each type that loads a voice image.
     */
    public boolean needSound = false;
    public int dpsBehaviourType = CarInfo.DPS_BEHAVIOUR_TYPE_RUN;
    /**
     * Overwritten by every loadCar call.
     */
    private String carNameColor = "", carNameType = "";
    
    /**
     * Delegates with a minimum step of 10 and a speed of 1.
     */
    public Car(Context arg_context, int car_type, String path_name,
    		int priority, int sizePixels){
        this(arg_context, car_type, path_name,
        		priority, sizePixels, 10);
    }

    /**
     * Delegates with a speed of 1.
     */
    public Car(Context arg_context, int car_type, String path_name,
    		int priority, int sizePixels, int arg_min_iCurStep){
        this(arg_context, car_type, path_name,
                 priority, sizePixels, arg_min_iCurStep, 1);
    }

    /**
     * Callback for reaching the end of a path. drawCar calls it from inside the frame, so
     * listeners run while drawing.
     */
    public interface OnCarStateChanged {
        void OnStop(Car self);
    }

    public int getPriority(){
    	return priority;
    }
    
    /**
     * Only stores the value; call setPriorityNumber to change the drawn badge.
     */
    public void setPriority(int _priority){
    	priority = _priority;
    }
    
    public int getAnimState(){
    	return animState;
    }
    
    /**
     * Sets any state directly, with no side effects such as resetting the step.
     */
    public void setAnimState (int state) {
    	animState = state;
    }
    
    public void changeAnimSpeed(float new_speed) {
    	carPath.changeAnimSpeed(new_speed);
    }
    
    /**
     * Call this after the sound setting changes, so the voice and transparent overlays switch
     * over.
     */
    public void updateSoundOption() {
    	showSoundPicture = !Settings.isSoundEnabled(context);
    }
    
    private boolean showSoundPicture = false;
    
    public boolean topLevel = false;
    public int starttag = 0;
	public int tag = 0;
		
    /**
     * Divides the monotonic clock into 150 ms slots (150,000,000 ns) and returns true on odd
     * slots. The answer flips every 150 ms, and every car shares the same phase.
     */
    public boolean isNowBlinkTime() {
    	
    	if (System.nanoTime() / (1000000*blink_interval) % 2 == 0) {
    		return false;
    	} else {
    		return true;
    	}
    }
   
    /**
     * Same idea with 600 ms slots; the product 600,000,000 still fits in an int.
     */
    public boolean isNowSlowBlinkTime() {
    	
    	if (System.nanoTime() / (1000000*blink_interval*4) % 2 == 0) {
    		return false;
    	} else {
    		return true;
    	}
    }
    
    /**
     * Index of the next helicopter frame; each draw advances it and wraps it at the list size.
     */
    private int helicopterSpriteCounter = 0;
    
    public boolean isBicyclist(){
        if(carType == CAR_TYPE_BICYCLIST1) {
        	return true;
        } else if (carType == CAR_TYPE_BICYCLIST2) {
        	return true;
        } else {
        	return false;
        }
    }
    
    /**
     * Returns a new rotated bitmap, with filtering, sized to hold the whole rotated image; src is
     * not changed.
     */
    public static Bitmap rotateBitmap(Bitmap src, float degree) {
        // create new matrix object
        Matrix matrix = new Matrix();
        // setup rotation degree
        matrix.postRotate(degree);
        // return new bitmap rotated using matrix
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }
    
    /**
     * A value of -1 means no start is pending.
     */
    private int delay = -1; 
    /**
     * A value of N starts the animation on the Nth drawCar call after this; the countdown runs
     * only while drawCar is called.
     */
    public void startAnimationAfterDelay(int frame) {
    	this.delay = frame;
    }
    
    /**
     * Only sets the state and leaves the step as it is, so a prepared car moves on from
     * minCurStep.
     */
    public void startAnimation() {
    	animState = ANIMATION_STATE_PLAY;
    }
    
    /**
     * False during PAUSE and STOP_PAUSE, even though the car is still drawn then.
     */
    public boolean isAnimated() {
    	return (animState == ANIMATION_STATE_PLAY);
    }
    
    public void setCrashState() {
        animState = ANIMATION_STATE_CRASH;
    }
    
    public void setPauseState() {
        animState = ANIMATION_STATE_PAUSE;
    }          

    /**
     * Draws one frame and, while playing, advances the step. preview draws at minCurStep with the
     * badge and then restores the step, so it leaves a moving car where it was. sceneAngle is used
     * only to turn the preview badge.
     */
    public void drawCar(Canvas canvas, float sceneAngle, boolean preview) {
    	
    	// The pending start counts down once per call: with a delay of 3, the third call sets PLAY
    	// before this frame is drawn.
    	if (delay != -1) {
    		delay--;
    		if (delay == 0) {
    			startAnimation();
    			delay = -1;
    		}
    	}
    	
    	Matrix m = new Matrix(); //сама машина
        Matrix mm = new Matrix(); //номер машины
        Matrix headingMatrix = new Matrix();
        	
        // STOP only resets the step here; nothing is drawn for it below unless preview is set.
        if (animState == ANIMATION_STATE_STOP) {
        	iCurStep = 0f;
        }         
     
        // PREPARE also pins iCurStep to minCurStep and keeps it there, so a later PLAY starts from
        // that step.
        if (animState == ANIMATION_STATE_PREPARE || preview){
        	
        	float prevStep = preview ? iCurStep : 0f;
        	iCurStep = minCurStep;
        	
        	// Points are scaled first, then shifted by half the scaled size, then moved to the
        	// path point and turned along the tangent. The preScale is added last, so it is
        	// applied first.
        	carPath.getPathMeasure().getMatrix(iCurStep*carPath.getSegmentLen(), m, PathMeasure.POSITION_MATRIX_FLAG | PathMeasure.TANGENT_MATRIX_FLAG);
            // The badge matrix gets only the position, so the badge does not turn with the path.
            carPath.getPathMeasure().getMatrix(iCurStep*carPath.getSegmentLen(), mm, PathMeasure.POSITION_MATRIX_FLAG);
            m.preTranslate(-sizeWidth, -sizeHeight);
            m.preScale(scale, scale);
            if (preview == true) {
            	carPath.getPathMeasure().getMatrix(iCurStep*carPath.getSegmentLen(), headingMatrix, PathMeasure.POSITION_MATRIX_FLAG | PathMeasure.TANGENT_MATRIX_FLAG);
            
	        	float[] vec = new float[9];
	        	headingMatrix.getValues(vec);
	        	// For a tangent rotation θ, MSCALE_X is cos θ and MSKEW_X is -sin θ, so heading is
	        	// -θ.
	        	double heading = Math.atan2(vec[Matrix.MSKEW_X], vec[Matrix.MSCALE_X]);
            
	        	// The badge is turned by -sceneAngle. The offsets below are chosen to match that
	        	// turn.
	        	mm.preRotate(-sceneAngle);
	        	
	        	// The offset is for the badge centre along the sprite's +x axis, which follows the
	        	// path tangent. HEAD puts the badge's far edge at the sprite's +x end. FORWARD
	        	// puts the centre half a half-width past that end.
	        	if (this.numberPosition == NUMBER_POSITION_HEAD) {
	        		numberOffset = sizeWidth-numberSizeWidth;
	        	} else if (this.numberPosition == NUMBER_POSITION_OUT) {
	        		numberOffset = 1073741824f;
	        	} else if (this.numberPosition == NUMBER_POSITION_FORWARD) {
	        		numberOffset = sizeWidth+numberSizeWidth/2;
	        	}
	        	
	        	// Moves the badge numberOffset along the heading and centres it. The 0-degree
	        	// formula also applies to any sceneAngle other than 90, 180 or 270.
	        	int off_x  = (int)(-numberSizeWidth + numberOffset*Math.cos(heading));
	        	int off_y = (int)(-numberSizeHeight - numberOffset*Math.sin(heading));
	        	// Uses a 0.01-degree tolerance. For example, with heading 0, offset 30 and badge
	        	// half-size 10 by 8, the offset is (20, -8) at 0 degrees and (-10, 22) at 90.
	        	if (Math.abs(sceneAngle-90f) < 0.01) {
	        		off_x = (int)(-numberSizeWidth + numberOffset*Math.sin(heading));
	        		off_y = (int)(-numberSizeHeight + numberOffset*Math.cos(heading));
	        	} else if (Math.abs(sceneAngle-180f) < 0.01) {
	        		off_x = (int)(-numberSizeWidth - numberOffset*Math.cos(heading));
	        		off_y = (int)(-numberSizeHeight + numberOffset*Math.sin(heading));
	        	} else if (Math.abs(sceneAngle-270f) < 0.01) {
	        		off_x = (int)(-numberSizeWidth - numberOffset*Math.sin(heading));
	        		off_y = (int)(-numberSizeHeight - numberOffset*Math.cos(heading));
	        	}
	        
	        	mm.preTranslate(off_x, off_y);
	        	mm.preScale(scale, scale);
            }
            
            // preview forces both blink phases on, so preview shows signals and overlays steadily.
            boolean now_blink = false;
            boolean now_slow_blink = false;
            if (isNowBlinkTime() || preview)
            {
            	now_blink = true;
            }
            if (isNowSlowBlinkTime() || preview)
            {
            	now_slow_blink = true;
            }
            
            // The helicopter frame counter advances in this branch too.
            if (carType == CAR_TYPE_HELICOPTER1 || carType == CAR_TYPE_HELICOPTER2) {
            
            	canvas.drawBitmap(sprites.get(helicopterSpriteCounter), m, null);
            
            	helicopterSpriteCounter++;
            
            	if (helicopterSpriteCounter >= sprites.size()) {
            		helicopterSpriteCounter = 0;
            	}
         
            } else {
            	
            	// In this branch bicyclists show the left or right image steadily, without blink
            	// timing; while moving they always use the base image.
            	if (isBicyclist()) {
            	
                    	if (needBlinkLeft && bmSpriteBlinkLeft != null) {
                            canvas.drawBitmap(bmSpriteBlinkLeft, m, null);
                		} else if (needBlinkRight && bmSpriteBlinkRight != null) {
                            canvas.drawBitmap(bmSpriteBlinkRight, m, null);
                		} else {
                        	canvas.drawBitmap(bmSprite, m, null);
                		}
                	
                } else {
                	
                            // If both flags are set, left wins.
                            if (now_blink && needBlinkLeft && bmSpriteBlinkLeft != null) {
                                canvas.drawBitmap(bmSpriteBlinkLeft, m, null);
                            } else if (now_blink && needBlinkRight && bmSpriteBlinkRight != null) {
                                canvas.drawBitmap(bmSpriteBlinkRight, m, null);
                            } else {
                                canvas.drawBitmap(bmSprite, m, null);
                            }
                	
                }
            	
            }
            
            // The overlays go on top of the body in this order: special, transparent, then the two
            // voice images.
            if (now_blink && bmSpriteBlinkSpecial != null) {
            	canvas.drawBitmap(bmSpriteBlinkSpecial, m, null);
            }
            
            // The transparent image is drawn only while sound is on. The voice images are drawn
            // only while it is off, in slow-blink phases.
            if (showSoundPicture == false && bmSpriteAmbulanceTransparent != null) {
            	canvas.drawBitmap(bmSpriteAmbulanceTransparent, m, null);
            }
            
            if (showSoundPicture == true && now_slow_blink && bmSpriteBlinkVoiceDPS != null) {
            	canvas.drawBitmap(bmSpriteBlinkVoiceDPS, m, null);
            }
            
            if (showSoundPicture == true && now_slow_blink && bmSpriteBlinkVoiceAmbulance != null) {
            	canvas.drawBitmap(bmSpriteBlinkVoiceAmbulance, m, null);
            }

            if (bmNumber != null && preview == true) {
            canvas.drawBitmap(bmNumber, mm, null);
            }
            
            // Restores the step after preview; PREPARE keeps minCurStep.
            if (preview == true) {
            	iCurStep = prevStep;
            }
            
         }

         if (preview == false) {
        	 // PLAY advances the step, while STOP_PAUSE and PAUSE draw but hold their position
        	 // below.
        	 if (animState == ANIMATION_STATE_PLAY || animState == ANIMATION_STATE_STOP_PAUSE || animState == ANIMATION_STATE_PAUSE) {
        		 
        		 // STOP_PAUSE pins the step to the last step on every frame, which cancels the
        		 // speed added at the end of the previous frame.
        		 if (animState == ANIMATION_STATE_STOP_PAUSE) {
        			 iCurStep = carPath.getMaxAnimationStep();
        		 }
        		 
	             // A step equal to the maximum is still drawn; only a step past it resets to 0,
	             // sets STOP and notifies. With maximum 100, speed 3 and a start of 10, the last
	             // drawn step is 100, and 103 ends the run.
	             if (iCurStep > carPath.getMaxAnimationStep()) {
	            	 iCurStep = 0f;
	            	 animState = ANIMATION_STATE_STOP;
	            	 if (onCarStateChanged != null) {
	                     onCarStateChanged.OnStop(this);
	                 }
	             } else {
	            	 // Unlike in the prepare branch, the badge matrix here includes the tangent.
	            	 carPath.getPathMeasure().getMatrix(iCurStep*carPath.getSegmentLen(), m, PathMeasure.POSITION_MATRIX_FLAG | PathMeasure.TANGENT_MATRIX_FLAG);
	            	 carPath.getPathMeasure().getMatrix(iCurStep*carPath.getSegmentLen(), mm, PathMeasure.POSITION_MATRIX_FLAG | PathMeasure.TANGENT_MATRIX_FLAG);
	            	 m.preTranslate(-sizeWidth, -sizeHeight);
	            	 m.preScale(scale, scale);	            	 
	            	 mm.preTranslate(-numberSizeWidth, -numberSizeHeight);
	            	 mm.preScale(scale, scale);
	            	 
	            	 boolean now_blink = false;
	            	 if (isNowBlinkTime() || preview) {
	            		 now_blink = true;
	            	 }
	            		 
	            	 boolean now_slow_blink = false;
	                 if (isNowSlowBlinkTime() || preview)
	                 {
	                	now_slow_blink = true;
	                 }
	            	
	            	 if (carType == CAR_TYPE_HELICOPTER1 || carType == CAR_TYPE_HELICOPTER2) {
	            		 canvas.drawBitmap(sprites.get(helicopterSpriteCounter), m, null);
	            		 helicopterSpriteCounter++;
	            		 if (helicopterSpriteCounter >= sprites.size()) {
	            			 helicopterSpriteCounter = 0;
	            		 }
	            	 } else {
	            		 if (isBicyclist()) {
	            			 canvas.drawBitmap(bmSprite, m, null);
	            		 } else {
	            			 // Pedestrians alternate the base image and the left-slot image every
	            			 // 150 ms, whatever the turn flags are.
	            			 if (carType == CAR_TYPE_PEDIASTRIAN) {
	            				 if (now_blink && bmSpriteBlinkLeft != null) {
	            					 canvas.drawBitmap(bmSpriteBlinkLeft, m, null);
	            				 } else {
	            					 canvas.drawBitmap(bmSprite, m, null);
	            				 }             			 
	            			 } else {
	            				 if (now_blink && needBlinkLeft && bmSpriteBlinkLeft != null) {
	            					 canvas.drawBitmap(bmSpriteBlinkLeft, m, null);
	            				 } else if (now_blink && needBlinkRight && bmSpriteBlinkRight != null) {
	            					 canvas.drawBitmap(bmSpriteBlinkRight, m, null);
	            				 } else {
	            					 canvas.drawBitmap(bmSprite, m, null); 
	            				 }             			 
	            			 }
	            		 }
	            		 
	            	 }	            	 
	            	 if (bmNumber != null && preview == true) {
		            	 canvas.drawBitmap(bmNumber, mm, null);
		             }
	            	 if (now_blink && bmSpriteBlinkSpecial != null) {
	                 	canvas.drawBitmap(bmSpriteBlinkSpecial, m, null);
	                 }
	            	 
	            	 if (showSoundPicture == false && bmSpriteAmbulanceTransparent != null) {
	                 	canvas.drawBitmap(bmSpriteAmbulanceTransparent, m, null);
	                 }
	                 
	                 if (showSoundPicture == true && now_slow_blink && bmSpriteBlinkVoiceDPS != null) {
	                 	canvas.drawBitmap(bmSpriteBlinkVoiceDPS, m, null);
	                 }
	                 
	                 if (showSoundPicture == true && now_slow_blink && bmSpriteBlinkVoiceAmbulance != null) {
	                 	canvas.drawBitmap(bmSpriteBlinkVoiceAmbulance, m, null);
	                 }
	            	 
	            	 // Each entry whose step is within 0.05 of iCurStep applies its mode; with
	            	 // whole-number starts and speeds this matches the exact step once. When
	            	 // several entries match, the later ones are applied last.
	            	 for(int i = 0; i < blinkChanges.size(); i++) {
	            		 if (Math.abs(iCurStep-blinkChanges.get(i).step) < 0.05) {
	            			 if (blinkChanges.get(i).blinkMode == BlinkChange.BLINK_MODE_NOT_NEEDED) {
	            				 setBlinkLeftNeeded(false);
	            				 setBlinkRightNeeded(false);
	            			 } else if (blinkChanges.get(i).blinkMode == BlinkChange.BLINK_MODE_LEFT) {
	            				 setBlinkLeftNeeded(true);
	            			 } else if (blinkChanges.get(i).blinkMode == BlinkChange.BLINK_MODE_RIGHT) {
	            				 setBlinkRightNeeded(true);
	            			 } else if (blinkChanges.get(i).blinkMode == BlinkChange.BLINK_MODE_LEFT_AND_RIGHT) {
	            				 // Set directly because each setter would clear the other flag.
	            				 needBlinkLeft = true;
	            				 needBlinkRight = true;
	            			 }
	            		 }
	            	 }
	            	 // Per-path rules keyed by the path's type name. They run after drawing, so
	            	 // their signal and reversing changes show from the next frame.
	            	 if (carPath.getPathType().equals("repair_road_bottom")) {
	            		 // From step 25 on, the right signal is forced again on every frame.
	            		 if (iCurStep >= 25f) {
	            			 setBlinkRightNeeded(true);
	            		 }
	            	 }
	            	 if (carPath.getPathType().equals("path_bridge_obezd")) {
	            		 if (iCurStep >= 50f) {
	            			 setBlinkRightNeeded(true);
	            		 }
	            	 }
	            	 
	            	 if (carPath.getPathType().equals("path_vuezd6_reverse_bottom_right")) {
	            		 // Reverses once at step 76; with whole-number steps the 0.05 window
	            		 // matches that step alone.
	            		 if (Math.abs(iCurStep-76f) < 0.05) {
	            			 setBlinkRightNeeded(false);
	            			 reverseCar();
	            		 }
	            		 
	            	 }
	            	 
	            	 // Clears the left signal and reverses once, at step 47.
	            	 if (carPath.getPathType().equals("path_parking3_top_left")) {
	            		 if (Math.abs(iCurStep-47f) < 0.05) {
	            			 setBlinkLeftNeeded(false);
	            			 reverseCar();
	            		 }
	            		 
	            	 }
	            	 
	            	 // Reverses at 604 and again at 1180, so after the second turn the sprite
	            	 // faces its original way.
	            	 if (carPath.getPathType().equals("path_syzhenie2_katok")) {
	            		 if (Math.abs(iCurStep-604f) < 0.05) {
	            			 reverseCar();
	            		 }
	            	 }
	            	 
	            	 if (carPath.getPathType().equals("path_syzhenie2_katok")) {
	            		 if (Math.abs(iCurStep-1180f) < 0.05) {
	            			 reverseCar();
	            		 }
	            	 }
	            	 
	                 // The same two reversals for the second variant of the path.
	                 if (carPath.getPathType().equals("path_syzhenie2_katok2")) {
	            		 if (Math.abs(iCurStep-604f) < 0.05) {
	            			 reverseCar();
	            		 }
	            	 }
	            	 
	            	 if (carPath.getPathType().equals("path_syzhenie2_katok2")) {
	            		 if (Math.abs(iCurStep-1180f) < 0.05) {
	            			 reverseCar();
	            		 }
	            	 }
	                 
	                 // The left signal is cleared on every frame from step 30 on.
	                 if (carPath.getPathType().equals("path_syzhenie")) {
	            		 if (iCurStep >= 30f) {
	            			 setBlinkLeftNeeded(false);
	            		 }
	            	 }
	                 
	            	 if (carPath.getPathType().equals("path_parking3_right_left")) {
	            		 // Exact float equality: this fires only if the steps land exactly on the
	            		 // maximum, which is true for whole-number starts and speeds. On match the
	            		 // car switches to STOP_PAUSE and stays drawn at its final position; the
	            		 // step pinned there in later frames does not report the stop again.
	            		 if (animState != ANIMATION_STATE_STOP_PAUSE && iCurStep == carPath.getMaxAnimationStep()) {
	            			 setBlinkLeftNeeded(false);
	            			 animState = ANIMATION_STATE_STOP_PAUSE;
	            			 if (onCarStateChanged != null) {
		 	                     onCarStateChanged.OnStop(this);
		 	                 }
	            		 }
	            	 }
	            	 
	            	 // Same hold-at-end rule as the path above.
	            	 if (carPath.getPathType().equals("vuezd15_repair_path2")) {
	            		 if (animState != ANIMATION_STATE_STOP_PAUSE && iCurStep == carPath.getMaxAnimationStep()) {
	            			 setBlinkLeftNeeded(false);
	            			 animState = ANIMATION_STATE_STOP_PAUSE;
	            			 if (onCarStateChanged != null) {
		 	                     onCarStateChanged.OnStop(this);
		 	                 }
	            		 }
	            	 }
	            	 
	            	 // Same hold-at-end rule, but the signals are left unchanged.
	            	 if (carPath.getPathType().equals("all_turn_right_with_guard_dps1")) {
	            		 if (animState != ANIMATION_STATE_STOP_PAUSE && iCurStep == carPath.getMaxAnimationStep()) {
	            			
	            			 animState = ANIMATION_STATE_STOP_PAUSE;
	            			 if (onCarStateChanged != null) {
		 	                     onCarStateChanged.OnStop(this);
		 	                 }
	            		 }
	            	 }
	            	 
	            	 if (carPath.getPathType().equals("all_turn_right_with_guard_dps2")) {
	            		 if (animState != ANIMATION_STATE_STOP_PAUSE && iCurStep == carPath.getMaxAnimationStep()) {
	            			
	            			 animState = ANIMATION_STATE_STOP_PAUSE;
	            			 if (onCarStateChanged != null) {
		 	                     onCarStateChanged.OnStop(this);
		 	                 }
	            		 }
	            	 }
	            	 
	            	 // The right signal is forced from step 60 on.
	            	 if (carPath.getPathType().equals("path_circle2_2")) {
	            		 if (iCurStep >= 60f) {
	            			 setBlinkRightNeeded(true);
	            		 }
	            	 }
	            	 
	            	 if (carPath.getPathType().equals("path_circle4_2")) {
	            		 if (iCurStep >= 60f) {
	            			 setBlinkRightNeeded(true);
	            		 }
	            	 }
	            	 
	            	 // Past step 35 the car gains extra distance each frame: d grows by
	            	 // 20/(max-35) per step beyond 35, up to 1. With a maximum of 135, step 37
	            	 // adds 0.4, and from step 40 on the extra is the full 1.
	            	 if (carPath.getPathType().equals("path_circle4_1")) {
	            		 if (iCurStep >= 35f) {
	            			 setBlinkRightNeeded(true);
	            			 float d = (iCurStep-35f) * (20f / (carPath.getMaxAnimationStep()-35));
	            			 if (d > 1f) {
	            				 d = 1f;
	            			 }
	            			 iCurStep += d;
	            		 }
	            	 }
	            	 // PAUSE holds the step. STOP_PAUSE adds speed here, but the pin at the next
	            	 // frame undoes it.
	            	 if (animState != ANIMATION_STATE_PAUSE) {
	            		 iCurStep += speed;
	            	 }
	             }
        	 } else {
        		 // CRASH draws in place with no step change; the body alternates with the
        		 // blink-all image every 150 ms.
        		 if (animState == ANIMATION_STATE_CRASH) {
    	        	
    	            carPath.getPathMeasure().getMatrix(iCurStep*carPath.getSegmentLen(), m, PathMeasure.POSITION_MATRIX_FLAG | PathMeasure.TANGENT_MATRIX_FLAG);
    	            carPath.getPathMeasure().getMatrix(iCurStep*carPath.getSegmentLen(), mm, PathMeasure.POSITION_MATRIX_FLAG | PathMeasure.TANGENT_MATRIX_FLAG);
    	            m.preTranslate(-sizeWidth, -sizeHeight);
    	            m.preScale(scale, scale);
    	            
    	            mm.preTranslate(-numberSizeWidth, -numberSizeHeight);
	            	mm.preScale(scale, scale);
    	            
    	            boolean now_blink = false;
    	            boolean now_slow_blink = false;
    	            if (isNowBlinkTime() || preview)
    	            {
    	            	now_blink = true;
    	            }
    	            if (isNowSlowBlinkTime() || preview)
    	            {
    	            	now_slow_blink = true;
    	            }
    	            
    	            if (carType == CAR_TYPE_HELICOPTER1 || carType == CAR_TYPE_HELICOPTER2) {
    	            
    	            		 canvas.drawBitmap(sprites.get(helicopterSpriteCounter), m, null);
    		            
    	            	helicopterSpriteCounter++;
    	            
    	            	if (helicopterSpriteCounter >= sprites.size()) {
    	            		helicopterSpriteCounter = 0;
    	            	}
    	         
    	            } else {
    	            	// Crashed bicyclists keep the base image and get no overlays.
    	            	if (isBicyclist()) {
    	            		
    	            		canvas.drawBitmap(bmSprite, m, null);
    	            		 
    	            		if (bmNumber != null && preview == true) {
    	    	            canvas.drawBitmap(bmNumber, mm, null);
    	    	            }
    	                	
    	                } else {
    	                	    if (now_blink && bmSpriteBlinkAll != null) {
    		                        canvas.drawBitmap(bmSpriteBlinkAll, m, null);
    			                } else {
    			                    canvas.drawBitmap(bmSprite, m, null);
    			                }
    	                		
    	                		if (now_blink && bmSpriteBlinkSpecial != null) {
    	                        	canvas.drawBitmap(bmSpriteBlinkSpecial, m, null);
    	                        }
    	                		
    	                		if (showSoundPicture == false && bmSpriteAmbulanceTransparent != null) {
    	                         	canvas.drawBitmap(bmSpriteAmbulanceTransparent, m, null);
    	                         }
    	                        
    	                		if (bmNumber != null && preview == true) {
    	    	            		canvas.drawBitmap(bmNumber, mm, null);
    	    	            	}	
    	                		
    	                		if (showSoundPicture == true && now_slow_blink && bmSpriteBlinkVoiceDPS != null) {
    	                         	canvas.drawBitmap(bmSpriteBlinkVoiceDPS, m, null);
    	                         }
    	                        
    	                		if (showSoundPicture == true && now_slow_blink && bmSpriteBlinkVoiceAmbulance != null) {
    	                         	canvas.drawBitmap(bmSpriteBlinkVoiceAmbulance, m, null);
    	                         }	
    	                	}
    	                }
        		 }
             }
         }
       // Bounds use the same matrix as the sprite, so they include scale, centring and path
       // rotation. A stopped frame sets them to null, and the first draw after a restart creates
       // them again. Callers must handle null.
       if (animState != ANIMATION_STATE_STOP){
    	   if (bounds_pts == null) {
    		   bounds_pts = new float[8];
    		   bounds = new RectF();
    	   }
    	   // Corners are in sprite pixels, before scaling; m maps them to the screen, scale
    	   // included.
    	   bounds_pts[0] = 0;
    	   bounds_pts[1] = 0;
    	   bounds_pts[2] = spriteWidth;
    	   bounds_pts[3] = 0;
    	   bounds_pts[4] = spriteWidth;
    	   bounds_pts[5] = spriteHeight;
    	   bounds_pts[6] = 0;
    	   bounds_pts[7] = spriteHeight;
    	   // Bicyclists use the middle half of the height; a sprite 90 high gives rows 22 to 67
    	   // with integer division.
    	   if (isBicyclist()) {
    		   bounds_pts[0] = 0;
        	   bounds_pts[1] = spriteHeight/4;
        	   bounds_pts[2] = spriteWidth;
        	   bounds_pts[3] = spriteHeight/4;
        	   bounds_pts[4] = spriteWidth;
        	   bounds_pts[5] = 3*spriteHeight/4;
        	   bounds_pts[6] = 0;
        	   bounds_pts[7] = 3*spriteHeight/4;
    	   }
    	   // Trailers use a small box near the sprite's origin corner: x from 0 to a tenth of the
    	   // width, y from a tenth to three tenths of the height. A 200 by 80 sprite gives x 0..20
    	   // and y 8..24.
    	   if (carType == CAR_TYPE_TRIEILIER) {
    		   bounds_pts[0] = 0;
        	   bounds_pts[1] = spriteHeight/10;
        	   bounds_pts[2] = spriteWidth/10;
        	   bounds_pts[3] = spriteHeight/10;
        	   bounds_pts[4] = spriteWidth/10;
        	   bounds_pts[5] = 3*spriteHeight/10;
        	   bounds_pts[6] = 0;
        	   bounds_pts[7] = 3*spriteHeight/10;
    	   }
    	   
    	   // The rectangle always covers the whole sprite, even for bicyclists and trailers;
    	   // mapRect stores the screen box around the rotated sprite.
    	   bounds.left = 0;
    	   bounds.top = 0;
    	   bounds.right = spriteWidth;
    	   bounds.bottom = spriteHeight;
    	   m.mapRect(bounds);
    	   m.mapPoints(bounds_pts);
       } else {
    	   // Nulled while stopped, so collision code sees no box for this car.
    	   bounds_pts = null;
    	   bounds = null;
       }
      }  
    
    /**
     * Expects corners in bounds_pts order. It grows each side by 25% of the width (pts[2]-pts[0])
     * and height (pts[7]-pts[1]), measured before rotation. For example, a width of 100 becomes
     * 150. The growth is along the screen axes, not along a rotated rectangle's own sides.
     */
    public static float[] increasebounds(float pts[]){
    	float ret[] = new float[8];
    	float width = pts[2] - pts[0];
    	float height = pts[7] - pts[1];
    	float xb = width*0.25f;
    	float yb = height*0.25f;
    	// Corner 0 moves out up-left, corner 1 up-right, corner 2 down-right and corner 3
    	// down-left, following the bounds_pts order.
    	ret[0] = pts[0] - xb;
    	ret[1] = pts[1] - yb;
    	ret[2] = pts[2] + xb;
    	ret[3] = pts[3] - yb;
    	ret[4] = pts[4] + xb;
    	ret[5] = pts[5] + yb;
    	ret[6] = pts[6] - xb;
    	ret[7] = pts[7] + yb;
    	return ret;
    }
    
    /**
     * Pairs consecutive values into points, so 8 values give 4 points; the array needs an even
     * length.
     */
    public static List<PointF> arrToList(float pts[]){
    	List<PointF> points = new ArrayList<PointF>();
    	for(int i = 0; i < pts.length; i+=2){
    		points.add(new PointF(pts[i], pts[i+1]));
    	}
    	return points;
    }
    
    /**
     * Separating-axis test for convex polygons. Each edge normal of either polygon is tried, and
     * the projections of both polygons onto it are compared. A gap on any axis returns false;
     * projections that only touch count as overlap.
     */
    public static boolean isPolygonsIntersecting(List<PointF> a, List<PointF> b)
    {
        for (int polygonIndex = 0; polygonIndex < 2; polygonIndex++)
        {
            List<PointF> polygon = polygonIndex == 0 ? a : b;
            int maxIndex = polygon.size();

            for (int index = 0; index < maxIndex; index++)
            {
                // Wraps around, so the last vertex joins back to the first.
                int nextIndex = (index + 1) % polygon.size();

                PointF p1 = polygon.get(index), p2 = polygon.get(nextIndex);

                PointF normal = new PointF();
                // The normal (dy, -dx) to edge p1→p2 is not normalised; the test needs only the
                // order of the projections, not their length.
                normal.x = p2.y - p1.y;
                normal.y = p1.x - p2.x;

                double minA = Double.POSITIVE_INFINITY,
                       minB = Double.POSITIVE_INFINITY,
                       maxA = Double.NEGATIVE_INFINITY,
                       maxB = Double.NEGATIVE_INFINITY;

                for (PointF p : a)
                {
                    double projected = normal.x * p.x + normal.y * p.y;

                    if (projected < minA)
                        minA = projected;
                    if (projected > maxA)
                        maxA = projected;
                }

                for (PointF p : b)
                {
                    double projected = normal.x * p.x + normal.y * p.y;

                    if (projected < minB)
                        minB = projected;
                    if (projected > maxB)
                        maxB = projected;
                }

                // For example, if A projects to 0..10 and B to 12..20, then 10 < 12, so this axis
                // separates them.
                if (maxA < minB || maxB < minA)
                    return false;
            }
        }

        // No axis separated the polygons. If both lists are empty, no axis is tested and the
        // result is true.
        return true;
    }
    
    /**
     * Set by the constructor for some types and read only by the preview badge code.
     */
    private int numberPosition = NUMBER_POSITION_CENTER;
    
    /**
     * Distance of the badge centre along the heading in preview.
     */
    private float numberOffset = 0f;
    
    /**
     * Sprite size in pixels; these defaults hold until the constructor reads the real sprite.
     */
    private int spriteWidth = 100, spriteHeight = 100;
    
    /**
     * Starting step for PREPARE and preview; the constructor overwrites it.
     */
    private int minCurStep = 10;
    private boolean rotated = false;
    private float rAngle = 0f;
}
