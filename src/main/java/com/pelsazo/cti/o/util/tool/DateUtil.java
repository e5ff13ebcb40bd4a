package com.pelsazo.cti.o.util.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/** Whole days from date ("yyyy-MM-dd…") to today; -1 when no date is given. */
	public static int getDateBwttun(String date) throws ParseException {
		if (date == null || date.length() == 0) {
			return -1;
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		// parse reads only the leading yyyy-MM-dd, so a trailing time is ignored.
		long from = f.parse(date).getTime();
		long today = f.parse(f.format(new Date())).getTime();
		// Rounding absorbs clock changes: a 23-hour day still counts as 1. A future date gives a
		// negative count.
		return (int) Math.round((today - from) / 86400000.0);
	}
}
