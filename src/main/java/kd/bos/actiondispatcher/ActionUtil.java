package kd.bos.actiondispatcher;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public class ActionUtil {
	
	/**
	 * Writes json as the response body, typed as JSON in UTF-8.
	 */
	public static void writeResponseJson(HttpServletResponse resp, String json) throws IOException {
		resp.setContentType("application/json;charset=UTF-8");
		resp.getWriter().write(json);
	}
	
}
