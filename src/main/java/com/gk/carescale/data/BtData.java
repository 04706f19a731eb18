/*
 * Holds one decoded scale reading; -1 in bmi or weight means no value, and convenTo converts
 * weight from weightunit to the requested unit.
 */
package com.gk.carescale.data;

import com.gk.own.media.util.UnitConversion;

public class BtData {

	public boolean gooddata = true;
	
	public boolean confirmed = false;
	
	public double diff = 0D;
	
	public double bmi = -1D;
	
	public double weight = -1D;
	
	public String weightunit = "";
	
	public boolean lowpower = false;

	public double convenTo(String newunit) {
		return UnitConversion.weight(weight, weightunit, newunit);
	}

}
