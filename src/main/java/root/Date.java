package root;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * <p>
 * 时间类
 * </p>
 **/

public class Date {
	
	private Date() {
		
	}
	
	/**
	 * 判断闰年
	 * 
	 * @param year
	 * @return true：闰年 false：平年
	 */
	public static boolean isLeapYear(int year){
		return year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
	}
	
	/**
	 * 获取年
	 * 
	 * @param data
	 * @return
	 */
	public static String getYear(long data) {
		return new SimpleDateFormat("yyyy", Locale.getDefault()).format(new java.util.Date(data));
	}

	/**
	 * 获取月
	 * 
	 * @param data
	 * @return
	 */
	public static String getMonth(long data) {
		return new SimpleDateFormat("M", Locale.getDefault()).format(new java.util.Date(data));
	}

	/**
	 * 获取日
	 * 
	 * @param data
	 * @return
	 */
	public static String getDay(long data) {
		return new SimpleDateFormat("d", Locale.getDefault()).format(new java.util.Date(data));
	}

	/**
	 * 获取时
	 * 
	 * @param data
	 * @return
	 */
	public static String getHour(long data) {
		return new SimpleDateFormat("HH", Locale.getDefault()).format(new java.util.Date(data));
	}

	/**
	 * 获取分
	 * 
	 * @param data
	 * @return
	 */
	public static String getMinute(long data) {
		return new SimpleDateFormat("mm", Locale.getDefault()).format(new java.util.Date(data));
	}
	
	/**
	 * 获取秒
	 * 
	 * @param data
	 * @return
	 */
	public static String getSeconds(long data) {
		return new SimpleDateFormat("ss", Locale.getDefault()).format(new java.util.Date(data));
	}
	
	/**
	 * 获取毫秒
	 * 
	 * @param year
	 * @param month (1-12)
	 * @param day (1-31)
	 * @param hour (24制)(0-23)
	 * @param minute (0-59)
	 * @param seconds (0-59)
	 * @param milliSeconds
	 * @return
	 */
	public static long getMilliSeconds(int year, int month, int day, int hour, int minute, int seconds, int milliSeconds){

		long data = 0L;
		try {
			data = new SimpleDateFormat("yyyy_M_d_H_m_s_S", Locale.getDefault()).parse(
					year + "_" + month + "_" + day + "_" + hour + "_" + minute + "_" + seconds + "_" + milliSeconds)
					.getTime();
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}

		return data;	
	}
	
	/**
	 * 获取时间
	 * 
	 * @param data
	 * @return
	 */
	public static String getTime(long data) {
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new java.util.Date(data));
	}

	/**
	 * 获取日期 [不在同一年：****年**月**日 在同一年但不是同一天：**月**日 是同一天：**:**]
	 * 
	 * @param data
	 *            日期
	 * @param year
	 *            年单位
	 * @param month
	 *            月单位
	 * @param day
	 *            日单位
	 * @return
	 */
	public static String getDate(long data, String year, String month, String day) {
		
		if (year == null)
			year = "year";
		if (month == null)
			month = "month";
		if (day == null)
			day = "day";

		long now = System.currentTimeMillis();

		if (getYear(now).equals(getYear(data))) {
			if (getMonth(now).equals(getMonth(data)) && getDay(now).equals(getDay(data)))
				return getTime(data);
			else
				return getMonth(data).concat(month).concat(getDay(data)).concat(day);
		} else
			return getYear(data).concat(year).concat(getMonth(data)).concat(month).concat(getDay(data)).concat(day);

	}
	
	/**
	 * 获取月的天数
	 * 
	 * @param year 年份
	 * @param month (1-12)
	 * @return
	 */
	public static int getMonthDaySize(int year, int month){
		
		int daySize = -1;
		
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			daySize = 31;
			break;
			
		case 4:
		case 6:
		case 9:
		case 11:
			daySize = 30;
			break;
			
		case 2:
			daySize = isLeapYear(year) ? 29 : 28;
			break;
		}
		
		return daySize;
	}

}
