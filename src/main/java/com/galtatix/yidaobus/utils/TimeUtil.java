/*
 * Formats second- and millisecond-based timestamps as date and clock strings, checks whether a
 * clock time falls inside a daily window, and tests whether a timestamp is today. No
 * SimpleDateFormat is kept in a field, since each method creates its own in the default time zone,
 * so none is shared between threads. Methods that take seconds multiply by 1000 before making a
 * Date.
 */
package com.galtatix.yidaobus.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

	/**
	 * 时刻格式，parseTime(Date) 与 compareDate 共用
	 */
	private static final String TIME_FORMAT = "HH:mm";

	/**
	 * 一天中的时刻，例如 06:30
	 */
	public static String parseTime(Date date) {
		return new SimpleDateFormat(TIME_FORMAT).format(date);
	}

	/**
	 * 秒级时间戳转为 yyyy-MM-dd HH:mm
	 */
	public static String parseTime(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
	}

	/**
	 * 毫秒时间戳转为到站时刻，例如 08 : 05
	 */
	public static String parseTime2(long millis) {
		return new SimpleDateFormat("HH : mm").format(new Date(millis));
	}

	/**
	 * 毫秒时间戳转为 yyyy-MM-dd HH:mm
	 */
	public static String parseTimeStamp2Str(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}

	/**
	 * 秒级时间戳转为 yyyy-MM-dd；没有时间（小于等于 0）时返回空串
	 */
	public static String parseTimeYMD(long seconds) {
		if (seconds <= 0) {
			return "";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
	}

	/**
	 * now 是否在 start 与 end 之间（含两端），三者都是 parseTime(Date) 的格式；
	 * end 早于 start 时视为跨过午夜，例如 22:00 - 02:00
	 */
	public static boolean compareDate(String start, String end, String now) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
		// Parsing "HH:mm" gives an instant on the same epoch day, so comparing getTime values
		// compares minutes of the day. Unparsable text throws ParseException.
		long startTime = format.parse(start).getTime();
		long endTime = format.parse(end).getTime();
		long nowTime = format.parse(now).getTime();
		if (startTime <= endTime) {
			return nowTime >= startTime && nowTime <= endTime;
		} else {
			// For the window 22:00 to 02:00, a now of 23:30 passes the first test, 01:00 passes
			// the second, and 12:00 fails both. When start equals end, only that minute matches.
			return nowTime >= startTime || nowTime <= endTime;
		}
	}

	/**
	 * 当前的日期时间，用作刷新时间的文字
	 */
	public static String getFormatDateTime(Context context) {
		return DateUtils.formatDateTime(context, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	}

	/**
	 * 秒级时间戳是否为今天
	 */
	public static boolean isToday(long seconds) {
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(seconds * 1000);
		Calendar today = Calendar.getInstance();
		// Both year and day of year are compared, so the same date in another year is not counted
		// as today.
		return time.get(Calendar.YEAR) == today.get(Calendar.YEAR)
				&& time.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * 秒级时间戳的日，例如 05
	 */
	public static String pareTimeMyScapeDay(long seconds) {
		return new SimpleDateFormat("dd").format(new Date(seconds * 1000));
	}

	/**
	 * 秒级时间戳的月，例如 3月
	 */
	public static String pareTimeMyScapeMonth(long seconds) {
		// "M" is not zero-padded, so November gives "11月" and January gives "1月".
		return new SimpleDateFormat("M月").format(new Date(seconds * 1000));
	}
}
