/*
 * Converts weight between KG, LB and ST and height between CM, M and FOOT, returning the value
 * unchanged when both units match. Apart from the direct KG and LB pair, it scales the source unit
 * to kilograms or centimetres and then to the target, and an unmatched unit name counts as the
 * base unit.
 */
package com.gk.own.media.util;

public class UnitConversion {
    /**
     * 1英寸等于2.54厘米
     * 1英尺等于12英寸
     */
    public static final double FOOT_2_CM = 30.48;


    public static final double M_2_CM = 100;

    /**
     * 1公斤=1000克
     * 1斤=500克
     * 1磅=0.45359237公斤
     */
    public static final double LB_2_KG = 0.45359237;


    public static double weight(double weight, String oldUnit, String newUnit) {
        if (oldUnit.equals(newUnit)) {
            return weight;
        }
        if (oldUnit.equals("KG") && newUnit.equals("LB")) {
            int tmp = (int) (weight * 100);
            // Multiplies hundredths by 11023/50000 (0.22046) in int arithmetic, then the +1, /2,
            // *2 steps lift an odd tenth to the next even one: 10 kg gives 220, then 221, 110,
            // 220, so 22.0 lb.
            return (tmp * 11023 / 50000 + 1) / 2 * 2 / 10.00;
        } else if (oldUnit.equals("LB") && newUnit.equals("KG")) {
            // Stays in double arithmetic with no truncation: 22 lb gives (220/11023*50000+1)/100,
            // about 9.989 kg.
            return (weight * 10 / 11023 * 50000 + 1) / 100;
        } else {
            // Goes through KG; an ST value is held in pounds (DeCodeSC reads 10 st 5 lb as 145), so
            // ST uses the pound factor, and an unknown unit leaves the value unchanged.
            if (!oldUnit.equals("KG")) {
                if (oldUnit.equals("LB")) {
                    weight = weight * LB_2_KG;
                } else if (oldUnit.equals("ST")) {
                    weight = weight * LB_2_KG;// todo　不清楚输入的是THR还是ST
                }
            }
            if (!newUnit.equals("KG")) {
                if (newUnit.equals("LB")) {
                    weight = weight / LB_2_KG;
                } else if (newUnit.equals("ST")) {
                    weight = weight / LB_2_KG;
                }
            }
            return weight;
        }
    }

    //支持的单位: CM M FOOT
    public static double height(double height, String oldUnit, String newUnit) {
        if (oldUnit.equals(newUnit)) {
            return height;
        }
        if (!oldUnit.equals("CM")) {
            if (oldUnit.equals("M")) {
                height = height * M_2_CM;
            } else if (oldUnit.equals("FOOT")) {
                height = height * FOOT_2_CM;
            }
        }
        // Example: 6 FOOT becomes 182.88 cm above, then 1.8288 when newUnit is M.
        if (!newUnit.equals("CM")) {
            if (newUnit.equals("M")) {
                height = height / M_2_CM;
            } else if (newUnit.equals("FOOT")) {
                height = height / FOOT_2_CM;
            }
        }

        return height;

    }

}
