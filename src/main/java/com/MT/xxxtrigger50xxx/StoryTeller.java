/*
 * Simulates changing weather, advanced one step per tickStoryTeller call: a wind level, a
 * geothermal level that drifts toward a randomly chosen target, and a cloud coverage type from
 * which a 0–3 cloud level is derived. Each quantity has its own countdown, and when that reaches
 * zero a fresh random roll is taken and the countdown restarts. getCurrentCloudLevel then shifts
 * the shared cloud level per environment.
 */
package com.MT.xxxtrigger50xxx;

import com.MT.triggersUtility.TUMaths;

@SuppressWarnings("unused")
public class StoryTeller{

	public enum CloudCoverage{
		CLEAR,
		MOSTLY_CLEAR,
		PARTLY_CLOUDY,
		MOSTLY_CLOUDLY,
		OVERCAST,
		SCATTERED_CLOUDS,
		BROKEN_CLOUDS
	}
	
	public enum CloudEnviroment{
		COLD,
		TEMPERATE,
		HOT
	}
	
	private CloudCoverage currentCoverage;
	private int currentCloudLevel;
	private int coverageTimer;
	
	private double windLevel;
	private int windTimer;

	private double geothermalLevel;
	private double targetGeothermal;
	private int geoTimer;
	
	/**
	 * All three timers start at zero, so the first tick immediately rerolls wind, the geothermal
	 * target and the coverage.
	 */
	public StoryTeller() {
		currentCoverage=CloudCoverage.CLEAR;
		currentCloudLevel = 0;
		coverageTimer = 0;

		windTimer = 0;
		windLevel = 0.5;
		
		geoTimer = 0;
		geothermalLevel = 1.0;
		targetGeothermal = geothermalLevel;
	}
	
	public CloudCoverage getCloudCoverage() {
		return currentCoverage;
	}
	
	/**
	 * Zeroing the timer makes the next tick's decrement land below zero, which forces a fresh wind
	 * roll on that tick.
	 */
	public void rollWind() {
		windTimer=0;
	}
	
	public void rollGeothermal() {
		geoTimer = 0;
	}
	
	public static double lerp(double a, double b, double t) {
		return a+(b-a)*t;
	}
	
	public void tickStoryTeller() {
		windTimer--;
		if(windTimer<=0) {
			// Wind is rerolled every 900 ticks. Rolls of 50–89 give 0.6–0.8 and rolls of 90 and
			// above give 0.8–1.0, after which the value is rounded to two decimals.
			windTimer = 900;
			int roll = TUMaths.rollRange(0, 99);
			if(roll<=20) {
				setWindLevel(TUMaths.rollRange(0.0,0.2));
			}
			if(roll>10&&roll<50) {
				setWindLevel(TUMaths.rollRange(0.3,0.5));
			}
			if(roll>=50&&roll<90) {
				setWindLevel(TUMaths.rollRange(0.6,0.8));
			}
			if(roll>=90) {
				setWindLevel(TUMaths.rollRange(0.8,1.0));
			}
			setWindLevel(TUMaths.roundDouble(getWindLevel(), 2));
		}
		geoTimer--;
		if(geoTimer<=0) {
			geoTimer=600;
			// A roll r becomes a target of r/100, so targets run from 0 to 0.99 and are replaced
			// every 600 ticks.
			int roll = TUMaths.rollRange(0, 99);
			if(roll!=0) {
				targetGeothermal = TUMaths.roundDouble(((double)roll/100.0), 2);
			}else {
				targetGeothermal = 0;
			}
		}
		if(geothermalLevel!=targetGeothermal) {
			// The level closes 0.16% of the remaining gap each tick, so it eases toward the target
			// rather than jumping. For example, going from 1.0 toward 0.5 it reads 0.9992 after
			// one tick.
			geothermalLevel = lerp(geothermalLevel,targetGeothermal,0.0016);
			if(geothermalLevel>1.0) {
				geothermalLevel=1.0;
			}
		}
		//everytime this tick counter gets down to 0-ish, roll the dice for the cloud coverage.
		coverageTimer--;
		if(coverageTimer<=0) {
			coverageTimer=600;
			int roll = TUMaths.rollRange(0, 99);
			
			// Rolls of 0–15 give CLEAR and 16–20 give OVERCAST, with bands of 20 or 10 for the
			// other types. Above 90, any coverage may be picked by index into values().
			if(roll<=15) {
				currentCoverage = CloudCoverage.CLEAR;
			}
			if(roll>15&&roll<=20) {
				currentCoverage = CloudCoverage.OVERCAST;
			}
			if(roll>20&&roll<=40) {
				currentCoverage = CloudCoverage.MOSTLY_CLEAR;
			}
			if(roll>40&&roll<=60) {
				currentCoverage = CloudCoverage.PARTLY_CLOUDY;
			}
			if(roll>60&&roll<=70) {
				currentCoverage = CloudCoverage.MOSTLY_CLOUDLY;
			}
			if(roll>70&&roll<=80) {
				currentCoverage = CloudCoverage.SCATTERED_CLOUDS;
			}
			if(roll>80&&roll<=90) {
				currentCoverage = CloudCoverage.BROKEN_CLOUDS;
			}
			if(roll>90) {
				int newroll = TUMaths.rollRange(0, (currentCoverage.values().length)-1);
				currentCoverage = CloudCoverage.values()[newroll];
			}
		}
		
		
		//Recompute the cloud level right after a new coverage roll,
		//and from there on out once every 30 ticks.
		if(coverageTimer==600||TUMaths.isMultipleOf(coverageTimer, 30)){
			switch(getCloudCoverage()) {
				case CLEAR:
					currentCloudLevel=0;
					break;
				case MOSTLY_CLEAR:
					currentCloudLevel=0;
					if(TUMaths.rollRange(0, 99)<=10) {
						currentCloudLevel=1;
					}
					break;
				case PARTLY_CLOUDY:
					currentCloudLevel=0;
					if(TUMaths.rollRange(0, 99)<=33) {
						currentCloudLevel=1;
					}
					break;
				case MOSTLY_CLOUDLY:
					currentCloudLevel=1;
					if(TUMaths.rollRange(0, 99)<=10) {
						currentCloudLevel=2;
					}
					break;
				case OVERCAST:
					currentCloudLevel=3;
					break;
				// There is no break here, so SCATTERED_CLOUDS runs on into the BROKEN_CLOUDS case,
				// whose own rolls overwrite the level set above.
				case SCATTERED_CLOUDS:
					currentCloudLevel=0;
					if(TUMaths.rollRange(0, 99)<=25) {
						currentCloudLevel=2;
					}
				case BROKEN_CLOUDS://intentional
					currentCloudLevel=3;
					if(TUMaths.rollRange(0, 99)<=25) {
						currentCloudLevel=0;
					}
				default:
					break;
			}
		}
	}
	
	/**
	 * Returns 0 when cloud coverage is switched off. Otherwise COLD adds one and HOT removes one,
	 * clamped to 0–3, so OVERCAST in COLD stays 3 and CLEAR in HOT stays 0.
	 */
	public int getCurrentCloudLevel(CloudEnviroment env) {
		if(!MineMain.useCloudCoverage) {
			return 0;
		}
		int level = currentCloudLevel;
		if(env.equals(CloudEnviroment.COLD)) {
			level++;
		}
		if(env.equals(CloudEnviroment.HOT)) {
			level--;
		}
		if(level<0) {level=0;}
		if(level>3) {level=3;};
		return level;
	}

	public double getWindLevel() {
		return windLevel;
	}

	public void setWindLevel(double windLevel) {
		this.windLevel = windLevel;
	}

	public double getGeothermalLevel() {
		return geothermalLevel;
	}

	public void setGeothermalLevel(double geothermalLevel) {
		this.geothermalLevel = geothermalLevel;
	}
}
