/*
 * Turns a past timestamp in milliseconds into a short relative phrase, using localized string
 * resources for buckets from seconds up to months, and can switch to an absolute English date for
 * old times. time() gets the elapsed seconds from getTimeAgoInSeconds and can first move the
 * timestamp back to hour zero of its day. It then picks and formats a bucket phrase and passes it
 * to join, which adds the suffix.
 */
package com.jalbetor.util;

import android.content.Context;

import com.jalbetor.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeAgo {
	/**
	 * Divisor from milliseconds to seconds. The other constants are in seconds, with a week fixed
	 * at 7 days and a month at 30.
	 */
	public static final int RELATIVE_TIME_MILLISECONDS = 1000;
	public static final int RELATIVE_TIME_MINUTE = 60;
	public static final int RELATIVE_TIME_HOUR = 3600;
	public static final int RELATIVE_TIME_DAY = 86400;
	public static final int RELATIVE_TIME_WEEK = 604800;
	public static final int RELATIVE_TIME_MONTH = 2592000;
	/**
	 * Shared static formatter with English month names, used only for times older than a month
	 * when trimHour is set.
	 */
	private static SimpleDateFormat oDateFormat = new SimpleDateFormat(
			"MMMM dd, yyyy", Locale.ENGLISH);

	/**
	 * Integer division truncates, so 1999 ms ago gives 1. A timestamp in the future gives a
	 * negative count.
	 */
	public static long getTimeAgoInSeconds(long timeInMilliseconds) {
		return (Calendar.getInstance().getTimeInMillis() - timeInMilliseconds)
				/ RELATIVE_TIME_MILLISECONDS;
	}

	public static String time(long when, Context c, boolean trimHour) {
		// initialize
		String sSuffix = c.getString(R.string.timeago_suffix), sAgo = "", sTime = "";
		c.getString(R.string.timeago_prefix);

		long lTime = getTimeAgoInSeconds(when);

		// once more than a day has passed, count from hour zero of that day
		if (trimHour && lTime > RELATIVE_TIME_DAY) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(when);
			cal.set(Calendar.HOUR_OF_DAY, 0);

			when = cal.getTimeInMillis();
			lTime = getTimeAgoInSeconds(when);

		}

		// Any count below 2, including negative counts from future timestamps, reads as just now.
		if (lTime < 2) {
			sAgo = "";
			sTime = c.getString(R.string.timeago_just);
		} else if (lTime < RELATIVE_TIME_MINUTE) {
			sAgo = "";
			sTime = String.format(c.getString(R.string.timeago_seconds),
					String.valueOf((int) (lTime)));
		} else if (lTime < RELATIVE_TIME_MINUTE * 2) {
			sAgo = "";
			sTime = c.getString(R.string.timeago_minute);
		} else if (lTime < RELATIVE_TIME_HOUR) {
			sAgo = "";
			sTime = String.format(c.getString(R.string.timeago_minutes),
					String.valueOf((int) (lTime / RELATIVE_TIME_MINUTE)));
		} else if (lTime < RELATIVE_TIME_HOUR * 2) {
			sAgo = "";
			sTime = c.getString(R.string.timeago_hour);
		} else if (lTime < RELATIVE_TIME_DAY) {
			sAgo = "";
			sTime = String.format(c.getString(R.string.timeago_hours),
					String.valueOf((int) (lTime / RELATIVE_TIME_HOUR)));
		} else if (lTime < RELATIVE_TIME_DAY * 2) {
			sAgo = "";
			sTime = c.getString(R.string.timeago_day);
		} else if (lTime < RELATIVE_TIME_WEEK) {
			sAgo = "";
			sTime = String.format(c.getString(R.string.timeago_days),
					String.valueOf((int) (lTime / RELATIVE_TIME_DAY)));
		} else if (lTime < RELATIVE_TIME_WEEK * 2) {
			sAgo = "";
			sTime = c.getString(R.string.timeago_week);
		} else if (lTime < RELATIVE_TIME_MONTH) {
			sAgo = "";
			sTime = String.format(c.getString(R.string.timeago_weeks),
					String.valueOf((int) (lTime / RELATIVE_TIME_WEEK)));
		} else if (lTime < RELATIVE_TIME_MONTH * 2) {
			sAgo = "";
			sTime = c.getString(R.string.timeago_month);
		} else {
			sAgo = "";
			sTime = String.format(c.getString(R.string.timeago_months),
					String.valueOf((int) (lTime / RELATIVE_TIME_MONTH)));
		}

		// Checked after the bucket chain, so the bucket string is built and then discarded.
		// Exactly one 30-day month still uses the month text.
		if ((lTime > RELATIVE_TIME_MONTH) && trimHour) {
			// override string, and provide date format
			return oDateFormat.format(new Date(when));
		}
		return join(sAgo, sTime, sSuffix);
	}

	/**
	 * Each non-empty part is separated by one space, and null or empty prefix and suffix are
	 * skipped, so join("", "X", "Y") yields "X Y".
	 */
	public static String join(String sPrefix, String sTime, String sSuffix) {
		StringBuilder sb = new StringBuilder();
		if (sPrefix != null && sPrefix.length() > 0) {
			sb.append(sPrefix).append(' ');
		}
		sb.append(sTime);
		if (sSuffix != null && sSuffix.length() > 0) {
			sb.append(' ').append(sSuffix);
		}
		return sb.toString();
	}
}
