/*
 * True for null or zero length; a string of blanks is not empty.
 */
package net.evdador.utils;

public class StaticUtils {
	public static boolean nullOrEmpty(String s) {
		return s==null || s.length()==0;
	}
}
