/*
 * Formats times and durations for display: relative phrases for past timestamps, absolute dates,
 * date-times, and hour-minute-second durations. formatTimeAgo measures elapsed seconds with
 * getTimeAgoInSeconds, walks a ladder of buckets from seconds to 30-day months, and adds the
 * suffix through join. For old timestamps with trimHour set, it returns a date string instead. The
 * two duration methods share one lazily built Joda-Time period formatter held in a static field.
 */
package com.jalbetor.util;

import android.content.Context;

import com.jalbetor.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class TimeUtils {
	public static final int RELATIVE_TIME_MILLISECONDS = 1000;
	public static final int RELATIVE_TIME_MINUTE = 60;
	public static final int RELATIVE_TIME_HOUR = 3600;
	public static final int RELATIVE_TIME_DAY = 86400;
	public static final int RELATIVE_TIME_WEEK = 604800;
	public static final int RELATIVE_TIME_MONTH = 2592000;

	private static SimpleDateFormat oDateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
	/**
	 * Uses the default locale, unlike oDateFormat. hh is the 12-hour clock and a is the AM/PM
	 * marker.
	 */
	private static DateFormat oTimeFormat = new SimpleDateFormat("MMMM dd, yyyy - hh:mma");

	/**
	 * Built on first use from the strings of the first context passed, then reused for every later
	 * call whatever context is given.
	 */
	private static PeriodFormatter periodFormatter;

	public static long getTimeAgoInSeconds(long timeInMilliseconds) {
		return (Calendar.getInstance().getTimeInMillis() - timeInMilliseconds) / RELATIVE_TIME_MILLISECONDS;
	}

	private static PeriodFormatter getPeriodFormatter(Context ctx) {
		if (periodFormatter == null) {
			// printZeroRarelyLast omits zero fields unless all of them are zero, in which case
			// only the seconds field prints, as 0. Each field is followed by a space and a
			// singular or plural word, the singular being used when the value is 1.
			periodFormatter = new PeriodFormatterBuilder().printZeroRarelyLast()
					.appendHours()
					.appendSuffix(" ")
					.appendSuffix(ctx.getString(R.string.duration_hour),
							ctx.getString(R.string.duration_hours))
					.appendSeparator(" ")
					.appendMinutes()
					.appendSuffix(" ")
					.appendSuffix(ctx.getString(R.string.duration_minute),
							ctx.getString(R.string.duration_minutes))
					.appendSeparator(" ").appendSeconds().appendSuffix(" ")
					.appendSuffix(ctx.getString(R.string.duration_second),
							ctx.getString(R.string.duration_seconds))

					.toFormatter();
		}
		return periodFormatter;
	}

	/**
	 * Format a interval in seconds to String for UI
	 */
	public static String formatDurationInSeconds(Context context, long length) {

		// Converts seconds to milliseconds. A Period built from a plain duration fills only hours,
		// minutes, seconds and milliseconds, so 90000 seconds prints as 25 hours rather than days,
		// and 3725 gives 1 hour, 2 minutes and 5 seconds.
		Period period = new Period(length * 1000);
		PeriodFormatter pf = getPeriodFormatter(context);
		String s = pf.print(period);

		return s;

	}

	public static String formatDuration(Context context, long length) {

		// Here length is already in milliseconds. The milliseconds field is never printed, so 1500
		// shows one second and 500 shows zero seconds.
		Period period = new Period(length);
		PeriodFormatter pf = getPeriodFormatter(context);
		String s = pf.print(period);

		return s;

	}

	public static String formatTimeAgo(long when, Context c, boolean trimHour) {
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

		// Checked before the buckets, so an old trimmed timestamp returns just the date with no
		// suffix. Exactly 30 days still takes the month text.
		if ((lTime > RELATIVE_TIME_MONTH) && trimHour) {
			// override string, and provide date format
			sTime = oDateFormat.format(new Date(when));

		} else {
			// Values below 2, including negative values from future timestamps, read as just now.
			// The buckets below truncate, so 150 seconds gives 2 minutes.
			if (lTime < 2) {
				sAgo = "";
				sTime = c.getString(R.string.timeago_just);
			} else if (lTime < RELATIVE_TIME_MINUTE) {
				sAgo = "";
				sTime = String.format(c.getString(R.string.timeago_seconds), String.valueOf((int) (lTime)));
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

			// append prefix and suffix
			sTime = join(sAgo, sTime, sSuffix);
		}

		return sTime;

	}

	/**
	 * Adds the prefix and suffix only when non-null and non-empty, joining the parts with single
	 * spaces.
	 */
	public static String join(String sPrefix, String sTime, String sSuffix) {
		StringBuilder sb = new StringBuilder();
		if (sPrefix != null && sPrefix.length() > 0)
			sb.append(sPrefix).append(' ');
		sb.append(sTime);
		if (sSuffix != null && sSuffix.length() > 0)
			sb.append(' ').append(sSuffix);
		return sb.toString();
	}

	public static String formatTimeInMillis(long timeInMillis) {
		return oTimeFormat.format(new Date(timeInMillis));
	}

	public static String formatDate(Date date) {
		return oDateFormat.format(date);
	}

}
