/*
 * Holds one user's profile and latest weight, and derives BMI after converting height to "M" and
 * weight to "KG" through UnitConversion; -2 marks a BMI that cannot be computed.
 */
package com.gk.carescale.data;

import com.gk.own.media.util.UnitConversion;

public class UserInfoData {
	public int _id = -1;
	public String name = "";
	public byte[] pic = null;
	public String sex="MALE";
	
	public int birthyear = 0;
	public int birthmonth = 0;
	public int height = -1;
	public String heightUnit="CM";
	public double lastWeight = -1;
	public String weightUnit="KG";
	public double target = -1;
	public String other = "";

	public double get_weight() {
		return lastWeight;
	}	

	public String getweightUnit() {
		return weightUnit;
	}

	/**
	 * Converts the incoming value from munit into this profile's own weightUnit, so lastWeight
	 * always stays in weightUnit.
	 */
	public void set_weight(double mweight, String munit) {
		lastWeight= UnitConversion.weight(mweight, munit, weightUnit);
	}

	/**
	 * For example, 170 CM and 68 KG give 68 / (1.7 * 1.7) ≈ 23.53. If the converted height is 0,
	 * bmi stays -1, which then fails the bmi >= 0 test and becomes -2. A non-positive height, a
	 * negative result or NaN also gives -2.
	 */
	public double get_bmi() {
		double bmi = -1;
		double bmi_height = UnitConversion.height(height, heightUnit, "M");
		double bmi_weight = UnitConversion.weight(lastWeight, weightUnit, "KG");
		if (bmi_height != 0)
			bmi = bmi_weight / (bmi_height * bmi_height);
		if (height <= 0) {
			bmi = -2;
		} else if (!(bmi >= 0)) {
			bmi = -2;
		}
		return bmi;
	}

	/**
	 * Works like get_bmi() but uses the given weight and unit, and leaves lastWeight untouched.
	 */
	public double get_bmi(double mweight, String mweightunit) {
		double bmi = -1;
		double bmi_height = UnitConversion.height(height, heightUnit, "M");
		double bmi_weight = UnitConversion.weight(mweight, mweightunit, "KG");
		if (bmi_height != 0)
			bmi = bmi_weight / (bmi_height * bmi_height);
		if (height <= 0) {
			bmi = -2;
		} else if (!(bmi >= 0)) {
			bmi = -2;
		}
		return bmi;
	}
}
