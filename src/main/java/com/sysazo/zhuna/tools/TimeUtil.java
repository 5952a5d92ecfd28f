/*
 * Static helpers that format the current time as text, turn second counts into readable durations,
 * and check an e-mail address against a regular expression. Each call builds its own
 * SimpleDateFormat, so no formatter state is shared between calls.
 */
package com.sysazo.zhuna.tools;

import android.annotation.SuppressLint;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeUtil {

	@SuppressLint("SimpleDateFormat")
	public static String getdatatime() {
		// Produces fourteen digits with no separators, from year down to second, in the device's
		// default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}

	@SuppressLint("SimpleDateFormat")
	public static String gettime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}

	public static boolean isEmail(String strEmail) {
		String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	/**
	 * Formats a duration in seconds using one unit. 0 gives 0秒钟. Up to 119 seconds prints the raw
	 * seconds, then whole minutes up to exactly one hour, then two-decimal hours up to exactly one
	 * day, and two-decimal days beyond that. Examples: 90 gives 90秒, 200 gives 3分钟, 3600 gives
	 * 60分钟, 7200 gives 2.00小时, 86400 gives 24.00小时, and 259200 gives 3.00天.
	 */
	public static String gettime(int tt) {
		int time = tt;

		String result = null;
		int minute;

		tt = tt % 3600;
		minute = time / 60;
		tt = tt % 60;
		int second = tt;
		double totalhour = time / 3600.00;
		if (time == 0) {
			result = "0秒钟";
		} else if (minute > 1) {
			if (totalhour > 1) {
				if (totalhour / 24 > 1) {
					String str = new DecimalFormat("#0.00")
							.format(totalhour / 24);
					result = str + "天";
				} else {
					String str = new DecimalFormat("#0.00").format(totalhour);
					result = str + "小时";
				}
			} else {
				String str = new DecimalFormat("#0.00").format(minute);
				result = minute + "分钟";
			}
		} else {
			result = time + "秒";
		}

		return result;
	}

	/**
	 * Takes time modulo 1000 first, then splits what remains into minutes and seconds without zero
	 * padding. For example, 125 and 1125 both give 2:5.
	 */
	public static String getminute(long time) {
		String result = null;
		long minute;
		time = time % 1000;
		minute = time / 60;
		time = time % 60;
		long second = time;

		result = minute + ":" + second;
		return result;
	}

	/**
	 * Splits seconds into zero-padded hour, minute and second fields. For example, 3725 gives
	 * 01:02:05, and an hour count of 100 or more prints all of its digits.
	 */
	public static String gettriptime(int singleTime) {
		String result = "0:0:0";
		int hour = singleTime / 3600;
		int minute = (singleTime % 3600) / 60;
		int second = (singleTime % 3600) % 60;
		if (hour < 10) {
			result = "0" + hour;
		} else {
			result = hour + "";
		}
		if (minute < 10) {
			result = result + ":0" + minute;
		} else {
			result = result + ":" + minute;
		}
		if (second < 10) {
			result = result + ":0" + second;
		} else {
			result = result + ":" + second;
		}
		return result;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getcreatetime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}
}
