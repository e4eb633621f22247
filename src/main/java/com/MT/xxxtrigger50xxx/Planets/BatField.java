/*
 * Holds the settings of one bat field: a name, a start and stop distance, scaling values and an
 * integer swarm chance, each stored through plain setters after construction. Every new instance
 * adds itself to one shared static list, which other code walks through getFields.
 */
package com.MT.xxxtrigger50xxx.Planets;

import java.util.ArrayList;

public class BatField 
{
	/**
	 * Fields are added here on construction and nothing shown removes them; getFields returns this
	 * live list rather than a copy.
	 */
	private static ArrayList<BatField> fields = new ArrayList<>();
	
	private String fieldName;
	
	private double startDistance;
	private double stopDistance;
	
	private double amountScaler;
	private double strength;
	private double variance;
	
	private int chance;
	
	public BatField(String name)
	{
		setFieldName(name);
		// The field is listed as soon as it is built, so anything reading getFields can see it
		// with distances and chance still 0 until the setters run.
		fields.add(this);
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public static ArrayList<BatField> getFields() {
		return fields;
	}

	public double getStartDistance() {
		return startDistance;
	}

	public void setStartDistance(double startDistance) {
		this.startDistance = startDistance;
	}

	public double getStopDistance() {
		return stopDistance;
	}

	public void setStopDistance(double stopDistance) {
		this.stopDistance = stopDistance;
	}

	public double getAmountScaler() {
		return amountScaler;
	}

	public void setAmountScaler(double amountScaler) {
		this.amountScaler = amountScaler;
	}

	public double getStrength() {
		return strength;
	}

	public void setStrength(double strength) {
		this.strength = strength;
	}

	public double getVariance() {
		return variance;
	}

	public void setVariance(double variance) {
		this.variance = variance;
	}

	/**
	 * Compared with a roll of 0–3999 on every ship action, so 40 is roughly a 1% chance of a swarm.
	 */
	public int getChance() {
		return chance;
	}

	public void setChance(int chance) {
		this.chance = chance;
	}
	
}
