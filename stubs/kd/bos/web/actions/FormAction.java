/*
 * Stand-in for the form engine, which loads form metadata and runs form plug-ins and is not rebuilt
 * here. batchInvokeAction only answers with what it was asked for: the client URL and the query
 * string pairs of the current RequestContext, as JSON.
 */
package kd.bos.web.actions;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.actiondispatcher.ActionUtil;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;

public class FormAction {
	
	/**
	 * Writes {url, name: value...}; of a name given twice the first value wins.
	 */
	public void batchInvokeAction(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		RequestContext ctx = RequestContext.get();
		Map<String, String> body = new LinkedHashMap<>();
		body.put("url", ctx.getClientUrl());
		String qs = ctx.getQueryString();
		if (StringUtils.isNotBlank(qs)) {
			for (String pair : qs.split("&")) {
				String[] nameValue = pair.split("=", 2);
				body.putIfAbsent(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
			}
		}
		ActionUtil.writeResponseJson(resp, SerializationUtils.toJsonString(body));
	}
	
}
