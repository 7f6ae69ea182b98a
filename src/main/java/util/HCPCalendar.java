/*
 * Converts between millisecond times and calendar fields by counting days from START_TIME,
 * treating every year divisible by four from 2000 as a leap year, with months zero-based as in
 * java.util.Calendar. getRTC shifts the time by one or two hours chosen by getADDER, which looks
 * for the last Sunday of March and October. setField splits a time into fields, replaces one, and
 * rebuilds the time through getTimeMilis, which returns -1 for an impossible date.
 */
package util;

import java.util.Calendar;

public class HCPCalendar {

	// ovo u jerejibi ne treba da stoji
	private static byte ADD = 1;

	//Sat, 01 Jan 2000 00:00:00 GMT
	public final static long START_TIME = 946684800000L;

	//  23:59:55:937
	//31.12.2020
	public final static long END_TIME = 1609455595937L;

	public final static long ONE_DAY = 86400000;
	
	public final static int ONE_HOUR = 3600000;

	public final static int ONE_MIN = 60000;
	
	private static final int START_DAY = 6;

	private static byte[] dateForm = new byte[13];

	// hour offset for the current time: 1 in winter, 2 in summer
	static {
		// ADD is assigned only here, so getRTC() keeps the offset that held when the class was
		// loaded.
		ADD = (byte) getADDER(System.currentTimeMillis());
	}

	public static int getADDER(long timeE) {
		
		int mon = HCPCalendar.getField(Calendar.MONTH, timeE);
		
		// Months 3 to 8 (April to September) always get 2, so the next test is reached only for
		// March (2) and October (9).
		if (mon > 2 && mon < 9)
			return 2;

		// preciznije
		if (mon <= 9 && mon >= 2) {
			// find the last Sunday of the month at 01:00

			long time = setField(Calendar.HOUR_OF_DAY, 1, timeE); // 1 h
			time = setField(Calendar.MINUTE, 0, time); // 0 min
			time = setField(Calendar.SECOND, 0, time); // 0 sek

			// Walks days 31 downward to find the last Sunday; DAY_OF_WEEK 1 is Sunday because
			// getDayInWeek maps 2000-01-01 to 7.
			for (int i = 31; i > 0; i--) {
				time = setField(Calendar.DATE, i, time);
				if (HCPCalendar.getField(Calendar.DAY_OF_WEEK, time) == 1)
					break;
			}

			// In March the offset is 2 from that Sunday at 01:00 onward; in October it is 2 only
			// before it.
			if (mon == 2) {
				if (timeE < time)
					return 1;
				return 2;
			} else {
				if (timeE < time)
					return 2;
				return 1;
			}

		}
		return 1;
	}

	private static long getTimeInMilis(int YY, int MM, int DD, int HH, int mm, int ss) {
		long time2 = START_TIME;

		// Adds whole years from 2000; for example, YY 1 adds 366 days because year 0 (2000) is a
		// leap year.
		for (int i = 0; i < YY; i++) {
			if (i % 4 == 0) {
				time2 += 366 * ONE_DAY;
			} else {
				time2 += 365 * ONE_DAY;
			}
		}

		// Adds the days of the MM months before the target; for example, MM 2 in 2000 adds 31 + 29
		// = 60 days.
		for (int i = 0; i < MM; i++) {
			switch (i) {
				case 1:
					if (YY % 4 == 0)
						time2 += 29 * ONE_DAY;
					else{
						time2 += 28 * ONE_DAY;
					}
					break;
				case 3:
				case 5:
				case 8:
				case 10:
					time2 += 30 * ONE_DAY;
					break;
				default:
					time2 += 31 * ONE_DAY;
					break;
			}

		}

		time2 += (DD - 1) * ONE_DAY;
		time2 += (HH * ONE_HOUR);
		time2 += (mm * ONE_MIN);
		time2 += (ss * 1000);

		return time2;
	}
	public final static long getRTC() {
		// Uses the offset cached at class load, unlike getRTC(long), which recomputes it for the
		// given time.
		final long time = System.currentTimeMillis() + ADD * ONE_HOUR;
		return time;
	}

	public final static long getRTC(long time) {
		int ADD =getADDER(time);
		return time + ADD * ONE_HOUR;
	}

	public static boolean isTimeDateValid(int year, int month, int day, int hour, int min, int sec) {

		// Years are offsets from 2000, so 0..99 means 2000..2099; hour, minute and second are not
		// checked.
		if ((year < 0) || (year > 99))
			return false;
		// Months are zero-based, so 1 is February; for example, (1, 1, 29) fails because 2001 is
		// not a leap year.
		if ((month < 0) || (month > 11))
			return false;
		if ((day < 1) || (day > 31))
			return false;

		if (month == 1) {
			if (day > 29)
				return false;
			if (!(year % 4 == 0)) {
				if (day > 28)
					return false;
			}
		}
		switch (month) {
			case 3:
			case 5:
			case 8:
			case 10:
				if (day > 30)
					return false;
				break;
		}
		return true;
	}

	public static long getTimeMilis(int year, int month, int day, int hour, int min, int sec) {

		if (!isTimeDateValid(year, month, day, hour, min, sec))
			return -1;

		return getTimeInMilis(year, month, day, hour, min, sec);
	}

	public static long setField(int field, int fieldValue, long time) {

		// Milliseconds are kept apart and added back after rebuilding, because getTimeMilis works
		// in whole seconds. START_TIME is a whole number of seconds, so taking them before
		// subtracting it gives the same value.
		int miliS = (int) (time % 1000);

		time -= START_TIME;

		time /= 1000;
		int sek = (int) (time % 60);
		time /= 60;
		int min = (int) (time % 60);
		time /= 60;
		int hour = (int) (time % 24);
		time /= 24;

		int i, year, month, day;

		// ne treba uzeti semosno dane nego i prave dane
		for (i = 0; i < 100; i++) {
			if (i % 4 == 0) {
				if (time - 366 < 0)
					break;
				time -= 366;
			} else {
				if (time - 365 < 0)
					break;
				time -= 365;
			}
		}
		year = i;

		// ne treba uzeti semosno dane nego i prave dane
		for (i = 0; i < 12; i++) {

			int days;

			switch (i) {

				case 1:
					if (year % 4 == 0)
						days = 29;
					else
						days = 28;

					break;

				case 3:
				case 5:
				case 8:
				case 10:
					days = 30;
					break;

				default:
					days = 31;
					break;
			}

			if (time - days < 0)
				break;
			time -= days;
		}
		month = i;

		day = (int) time + 1;

		// HOUR and HOUR_OF_DAY both set the 24-hour value; any other field, such as DAY_OF_WEEK,
		// leaves the decomposed time unchanged.
		switch (field) {
			case Calendar.YEAR:
				year = fieldValue;
				break;

			case Calendar.MONTH:
				month = fieldValue;
				break;

			case Calendar.DAY_OF_MONTH:
				day = fieldValue;
				break;

			case Calendar.HOUR:
				hour = fieldValue;
				break;

			case Calendar.HOUR_OF_DAY:
				hour = fieldValue;
				break;

			case Calendar.MINUTE:
				min = fieldValue;
				break;

			case Calendar.SECOND:
				sek = fieldValue;
				break;
		}

		time = getTimeMilis(year, month, day, hour, min, sek);

		// For example, setting DAY_OF_MONTH to 31 in a 30-day month yields -1.
		if (time == -1)
			return -1;

		time += miliS;

		return time;

	}

	/**
	 * Returns 13 ASCII bytes in the form DDMMYY HHMMSS, held in the shared static buffer, so each
	 * call overwrites the previous result; START_TIME gives 010100 000000.
	 */
	public static byte[] getFormatDateDDMMYY_HHMMSS(long time) {
		time -= START_TIME;

		time /= 1000;
		int sek = (int) (time % 60);

		time /= 60;
		int min = (int) (time % 60);

		time /= 60;
		int hour = (int) (time % 24);
		time /= 24;

		int i, year, month, day;

		// ne treba uzeti semosno dane nego i prave dane
		for (i = 0; i < 100; i++) {
			if (i % 4 == 0) {
				if (time - 366 < 0)
					break;
				time -= 366;
			} else {
				if (time - 365 < 0)
					break;
				time -= 365;
			}
		}
		year = i;

		// ne treba uzeti semosno dane nego i prave dane
		for (i = 0; i < 12; i++) {

			int days;

			switch (i) {

				case 1:
					if (year % 4 == 0)
						days = 29;
					else
						days = 28;

					break;

				case 3:
				case 5:
				case 8:
				case 10:
					days = 30;
					break;

				default:
					days = 31;
					break;
			}

			if (time - days < 0)
				break;
			time -= days;
		}
		// The month is made one-based only for display.
		month = i + 1;

		day = (int) (time + 1);

		dateForm[0] = (byte) ((day / 10) + 0x30);
		dateForm[1] = (byte) ((day % 10) + 0x30);
		dateForm[2] = (byte) ((month / 10) + 0x30);
		dateForm[3] = (byte) ((month % 10) + 0x30);

		year %= 100;

		dateForm[4] = (byte) ((year / 10) + 0x30);
		dateForm[5] = (byte) ((year % 10) + 0x30);
		dateForm[6] = (byte) 0x20;
		dateForm[7] = (byte) ((hour / 10) + 0x30);
		dateForm[8] = (byte) ((hour % 10) + 0x30);
		dateForm[9] = (byte) ((min / 10) + 0x30);
		dateForm[10] = (byte) ((min % 10) + 0x30);
		dateForm[11] = (byte) ((sek / 10) + 0x30);
		dateForm[12] = (byte) ((sek % 10) + 0x30);

		return dateForm;
	}

	private static int getPartOfDate(int field, long time) {

		time -= START_TIME;
		time /= 1000;

		// Returns as soon as the requested field is reached, so the time fields skip the year and
		// month loops.
		if (field == Calendar.SECOND)
			return (int) (time % 60);

		time /= 60;

		if (field == Calendar.MINUTE)
			return (int) (time % 60);

		time /= 60;

		if (field == Calendar.HOUR_OF_DAY || field == Calendar.HOUR)
			return (int) (time % 24);

		time /= 24;

		int i, year;

		// ne treba uzeti semosno dane nego i prave dane
		for (i = 0; i < 100; i++) {
			if (i % 4 == 0) {
				if (time - 366 < 0)
					break;
				time -= 366;
			} else {
				if (time - 365 < 0)
					break;
				time -= 365;
			}
		}
		year = i;

		// ne treba uzeti semosno dane nego i prave dane
		for (i = 0; i < 12; i++) {

			int days;

			switch (i) {

				case 1:
					if (year % 4 == 0)
						days = 29;
					else
						days = 28;

					break;

				case 3:
				case 5:
				case 8:
				case 10:
					days = 30;
					break;

				default:
					days = 31;
					break;
			}

			if (time - days < 0)
				break;
			time -= days;
		}

		if (field == Calendar.MONTH)
			return i;

		if (field == Calendar.DAY_OF_MONTH) {
			return (int) time + 1;
		}

		// Only YEAR reaches this point through getField, and it gets the year's offset from 2000.
		year %= 100;
		return year;

	}

	/**
	 * 2000-01-01 was a Saturday, so START_DAY 6 makes day zero give 7, matching Calendar.SATURDAY;
	 * results run from 1 (Sunday) to 7.
	 */
	private static int getDayInWeek(long time) {
		time -= START_TIME;
		time /= ONE_DAY;
		time += START_DAY;
		time %= 7;

		return (int) time + 1;
	}

	public static int getField(int field, long time) {

		switch (field) {
			case Calendar.YEAR:
			case Calendar.MONTH:
			case Calendar.DAY_OF_MONTH:
			case Calendar.HOUR:
			case Calendar.HOUR_OF_DAY:
			case Calendar.MINUTE:
			case Calendar.SECOND:

				return getPartOfDate(field, time);
			case Calendar.DAY_OF_WEEK:
				return getDayInWeek(time);
			default:
				return 0;
		}

	}
	/**
	 * Reads the field from the shifted local time that getRTC() returns.
	 */
	public static int getField(int field) {
		return getField(field, getRTC());
	}
}
