/*
 * Rewrites a client URL shaped like form|list/appId/formId[/extra]/action into a call to
 * form/batchInvokeAction.do, then hands the request to FormAction.batchInvokeAction.
 * changeClientURLWithCheck is the entry point for GET and POST here and in KListServlet. It first
 * refuses api and webservice clients when the tenant property bos_svc_allow_token_access is set to
 * something other than true. It then refuses URLs that already end in .do, and only after both
 * checks rewrites the client URL and query string held in RequestContext. Each refusal writes a
 * JSON error body and returns false, so the caller must stop.
 */
package kd.bos.web.filter;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.actiondispatcher.ActionUtil;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.web.actions.FormAction;

public class KFormServlet extends HttpServlet {
	
	private static final long serialVersionUID = 8530254668310136143L;
	
	private static final Log log = LogFactory.getLog(KFormServlet.class);
	private static final String BOS_WEBACTIONS = "bos-webactions";
	/**
	 * First path segments accepted as routes; they are also the markers searched for when the
	 * client URL does not start with the context path.
	 */
	private static final Set<String> VALID_PREFIXES;
	static {
		VALID_PREFIXES = new HashSet<>(2);
		VALID_PREFIXES.add("form");
		VALID_PREFIXES.add("list");
	}
	
	@Override
	public void init(ServletConfig cfg) throws ServletException {
		super.init(cfg);
	}
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// A false result means an error JSON was already written to the response, so nothing more
		// may be written.
		if (!KFormServlet.changeClientURLWithCheck(req, resp)) {
			return;
		}
		FormAction formAction = new FormAction();
		formAction.batchInvokeAction(req, resp);
	}
	
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		if (!KFormServlet.changeClientURLWithCheck(req, resp)) {
			return;
		}
		FormAction formAction = new FormAction();
		formAction.batchInvokeAction(req, resp);
	}
	
	/**
	 * 解析clientUrl，获取appId, formId, action后，把请求重写为/form/batchInvokeAction.do格式的请求
	 */
	@Deprecated
	protected static void changeClientURL() {
		String[] urlSections = splitClientURL();
		EntityTracer.addLocaleTag("params", urlSections);
		// Only four or five segments are routed (prefix, appId, formId, optional extra, action);
		// anything else leaves the context unchanged, e.g. form/app1/bd_x/save gives four
		// sections.
		if (urlSections.length < 4 || urlSections.length > 5) {
			return; 
		}
		if (!VALID_PREFIXES.contains(urlSections[0])) {
			return;
		}
		String qs = RequestContext.get().getQueryString();
		if (StringUtils.isBlank(qs)) {
			qs = "";
		}  
		String appendQueryString = "";
		// Values already present in the query string win and each missing one is taken from the
		// path; with qs x=1 and the example above the result is appId=app1&f=bd_x&ac=save&x=1.
		if (("&" + qs).indexOf("&appId=") < 0) {
			appendQueryString = "appId=" + urlSections[1];
		}
		if (("&" + qs).indexOf("&f=") < 0) {
			appendQueryString += (appendQueryString.length() == 0 ? "" : "&") + "f=" + urlSections[2];
		}
		if (("&" + qs).indexOf("&ac=") < 0) {
			// The action is always the last segment, so with five segments the fourth one is not
			// used.
			appendQueryString += (appendQueryString.length() == 0 ? "" : "&") + "ac=" + urlSections[urlSections.length-1];
		}
		if (StringUtils.isNotBlank(qs)) {
			appendQueryString += "&" + qs;
		}
		
		String ctxPath = RequestContext.get().getClientFullContextPath();
		// Dropping a trailing slash avoids a double slash once the fixed path is appended.
		if (ctxPath.endsWith("/")) {
			ctxPath = ctxPath.substring(0, ctxPath.length()-1); 
		}
		
		String newClientURL = ctxPath + "/form/batchInvokeAction.do";
		RequestContext.get().setClientUrl(newClientURL);
		RequestContext.get().setQueryString(appendQueryString);
	}
	
	protected static boolean changeClientURLWithCheck(HttpServletRequest req, HttpServletResponse resp) 
			throws IOException  {
		try (EntityTraceSpan span = EntityTracer.create("KFormServlet", "changeClientURLWithCheck")) {
			// The access check runs before the URL check, so a denied client gets 401 even for a
			// .do URL.
			if (!isAllowAccess()) {
				log.info("KFormServlet access denied, api/webservice client not allowed when token access enabled. client={}", RequestContext.get().getClient());
				span.addLocaleTag("exit", "isAllowAccess = false" );
				ActionUtil.writeResponseJson(resp, wrapErrorInfoToJson("401", 
						ResManager.loadKDString("未经授权的访问。", "KFormServlet_02", BOS_WEBACTIONS)));
				return false;
			}
			
			String clientUrl = RequestContext.get().getClientUrl();
			// A URL already ending in .do is answered with a 404 JSON body instead of being
			// rewritten.
			if (StringUtils.isNotBlank(clientUrl) && clientUrl.endsWith(".do")) {
				log.info("KFormServlet invalid url, ends with .do. url={}", clientUrl);
				span.addLocaleTag("exit", "url ends with .do" );
				ActionUtil.writeResponseJson(resp, wrapErrorInfoToJson("404", 
						ResManager.loadKDString("无效的请求地址。", "KFormServlet_01", BOS_WEBACTIONS)));
				return false;
			}
			
			// Returns true even when changeClientURL leaves the URL untouched because it does not
			// match the route shape.
			changeClientURL(); // transfer valid url to .do manually
			return true;
		}
	}
	
	/**
	 * 判断是否允许访问：bos_svc_allow_token_access为true或不配置，通过；否则判断请求client，
	 * 如果client为webservice或api，返回false，禁止访问
	 */
	private static boolean isAllowAccess() {
		String tenantId = RequestContext.get().getTenantId();
		String allowTokenAccess = SystemPropertyUtils.getProptyByTenant("bos_svc_allow_token_access", tenantId);
		EntityTracer.addLocaleTag("bos_svc_allow_token_access", allowTokenAccess);
		// A missing or true property allows every client; any other value blocks only the api and
		// webservice clients.
		if (StringUtils.isEmpty(allowTokenAccess) || "true".equals(allowTokenAccess)) {
			return true;
		}
		
		String client = RequestContext.get().getClient();
		EntityTracer.addLocaleTag("client", client);
		if ("api".equals(client) || "webservice".equals(client)) {
			return false;
		}
		return true;
	}

	/**
	 * Builds the body {success:false, error_code, error_desc} written by both refusal paths.
	 */
	protected static String wrapErrorInfoToJson(String error_code, String error_desc) {
		Map<String,Object> mpErr = new HashMap<String,Object>(3);
		mpErr.put("success", false);
		mpErr.put("error_code", error_code);
		mpErr.put("error_desc", error_desc);
		return SerializationUtils.toJsonString(mpErr);
	}
	
	/**
	 * 截掉clientUrl中上下文路径或第一个/form/、/list/之前的前缀，再按/分割
	 */
	private static String[] splitClientURL() {
		RequestContext ctx = RequestContext.get();
		String clientUrl = ctx.getClientUrl();
		EntityTracer.addLocaleTag("originalClientUrl", clientUrl);
		// An empty array fails the length check in changeClientURL, so no rewrite happens.
		if (StringUtils.isBlank(clientUrl)) {
			return new String[0]; 
		}
		String prefix = ctx.getClientFullContextPath();
		EntityTracer.addLocaleTag("prefix", prefix);
		
		if (StringUtils.isNotBlank(prefix)) {
			// With a blank context path neither branch runs and the URL is only trimmed and split.
			if (clientUrl.startsWith(prefix)) { // remove context path
				clientUrl = clientUrl.substring(prefix.length());
			} else {
				int validPrefixPosition = -1;
				// Keeps the earliest occurrence of either marker; if neither is found the URL is
				// not routable.
				for(String key: VALID_PREFIXES) {	// find first "/form/" or "/list/" pattern
					key = "/" + key + "/";
					int p = clientUrl.indexOf(key);
					if (p >= 0 && (validPrefixPosition < 0 || p < validPrefixPosition)) {
						validPrefixPosition = p;
					}
				}
				if (validPrefixPosition < 0) {
					return new String[0];
				}
				// Cutting at position+1 keeps the prefix word, so .../x/list/a/f/ac becomes
				// list/a/f/ac.
				clientUrl = clientUrl.substring(validPrefixPosition + 1); // remove before first "/form" or "/list"
			}
		}
		
		// Leading and trailing slashes are stripped so split yields no empty first or last
		// segment.
		if (clientUrl.startsWith("/")) {
			clientUrl = clientUrl.substring(1);
		}
		if (clientUrl.endsWith("/")) {
			clientUrl = clientUrl.substring(0, clientUrl.length()-1);
		}
		EntityTracer.addLocaleTag("processedClientUrl", clientUrl);
		return clientUrl.split("/");
	}
	
}
