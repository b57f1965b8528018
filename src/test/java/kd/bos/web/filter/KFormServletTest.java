/*
 * Starts Jetty in process on src/main/webapp under /bos and sends it raw HTTP/1.1 requests,
 * checking the echoed JSON for the rewritten URL and query pairs. Other tests call
 * KFormServlet.changeClientURL directly on a RequestContext they build and install on the test
 * thread. After each test, the property and that context are cleared so no state carries over.
 */
package kd.bos.web.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;

/**
 * Runs web.xml, the filter, both servlets and the stand-ins joined as under mvn jetty:run.
 */
class KFormServletTest {
	
	/**
	 * Has the key.tenant form that SystemPropertyUtils reads for one tenant, and t1 is the
	 * tenantid header that every request below sends.
	 */
	private static final String KEY = "bos_svc_allow_token_access.t1";
	private static Server server;
	private static LocalConnector connector;
	
	@BeforeAll
	static void start() throws Exception {
		server = new Server();
		// A LocalConnector serves requests in memory without opening a port, so URLs take
		// localhost:8080 from the Host header.
		connector = new LocalConnector(server);
		server.addConnector(connector);
		server.setHandler(new WebAppContext("src/main/webapp", "/bos"));
		server.start();
	}
	
	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}
	
	@AfterEach
	void clear() {
		System.clearProperty(KEY);
		RequestContext.remove();
	}
	
	private static String send(String method, String path, String client) throws Exception {
		// The returned string is the whole raw response with its headers, so tests search it with
		// contains.
		return connector.getResponse(method + " " + path + " HTTP/1.1\r\nHost: localhost:8080\r\n"
				+ "tenantid: t1\r\nclient: " + client + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n");
	}
	
	@Test
	void formRouteIsRewritten() throws Exception {
		String body = send("GET", "/bos/form/app1/bd_x/save?x=1", "web");
		assertTrue(body.contains("{\"url\":\"http://localhost:8080/bos/form/batchInvokeAction.do\","
				+ "\"appId\":\"app1\",\"f\":\"bd_x\",\"ac\":\"save\",\"x\":\"1\"}"), body);
		// Parameters whose names merely end in f or ac are not the form id or action.
		body = send("GET", "/bos/form/app1/bd_x/save?ref=1&mac=2", "web");
		assertTrue(body.contains("\"appId\":\"app1\",\"f\":\"bd_x\",\"ac\":\"save\",\"ref\":\"1\""), body);
	}
	
	@Test
	void listRouteTakesLastSegmentAsAction() throws Exception {
		String body = send("POST", "/bos/list/app2/bd_y/extra/query", "web");
		assertTrue(body.contains("\"appId\":\"app2\",\"f\":\"bd_y\",\"ac\":\"query\"}"), body);
	}
	
	@Test
	void tokenAccessGuard() throws Exception {
		assertTrue(send("GET", "/bos/form/app1/bd_x/save", "api").contains("\"ac\":\"save\""));
		// Once token access is off for t1, the api client gets a 401 error body while the web
		// client still gets through.
		System.setProperty(KEY, "false");
		String body = send("GET", "/bos/form/app1/bd_x/save", "api");
		assertTrue(body.contains("\"success\":false") && body.contains("\"error_code\":\"401\""), body);
		assertTrue(send("GET", "/bos/form/app1/bd_x/save", "web").contains("\"ac\":\"save\""));
	}
	
	@Test
	void doUrlIsRefused() throws Exception {
		String body = send("GET", "/bos/form/batchInvokeAction.do", "web");
		assertTrue(body.contains("\"error_code\":\"404\""), body);
	}
	
	private static RequestContext change(String url, String qs) {
		RequestContext ctx = new RequestContext();
		ctx.setClientFullContextPath("http://h:1/bos/");
		ctx.setClientUrl(url);
		ctx.setQueryString(qs);
		RequestContext.set(ctx);
		KFormServlet.changeClientURL();
		return ctx;
	}
	
	@Test
	void foreignPrefixIsCutAtEarliestMarker() {
		// The prefix is cut at the earlier of /list/ and /form/, so the later "form" segment
		// becomes the form id.
		RequestContext ctx = change("http://proxy/x/list/a/form/f/ac", null);
		assertEquals("http://h:1/bos/form/batchInvokeAction.do", ctx.getClientUrl());
		assertEquals("appId=a&f=form&ac=ac", ctx.getQueryString());
	}
	
	@Test
	void unroutableUrlsAreLeftUnchanged() {
		// These URLs cover no route marker, too few segments after /form/, and an unknown route,
		// and none of them changes the URL or query.
		for (String url : new String[] {"http://proxy/x/a/b/c", "http://h:1/bos/form/a/b",
				"http://h:1/bos/other/a/f/ac"}) {
			RequestContext ctx = change(url, "y=2");
			assertEquals(url, ctx.getClientUrl());
			assertEquals("y=2", ctx.getQueryString());
		}
	}
	
	@Test
	void givenAppIdWins() {
		// An appId already in the query is kept after f and ac, and the app from the path is
		// dropped.
		assertEquals("f=f&ac=ac&appId=mine", change("http://h:1/bos/form/a/f/ac", "appId=mine").getQueryString());
	}
	
}
