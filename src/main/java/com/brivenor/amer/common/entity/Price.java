/*
 * Plain serializable pair of float bounds, low and heigh, set and read only through setters and
 * getters, with no JSON parsing.
 */
package com.brivenor.amer.common.entity;

import java.io.Serializable;

public class Price implements Serializable{
	
	private float low;
	private float heigh;
	
	public float getLow() {
		return low;
	}
	public void setLow(float low) {
		this.low = low;
	}
	public float getHeigh() {
		return heigh;
	}
	public void setHeigh(float heigh) {
		this.heigh = heigh;
	}
}
