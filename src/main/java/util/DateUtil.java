package util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期帮助类库
 * 
 */
public class DateUtil {

	private DateUtil() {
	}

	/**
	 * 获取年份 如2015
	 * @param time
	 * @return String
	 */
	public static String getYear(long time) {
		return new SimpleDateFormat("yyyy").format(new Date(time));
	}
	
	/**
	 * 获取月份 如7
	 * @param time
	 * @return String
	 */
	public static String getMonth(long time) {
		return new SimpleDateFormat("M").format(new Date(time));
	}
	
	/**
	 * 获取日期 如21
	 * @param time
	 * @return String
	 */
	public static String getDay(long time) {
		return new SimpleDateFormat("d").format(new Date(time));
	}
	
	/**
	 * 获取时间 如14:02
	 * @param time
	 * @return String
	 */
	public static String getTime(long time) {
		return new SimpleDateFormat("HH:mm").format(new Date(time));
	}

	/**
	 * 获取间隔时间 目标时间
	 * @param time
	 * @return String
	 */
	public static String getInterval(long time) {
		long currentTime = System.currentTimeMillis();
		if (getYear(currentTime).equals(getYear(time))) {
			if (getMonth(currentTime).equals(getMonth(time)) && getDay(currentTime).equals(getDay(time))) {
				return getTime(time);
			} else {
				return getMonth(time).concat("月").concat(getDay(time)).concat("日");
			}
		} else {
			return getYear(time).concat("年").concat(getMonth(time)).concat("月").concat(getDay(time)).concat("日");
		}
	}

}
