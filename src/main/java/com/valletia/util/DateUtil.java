/*
 * Produces dates as yyyy-MM-dd strings, either offset by a number of days from today or formatted
 * from a given Date. The offset methods build a new formatter on each call. The format methods use
 * a one-entry map whose only key is yyyy-MM-dd.
 */
package com.valletia.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DateUtil {
	 
    private static DateUtil instance = new DateUtil();
 
    private static Map<String, SimpleDateFormat> formats = Collections.singletonMap("yyyy-MM-dd", new SimpleDateFormat("yyyy-MM-dd"));
    
    //默认的格式字符串
    private static String defaultPattern = "yyyy-MM-dd";
    
    public DateUtil() {
    }
    //获得d天前的日期
    public static String getDateBefore(int d) {
        Calendar now = Calendar.getInstance();
        // Calendar rolls the month and year as needed, so d = 3 on the first of a month gives a
        // date in the previous month; a negative d moves forward instead.
        now.add(Calendar.DAY_OF_MONTH, -d);
        Date date = now.getTime();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(date);
    }
    //获得d天后的日期
    public static String getDateAfter(int d) {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DAY_OF_MONTH, d);
        Date date = now.getTime();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(date);
    }
    // 从当前日期开始，之后i天的日期集合
    public static List<String> getDates(int i){
    	List<String> scheDates =new ArrayList<String>();
       	// Offsets start at 0, so i = 3 yields today, tomorrow and the day after; an i of 0 or less
       	// returns an empty list.
       	for (int j = 0; j < i; j++) {
       		scheDates.add(DateUtil.getDateAfter(j));
		}
       	return scheDates;
    }
    public static String format(Date date, String pattern) {  
        //如果传过来的格式字符串不在可用列表中，则使用默认的格式字符串
        if (!formats.containsKey(pattern)) {
            pattern = defaultPattern;
        }  
        // The map has only one key, so every call formats as yyyy-MM-dd whatever pattern was
        // passed.
        DateFormat format = formats.get(pattern);
        return format.format(date);
    }
 
    //使用第一个可用的日期格式进行format
    public static String format(Date date) {
        // The map holds exactly one formatter, so this always yields yyyy-MM-dd text.
        Iterator<SimpleDateFormat> iter = formats.values().iterator();
        if(iter.hasNext()){
            return iter.next().format(date);
        }
        return null;
    }
    
    
}
