package kd.bos.dataentity.resource;

public class ResManager {
	
	/**
	 * The text shown for resource resId of project; only the default texts ship, so that is text.
	 */
	public static String loadKDString(String text, String resId, String project) {
		return text;
	}
	
}
