package com.quavivex.utils;

import java.util.Locale;

public class TimeStringUtils {

	private static final long DAY = 24 * 3600;

	/**
	 * Formats a count-down of whole seconds as HH:MM:SS. With showDays, a count-down of a day or
	 * more reads "Nd HH:MM:SS". Negative values show as zero.
	 */
	public static String getTimeString(long seconds, boolean showDays) {
		seconds = Math.max(0, seconds);
		long days = 0;
		if (showDays && seconds >= DAY) {
			days = seconds / DAY;
			seconds %= DAY;
		}
		String time = String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		return days > 0 ? days + "d " + time : time;
	}
}
