/*
 * Null-tolerant string tests: emptiness, and blankness found by scanning for a non-whitespace
 * character.
 */
package kd.bos.dataentity.utils;

public class StringUtils {
	
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
	
	/**
	 * True for null, empty or whitespace only.
	 */
	public static boolean isBlank(String s) {
		// Null and the empty string both skip the loop and count as blank.
		if (s != null) {
			for (int i = 0; i < s.length(); i++) {
				if (!Character.isWhitespace(s.charAt(i))) {
					return false;
				}
			}
		}
		return true;
	}
	
	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}
	
}
