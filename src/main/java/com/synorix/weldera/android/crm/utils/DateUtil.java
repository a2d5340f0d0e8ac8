/*
 * Date arithmetic on "yyyy-MM-dd" strings and reformatting of server date-times for list labels.
 * Each public method parses its text to a Calendar or Date, shifts or reformats it, and prints it
 * again. The range methods (day, week, month) throw IllegalArgumentException on text that cannot
 * be parsed. The display methods instead return that text unchanged. Each call builds a new
 * SimpleDateFormat, so no formatter is shared between threads.
 */
package com.synorix.weldera.android.crm.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：日、周、月区间的推算，以及列表里日期时间的显示格式。
 * 日期一律是 "yyyy-MM-dd"，服务器的日期时间是 "yyyy-MM-dd HH:mm:ss"。
 * 一周从周一开始，到周日结束。
 */
public class DateUtil {

	private static final String DATE = "yyyy-MM-dd";
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 按 pattern 格式化 date，如 ("yyyy年M月d日", 2019-03-05) 得 "2019年3月5日"
	 */
	public static String getTypeData(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 当前系统时间按 pattern 格式化，如 "yyyy" 得 "2024"
	 */
	public static String getSystemData(String pattern) {
		return getTypeData(pattern, new Date());
	}

	/**
	 * 日期时间里的时分，"2024-05-06 09:12:00" 得 "09:12"（按天看的列表用）
	 */
	public static String getTime(String dateTime) {
		return reformat(dateTime, DATE_TIME, "HH:mm");
	}

	/**
	 * 日期时间里的月日和时分，"2024-05-06 09:12:00" 得 "05-06 09:12"（按周、按月看的列表用）
	 */
	public static String getDateTime(String dateTime) {
		return reformat(dateTime, DATE_TIME, "MM-dd HH:mm");
	}

	/**
	 * 日期时间里的年份，"2016-05-03 09:30:00" 得 "2016"
	 */
	public static String getNewYear(String dateTime) {
		return reformat(dateTime, DATE_TIME, "yyyy");
	}

	/**
	 * 日期时间里的月日，"2016-05-03 09:30:00" 得 "05-03"
	 */
	public static String getNewMonthDay(String dateTime) {
		return getNewMonthDay(dateTime, DATE_TIME);
	}

	/**
	 * 按 pattern 读入的日期的月日，("2024-05-12", "yyyy-MM-dd") 得 "05-12"
	 */
	public static String getNewMonthDay(String date, String pattern) {
		return reformat(date, pattern, "MM-dd");
	}

	/**
	 * 日期时间里的时分，"2016-05-03 09:30:00" 得 "09:30"
	 */
	public static String getNewTime(String dateTime) {
		return reformat(dateTime, DATE_TIME, "HH:mm");
	}

	/**
	 * 日期所在的月，"2024-05-06" 得 "2024-05"
	 */
	public static String getMonth(String date) {
		return reformat(date, DATE, "yyyy-MM");
	}

	/**
	 * 后一天，"2024-05-31" 得 "2024-06-01"
	 */
	public static String getSpecifiedDayAfter(String date) {
		return addDays(date, 1);
	}

	/**
	 * 前一天，"2024-05-01" 得 "2024-04-30"
	 */
	public static String getSpecifiedDayBefore(String date) {
		return addDays(date, -1);
	}

	/**
	 * 后一周的同一天，"2024-05-06" 得 "2024-05-13"
	 */
	public static String getSpecifiedWeekAfter(String date) {
		return addDays(date, 7);
	}

	/**
	 * 前一周的同一天，"2024-05-06" 得 "2024-04-29"
	 */
	public static String getSpecifiedWeekBefore(String date) {
		return addDays(date, -7);
	}

	/**
	 * 日期所在的周（周一到周日），"2024-05-08" 得 {"2024-05-06", "2024-05-12"}
	 */
	public static String[] getSpecifiedWeek(String date) {
		Calendar c = toCalendar(date);
		// Calendar.SUNDAY 为 1，周日退 6 天，周一退 0 天
		c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		String start = format(c);
		// Monday plus 6 days is that week's Sunday, e.g. 2024-05-12.
		c.add(Calendar.DAY_OF_MONTH, 6);
		return new String[] { start, format(c) };
	}

	/**
	 * 日期所在的月（1 日到月末），"2024-02-10" 得 {"2024-02-01", "2024-02-29"}
	 */
	public static String[] getSpecifiedMonth(String date) {
		Calendar c = toCalendar(date);
		c.set(Calendar.DAY_OF_MONTH, 1);
		// The end is worked out from the original text, not from the Calendar moved to day 1.
		return new String[] { format(c), getLastDayOfMonth(date) };
	}

	/**
	 * 下个月的 1 日，"2024-01-31" 得 "2024-02-01"
	 */
	public static String getSpecifiedMonthAfter(String date) {
		return addMonths(date, 1);
	}

	/**
	 * 上个月的 1 日，"2024-03-31" 得 "2024-02-01"
	 */
	public static String getSpecifiedMonthBefore(String date) {
		return addMonths(date, -1);
	}

	/**
	 * 日期所在月的最后一天，"2024-02-01" 得 "2024-02-29"
	 */
	public static String getLastDayOfMonth(String date) {
		Calendar c = toCalendar(date);
		// getActualMaximum gives 29 for February 2024 and 28 for February 2023.
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return format(c);
	}

	private static String addDays(String date, int days) {
		Calendar c = toCalendar(date);
		// add carries over month and year: "2024-12-31" plus 1 gives "2025-01-01".
		c.add(Calendar.DAY_OF_MONTH, days);
		return format(c);
	}

	private static String addMonths(String date, int months) {
		Calendar c = toCalendar(date);
		// 先回到 1 日，免得 31 日加一个月跳过二月
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, months);
		return format(c);
	}

	/**
	 * 读入 "yyyy-MM-dd"；读不出时抛 IllegalArgumentException，不算出错误的区间
	 */
	private static Calendar toCalendar(String date) {
		try {
			Calendar c = Calendar.getInstance();
			// The format is lenient, so "2024-02-30" reads as 2024-03-01. Text after the date is
			// ignored, so a full date-time also parses.
			c.setTime(new SimpleDateFormat(DATE, Locale.CHINA).parse(date));
			return c;
		} catch (ParseException e) {
			throw new IllegalArgumentException("not a yyyy-MM-dd date: " + date, e);
		}
	}

	private static String format(Calendar c) {
		return getTypeData(DATE, c.getTime());
	}

	/**
	 * 按 from 读入、按 to 输出；读不出时原样返回，列表照样显示服务器给的文字
	 */
	private static String reformat(String source, String from, String to) {
		try {
			// Same leniency as toCalendar: the text only has to begin with the from pattern.
			return getTypeData(to, new SimpleDateFormat(from, Locale.CHINA).parse(source));
		} catch (ParseException e) {
			// Callers get the raw server text when it cannot be parsed.
			return source;
		}
	}
}
