/*
 * Builds app-wide lookup lists once, when the class is first initialized: labelled departure-time
 * ranges with start and end times in HH:mm, and the accepted ID document types. Both are public
 * static mutable lists, so every caller shares them and sees any change made to them.
 */
package com.valletia.util;

import com.valletia.model.StartTimeModel;

import java.util.ArrayList;
import java.util.List;

public class ConstantUtil {

    public static List<StartTimeModel> startTimeModels;

	public static List<String> zjlx;
    static {
        System.out.println("运行static模块=========================================");
        List<StartTimeModel> models = new ArrayList<StartTimeModel>();

        // Entry 0 spans the whole day, 00:00 to 23:59, and means no time filter.
        StartTimeModel timeModel0 = new StartTimeModel("不限", "00:00", "23:59");
        StartTimeModel timeModel1 = new StartTimeModel("05:00以前", "00:00", "05:00");
        StartTimeModel timeModel2 = new StartTimeModel("05:00-07:00", "05:00", "07:00");
        StartTimeModel timeModel3 = new StartTimeModel("07:00-09:00", "07:00", "09:00");
        StartTimeModel timeModel4 = new StartTimeModel("09:00-11:00", "09:00", "11:00");
        StartTimeModel timeModel5 = new StartTimeModel("11:00-13:00", "11:00", "13:00");
        StartTimeModel timeModel6 = new StartTimeModel("13:00-15:00", "13:00", "15:00");
        StartTimeModel timeModel7 = new StartTimeModel("15:00-17:00", "15:00", "17:00");
        StartTimeModel timeModel8 = new StartTimeModel("17:00-19:00", "17:00", "19:00");
        StartTimeModel timeModel9 = new StartTimeModel("19:00-23:00", "19:00", "23:59");


        // Callers get the entries in insertion order, so index 0 is always the unrestricted range.
        models.add(timeModel0);
        models.add(timeModel1);
        models.add(timeModel2);
        models.add(timeModel3);
        models.add(timeModel4);
        models.add(timeModel5);
        models.add(timeModel6);
        models.add(timeModel7);
        models.add(timeModel8);
        models.add(timeModel9);
        
        startTimeModels = models;

		List<String> zjlx = new ArrayList<String>();
		zjlx.add("身份证");
		zjlx.add("军官证");
		zjlx.add("护照");
		// The local list shadows the field of the same name, so the class name is needed to assign
		// the field.
		ConstantUtil.zjlx = zjlx;
    }
}
