/*
 * Turns dates into display text. formatDisplayTime parses a timestamp with the caller's pattern
 * and compares it with the current time, picking the first matching label: a plain date for
 * earlier years, then just now, minutes ago, hours ago, yesterday plus time, or month-day and
 * time. Each week method uses a Monday-first GregorianCalendar to build a "yyyy-MM-dd,yyyy-MM-dd"
 * pair from Monday to Sunday. getWeeks covers the current week, and the other two cover the week
 * seven days before or after a given date. No state is shared, and every call builds its own
 * formatters.
 */
package com.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil {
	
	//根据时间字符串获得显示文本
	public static String formatDisplayTime(String sDate,String sFormat){
		// Millisecond spans of 60000, 3600000 and 86400000, all within int range.
		int minutetime = 1000*60;
		int hourtime = minutetime * 60;
		int daytime = hourtime * 24;
		String ret = "";
		try{
			
			if(sDate!=null){
				Date datatime = (new SimpleDateFormat(sFormat)).parse(sDate);
				Date nowtime = new Date();
				SimpleDateFormat ldateYear = new SimpleDateFormat("yyyy");
				SimpleDateFormat lDate = new SimpleDateFormat("yyyy-MM-dd");
				// Formatting now as a bare year and parsing it back gives midnight at the start of
				// this year, in the default time zone.
				Date yearStart = ldateYear.parse(ldateYear.format(nowtime));
				// The same truncation gives today's midnight; yesterdayStart is 24 hours earlier.
				Date todayStart = lDate.parse(lDate.format(nowtime));
				Date yesterdayStart = new Date(todayStart.getTime()-daytime);
				if(datatime!=null){
					SimpleDateFormat ldateHalf = new SimpleDateFormat("MM-dd HH:mm");
					long elapsed = nowtime.getTime()-datatime.getTime();
					
					// Branch order matters: a time before this year wins first, and a future time
					// has negative elapsed, so it takes the under-a-minute branch.
					if(datatime.before(yearStart)){
						ret = (new SimpleDateFormat("yyyy-MM-dd")).format(datatime);
					}else if(elapsed<minutetime){
						ret = "刚刚";
					}else if(elapsed<hourtime){
						// elapsed and minutetime divide as longs and truncate before Math.ceil
						// runs, so 150000 ms gives 2.
						ret =(int)(Math.ceil(elapsed/minutetime))+"分钟前";
					}else if(elapsed<daytime && datatime.after(todayStart)){
						ret =(int)(Math.ceil(elapsed/hourtime))+"小时前";
					}else if(datatime.after(yesterdayStart) && datatime.before(todayStart)){
						ret ="昨天"+(new SimpleDateFormat("HH:mm")).format(datatime);
					}else{
						ret =ldateHalf.format(datatime);
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * 判断当前时间获取以周为单位的显示文本
	 * @return String formart   yyyy-MM-dd,yyyy-MM-dd
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getWeeks() {
		//定义日期格式
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");  
		Calendar cd = new GregorianCalendar();
		
		
		//定义每周第一天为周一
		cd.setFirstDayOfWeek(Calendar.MONDAY);
		//设置时间
        cd.setTime(new Date(System.currentTimeMillis()));
        cd.add(Calendar.DATE, -1);
		cd.add(Calendar.DATE, 1);
        // With Monday as the first day, this moves to the Monday of the current week; on a Sunday
        // that Monday is six days back.
        cd.set(Calendar.DAY_OF_WEEK, cd.getFirstDayOfWeek());
        String sReturn = df.format(cd.getTime());
        sReturn += ","; 
        // MONDAY plus 6 is past SATURDAY's value, and the lenient calendar resolves it to the
        // Sunday that closes the same Monday-first week.
        cd.set(Calendar.DAY_OF_WEEK, cd.getFirstDayOfWeek()+6);
		sReturn += df.format(cd.getTime());
		return sReturn;  
	}
	/**
	 * 根据给定时间 获得上一周的活动期间
	 * @param sDate formart   yyyy-MM-dd
	 * @return String formart   yyyy-MM-dd,yyyy-MM-dd
	 */
	public static String getLastWeeks(String sDate){
		//定义日期格式
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd"); 
		//定义返回值
		String ret = "";  
		try {
			//按照给定的日期转换成 Date 类型
			Date tDate = df.parse(sDate);
			Calendar cd = new GregorianCalendar();
			// 设置每周第一天为周一
			cd.setFirstDayOfWeek(Calendar.MONDAY);
	        cd.setTime(tDate);
	        //设置天数-7天为上一周
			cd.add(Calendar.DATE, -7);
	        // From the date one week earlier, this moves to that week's Monday, so a Sunday input
	        // gives the Monday thirteen days before it.
	        cd.set(Calendar.DAY_OF_WEEK, cd.getFirstDayOfWeek());
	        ret = df.format(cd.getTime());
	        ret += ","; 
	        cd.set(Calendar.DAY_OF_WEEK, cd.getFirstDayOfWeek()+6);
			ret += df.format(cd.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		return ret;
	}
	/**
	 * 根据给定时间 获得下一周的活动期间
	 * @param sDate formart   yyyy-MM-dd
	 * @return String formart   yyyy-MM-dd,yyyy-MM-dd
	 */
	public static String getNextWeeks(String sDate){
		//定义日期格式
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd"); 
		//定义返回值
		String ret = "";  
		try {
			Date tDate = df.parse(sDate);
			Calendar cd = new GregorianCalendar();
			cd.setFirstDayOfWeek(Calendar.MONDAY);
	        cd.setTime(tDate);
	        //设置天数+7天为下一周
			cd.add(Calendar.DATE, 7);
	        // Same week arithmetic as getLastWeeks, seven days ahead instead of back.
	        cd.set(Calendar.DAY_OF_WEEK, cd.getFirstDayOfWeek());
	        ret = df.format(cd.getTime());
	        ret += ","; 
	        cd.set(Calendar.DAY_OF_WEEK, cd.getFirstDayOfWeek()+6);
			ret += df.format(cd.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		return ret;
	}
}
