/*
 * Holds one weight measurement as a RECORD row; the no-argument constructor fills -1, "KG" and ""
 * placeholders, and the getters turn time into a Date and weight into kilograms or pounds.
 */
package com.gk.carescale.data;

import com.gk.own.media.util.UnitConversion;

import java.util.Date;

public class RecordData {
	
	public int _id;
	public int user; // user ID
	public long time;
	public double weight;
	public String unit;
	public double bmi;
	public String status;
	
	public RecordData() {
		super();
		this.user = -1;
		this.time = -1L;
		this.weight = -1D;
		this.unit = "KG";
		this.bmi = -1D;
		this.status = "";
	}

	public RecordData(int muser, long mtime, double mweight, String munit, double mbmi, String mstatus) {
		super();
		this.user = muser;
		this.time = mtime;
		this.weight = mweight;
		this.unit = munit;
		this.bmi = mbmi;
		this.status = mstatus;
	}
	/**
	 * time is taken as milliseconds since the epoch, so the default -1 yields a Date just before
	 * the epoch.
	 */
	public Date getDate(){
		return new Date(time);
	}
	/**
	 * @return KG单位的体重
	 */
	public double getWeightWithKG(){
		return UnitConversion.weight(weight, unit, "KG");
	}
	/**
	 * @return LB单位的体重
	 */
	public double getWeightWithLB(){
		return UnitConversion.weight(weight, unit, "LB");
	}
}
