/*
 * Describes one car in a scene: its type, path, priority, blink needs, spacing and speed, plus
 * optional scenario fields such as the dps car. Every constructor ends in one of two init methods.
 * The array forms first pick a type from the candidates. They prefer an id listed in
 * Settings.getAutoBonus; otherwise they draw at random while skipping excluded types. The chosen
 * type then goes to the scalar init, which only assigns fields.
 */
package world.easysolution.engine;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import world.easysolution.engine.utils.Settings;

public class CarInfo {
	
	public static final int DPS_BEHAVIOUR_TYPE_RUN = 0;
	public static final int DPS_BEHAVIOUR_TYPE_STOP = 1;
	
	public int carType;
	public String pathType;
	public String[] pathTypeVariations;
	public boolean blinkLeftNeeded = false;
	public boolean blinkRightNeeded = false;	
	
	public int minCurStep = 10; // минимальное расстояние до соседнего автомобиля
	public int speed = 1;
	
	public int starttag = 0; //старт
	public int tag = 0; //до объезда
	public int priority;
	
	
	public List<BlinkChange> blinkChanges = new ArrayList<BlinkChange>();
	
	public CarInfo dps = null; // автомобиль, обеспечивающий проезд
	public boolean topLevel = false; // выездной автомобиль
	public int startDelayForLoopCar = 100;
	public int intervalDelayForLoopCar = 400;
	public boolean needReverse = false; // сдавать задом
	public int startTrieilierTag = 0; // тег, с которого автомобиль-тягач начинает возврат
	public int dpsBehaviourType = DPS_BEHAVIOUR_TYPE_RUN; // поведение автомобиля-обеспечивающего проезд
	
	public boolean isRepairCar = false;
	
	/**
	 * The default -1 marks a car with no queue number assigned.
	 */
	public int priorityNumber = -1; // номер в очереди, 0 - первый
	
	// Constructor for live cars
	public CarInfo(Context currContext, int carType, String pathType, int priority, boolean blinkLeftNeeded, boolean blinkRightNeeded){		
		// When minCurStep and speed are omitted, they default to 10 and 1, the same as the field
		// initializers.
		init(currContext, carType, pathType, priority, blinkLeftNeeded, blinkRightNeeded, 10, 1);
	}
	
	public CarInfo(Context currContext, int carType, String pathType, int priority, boolean blinkLeftNeeded, boolean blinkRightNeeded, int minCurStep){		
		init(currContext, carType, pathType, priority, blinkLeftNeeded, blinkRightNeeded, minCurStep, 1);
	}
	
	public CarInfo(Context currContext, int carType, String pathType, int priority, boolean blinkLeftNeeded, boolean blinkRightNeeded, int minCurStep, int speed){		
		init(currContext, carType, pathType, priority, blinkLeftNeeded, blinkRightNeeded, minCurStep, speed);
	}
	
	// Constructor for live cars with bonus
	public CarInfo(Context currContext, int[] carType, int notCarType1, int notCarType2, int notCarType3, int notCarType4, int notCarType5, String pathType, int priority, boolean blinkLeftNeeded, boolean blinkRightNeeded){
		init(currContext, carType, notCarType1, notCarType2, notCarType3, notCarType4, notCarType5, pathType, priority, blinkLeftNeeded, blinkRightNeeded, 10, 1);
	}
	
	// Constructor for live cars with bonus
	public CarInfo(Context currContext, int[] carType, int notCarType1, int notCarType2, int notCarType3, int notCarType4, String pathType, int priority, boolean blinkLeftNeeded, boolean blinkRightNeeded){
		// Unused exclusion slots are passed as -1. The comparisons in init treat -1 as no
		// exclusion as long as no candidate type is itself -1.
		init(currContext, carType, notCarType1, notCarType2, notCarType3, notCarType4, -1, pathType, priority, blinkLeftNeeded, blinkRightNeeded, 10, 1);
	}
	
	// Constructor for live cars with bonus
	public CarInfo(Context currContext, int[] carType, int notCarType1, int notCarType2, int notCarType3, String pathType, int priority, boolean blinkLeftNeeded, boolean blinkRightNeeded){
		init(currContext, carType, notCarType1, notCarType2, notCarType3, -1, -1, pathType, priority, blinkLeftNeeded, blinkRightNeeded, 10, 1);
	}
	
	// Constructor for live cars with bonus
	public CarInfo(Context currContext, int[] carType, int notCarType1, int notCarType2, String pathType, int priority, boolean blinkLeftNeeded, boolean blinkRightNeeded){
		init(currContext, carType, notCarType1, notCarType2, -1, -1, -1, pathType, priority, blinkLeftNeeded, blinkRightNeeded, 10, 1);
	}
	
	// Constructor for live cars with bonus
	public CarInfo(Context currContext, int[] carType, int notCarType1, String pathType, int priority, boolean blinkLeftNeeded, boolean blinkRightNeeded){
		init(currContext, carType, notCarType1, -1, -1, -1, -1, pathType, priority, blinkLeftNeeded, blinkRightNeeded, 10, 1);
	}
	
	// Constructor for live cars with bonus
	public CarInfo(Context currContext, int[] carType, int notCarType1, String pathType, int priority, boolean blinkLeftNeeded, boolean blinkRightNeeded, int minCurStep, int speed){
		init(currContext, carType, notCarType1, -1, -1, -1, -1, pathType, priority, blinkLeftNeeded, blinkRightNeeded, minCurStep, speed);
	}
	
	// Constructor for live cars
	public CarInfo(Context currContext, int[] carType, String pathType, int priority, boolean blinkLeftNeeded, boolean blinkRightNeeded){
		init(currContext, carType, -1, -1, -1, -1, -1, pathType, priority, blinkLeftNeeded, blinkRightNeeded, 10, 1);
	}
	
	// Constructor for live cars
	public CarInfo(Context currContext, int[] carType, String pathType, int priority, boolean blinkLeftNeeded, boolean blinkRightNeeded, int minCurStep){
		init(currContext, carType, -1, -1, -1, -1, -1, pathType, priority, blinkLeftNeeded, blinkRightNeeded, minCurStep, 1);
	}
	
	// Constructor for live cars
	public CarInfo(Context currContext, int[] carType, String pathType, int priority, boolean blinkLeftNeeded, boolean blinkRightNeeded, int minCurStep, int speed){
		init(currContext, carType, -1, -1, -1, -1, -1, pathType, priority, blinkLeftNeeded, blinkRightNeeded, minCurStep, speed);
	}
	
	// Initialization for live cars with bonus
	public void init(Context currContext, int[] carTypeA, int notCarType1, int notCarType2, int notCarType3, int notCarType4, int notCarType5, String pathType, int priority, boolean blinkLeftNeeded, boolean blinkRightNeeded, int minCurStep, int speed){
		
		// -1 means no type has been chosen yet, and it forces the random loop below to run.
		int carType = -1;
		
		Random rand = new Random(); 
		
		List<Integer> autoBonus = Settings.getAutoBonus(currContext); // возможные варианты усовершенствования
		
		// Scans all candidates and keeps the last index whose type is in the bonus list and not
		// excluded. For example, candidates {5, 12, 7}, a bonus list holding 12 and 7, and
		// notCarType1 = 7 give carType 1, which is type 12.
		for (int i=0;i<carTypeA.length;i++)
		{
			int indexA = autoBonus.indexOf(carTypeA[i]); // поиск ID в списке бонусов, ответ - индекс 
			
			if(indexA!=-1)
			  {	          
				  // indexA was a position in autoBonus. get returns the element equal to
				  // carTypeA[i], so indexA now holds the type id itself, ready for the exclusion
				  // checks.
				  indexA = autoBonus.get(indexA); // получить ID бонуса по индексу
				  if((indexA!=notCarType1)&&
				     (indexA!=notCarType2)&&
				     (indexA!=notCarType3)&&
				     (indexA!=notCarType4)&&
				     (indexA!=notCarType5))
				    {
					  // запоминается последний бонусный автомобиль, не исключенный из показа
					  carType = i;
				    }
			  }		
		}
		
		// These two flags are computed once from the five exclusions so the loop below can also
		// reject types 32 and 201.
		boolean doNotShowRepairCar = notCarType1==201 || 
									 notCarType2==201 || 
									 notCarType3==201 || 
									 notCarType4==201 || 
									 notCarType5==201;
		boolean doNotShowSchoolCar = notCarType1==32 || 
									 notCarType2==32 || 
									 notCarType3==32 || 
									 notCarType4==32 || 
									 notCarType5==32;
		
		
		// Draws random indexes until one is set whose type passes the five exclusion tests and the
		// two flag tests. An index found by the bonus scan already passes the exclusion tests. At
		// least one candidate must pass every test, or the loop keeps drawing; an empty carTypeA
		// makes nextInt throw.
		while((carType==-1)||(carTypeA[carType]==notCarType1)||(carTypeA[carType]==notCarType2)||(carTypeA[carType]==notCarType3)||(carTypeA[carType]==notCarType4)||(carTypeA[carType]==notCarType5)||
				(carTypeA[carType]==32 && doNotShowRepairCar) ||
				(carTypeA[carType]==201 && doNotShowSchoolCar)
				)
		{
		   carType = rand.nextInt(carTypeA.length); // получить случайный индекс
		}// пока выбранный тип автомобиля исключен (или бонусный автомобиль не найден и carType остался пустым)
				
		// Passes the type value, not the index, to the scalar init.
		init(currContext, carTypeA[carType], pathType, priority, blinkLeftNeeded, blinkRightNeeded, minCurStep, speed);
	}
	
	// Initialization for live cars
	public void init(Context currContext, int carType, String pathType, int priority, boolean blinkLeftNeeded, boolean blinkRightNeeded, int minCurStep, int speed){		
		
		// Plain assignment with no checks. pathTypeVariations, blinkChanges, dps and the other
		// scenario fields keep their defaults here.
		this.carType = carType;
		this.pathType = pathType;
		
		this.priority =  priority;
		this.blinkLeftNeeded = blinkLeftNeeded;
		this.blinkRightNeeded = blinkRightNeeded;			
		
		this.minCurStep = minCurStep;
		this.speed = speed;
	}
	
	public void setSpeed(int speed) {
		
		this.speed = speed;
	}
}
