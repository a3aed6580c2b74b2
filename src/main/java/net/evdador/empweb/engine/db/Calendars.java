package net.evdador.empweb.engine.db;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Calendars {
	/**
	 * Today's date as yyyyMMdd, the form of the dates in the environment's keys.
	 */
	public static String getDateTimestamp() {
		// Makes a new formatter on each call, because SimpleDateFormat is not thread-safe. The
		// date follows the JVM's default time zone.
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}
}
