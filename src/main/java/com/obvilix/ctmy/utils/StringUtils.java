/*
 * Static helpers for strings and times. They cover emptiness checks and integer parsing,
 * formatting and parsing of date strings, conversions between dates and Unix seconds, relative
 * comment times, and turning a JSONArray into a list of maps through Gson.
 */
package com.obvilix.ctmy.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calbedor.tools.CommonUtility;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class StringUtils {

	/**
	 * 判断该字符串内容是否为空
	 * @param title
	 * @return boolean
	 */
	public static boolean isEmpty(String title){
		// Whitespace counts as content, so " " is not empty.
		if(title==null||title.length()<=0){
			return true;
		}
		return false;
	}
	
	/**
	 * 获取当前时间
	 * @return  String	当前时间
	 */
	public static String getCurrentTime(){
		// Formatted in the device's default time zone and locale; CommentTime parses this back
		// with the same pattern.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(new Date());
	}

	/**
	 * jsonArray 转List集合
	 * @param target		JSONArray
	 * @return List<Map<String,Object>>	
	 */
	public static List<Map<String,Object>> jsonToList(JSONArray target){
		
		// Round-trips through the array's JSON text. Gson maps JSON numbers in untyped maps to
		// Double, so 5 comes back as 5.0, and a null array throws NullPointerException.
		Gson gson = new Gson();
		return gson.fromJson(target.toString(),new TypeToken<List<Map<String, Object>>>() {
		}.getType()); 
	}
	
	/**
	 * 根据评论时间显示不同的内容
	 * @param time 	评论的发布时间
	 * @return 	返回评论发表时间需显示的内容
	 */
	public static String CommentTime(String time) {
		// An unparseable time leaves the result empty, since every exception is swallowed.
		String result="";
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// 当前时间。
			Date currentTime = df.parse(getCurrentTime());
			// 获得评论发表的时间。
			Date publishTime = df.parse(time);
			//相差的分钟数。
			int min=CommonUtility.getDiffMin(currentTime.getTime(), publishTime.getTime());
			// As examples, a minute difference of 0 gives "刚刚" and 45 gives "45分钟前". A difference
			// of 150 gives 150/60 = 2, so "2小时前", and 1440 or more shows only the publish date.
			if(min==0){
				result="刚刚";
			}else if(min<60){
				result=min+"分钟前";
			}else if(min<1440){
				result=min/60+"小时前";
			}else{
				SimpleDateFormat df_date = new SimpleDateFormat("yyyy-MM-dd");
				Date ne_data = df.parse(time);
				result = df_date.format(ne_data);				
			}
			
		} catch (Exception e) {
		}
		return result;
		
	}
	
	public static int strToInt(String source){
		int result;
		// Null or empty input gives 0. Any other text goes to Integer.parseInt, which throws
		// NumberFormatException for input such as "abc".
		if(TextUtils.isEmpty(source)){
			result=0;
		}else{
			result=Integer.parseInt(source);
		}
		return result;
	}
	
	     /**
     * 按格式解析日期字符串，返回Date的字符串形式
     * @参数1  time 需要转换的日期
     * @参数2  sty 日期格式
     * @return  String
     */
    public static String gettimezhuan(String time,String sty){
        String re_time = null;
        SimpleDateFormat sdf = new SimpleDateFormat(sty);
        Date d;
        try {
            d = sdf.parse(time);
            // Returns the Date's own toString form, not text in the sty pattern; a parse failure
            // returns null.
            re_time = d.toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return re_time;
    }
    
    /**
     * 日期转秒数 格式String
     * @参数1  user_time   需要转换日期
     * @参数2  sty                    日期格式
     * @return  String
     */
     public static String getTime(String user_time,String sty) {
          String re_time = null;
          SimpleDateFormat sdf = new SimpleDateFormat(sty);
          Date d;
          try {
               d = sdf.parse(user_time);
               long l = d.getTime();
               // Milliseconds are truncated to whole seconds, so 1500 ms gives "1"; a parse
               // failure returns null.
               re_time = String.valueOf(l / 1000L);
          } catch (ParseException e) {
               e.printStackTrace();
          }
          return re_time;
     }
     /**
      * 秒数转时间 格式String
      * @参数1  cc_time             需要转换的秒
      * @参数2  sty                 时间格式
      * @return  String
      */
      public static String getStrTime(String cc_time,String sty) {
          String re_StrTime = null;
          SimpleDateFormat sdf = new SimpleDateFormat(sty);
          // cc_time is in whole seconds and is scaled to milliseconds; a non-numeric string throws
          // NumberFormatException.
          long lcc_time = Long.valueOf(cc_time);
          re_StrTime = sdf.format(new Date(lcc_time*1000L));
          
          return re_StrTime;
      }
      
    /**
     * 相差毫秒数
     * @参数1  str1 开始时间
     * @参数2  str2 结束时间
     * @return  long
     */
    public static long getDistanceTimes(String str1, String str2) {  
        // The pattern has no seconds field, so inputs are compared only to the minute.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
        Date one;  
        Date two;  
        long days = 0;
        try {  
            one = df.parse(str1);  
            two = df.parse(str2);  
            long time1 = one.getTime();  
            long time2 = two.getTime();  
            long diff ;  
            // The result is the absolute difference in milliseconds. For example, 10:00 and 10:05
            // on the same day give 300000 in either order, and a parse failure returns 0.
            if(time1<time2) {  
                diff = time2 - time1;  
            } else {  
                diff = time1 - time2;  
            }  
            days = diff;  
        } catch (ParseException e) {  
            e.printStackTrace();  
        }  
        return days;  
    }
    
    /**
     * 日期转星期
     * @param pTime String 日期
     * @param sty String 日期格式
     * @return String 星期几对应的汉字
     */
    private String getWeek(String pTime,String sty){
         String Week = "";
         SimpleDateFormat format = new SimpleDateFormat(sty);
         Calendar c = Calendar.getInstance();
         try {
              // If parsing fails, the calendar keeps the current time, so today's weekday is
              // returned.
              c.setTime(format.parse(pTime));
         } catch (ParseException e) {
              e.printStackTrace();
         }
          // DAY_OF_WEEK runs from 1 for Sunday, giving "天", to 7 for Saturday, giving "六".
          if(c.get(Calendar.DAY_OF_WEEK) == 1){Week += "天";}
          if(c.get(Calendar.DAY_OF_WEEK) == 2){Week += "一";}
          if(c.get(Calendar.DAY_OF_WEEK) == 3){Week += "二";}
          if(c.get(Calendar.DAY_OF_WEEK) == 4){Week += "三";}
          if(c.get(Calendar.DAY_OF_WEEK) == 5){Week += "四";}
          if(c.get(Calendar.DAY_OF_WEEK) == 6){Week += "五";}
          if(c.get(Calendar.DAY_OF_WEEK) == 7){Week += "六";}
          
          return Week;
    }

}
