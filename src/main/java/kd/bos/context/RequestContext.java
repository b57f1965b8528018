/*
 * The current request's context, one per thread: RequestContextFilter installs it for each request
 * and removes it when the request is done.
 */
package kd.bos.context;

public class RequestContext {
	
	private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();
	
	private String clientUrl;
	private String queryString;
	private String clientFullContextPath;
	private String client;
	private String tenantId;
	
	/**
	 * This thread's context, or null when none is installed.
	 */
	public static RequestContext get() {
		return CURRENT.get();
	}
	
	public static void set(RequestContext ctx) {
		CURRENT.set(ctx);
	}
	
	public static void remove() {
		CURRENT.remove();
	}
	
	public String getClientUrl() {
		return clientUrl;
	}
	
	public void setClientUrl(String clientUrl) {
		this.clientUrl = clientUrl;
	}
	
	public String getQueryString() {
		return queryString;
	}
	
	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}
	
	public String getClientFullContextPath() {
		return clientFullContextPath;
	}
	
	public void setClientFullContextPath(String clientFullContextPath) {
		this.clientFullContextPath = clientFullContextPath;
	}
	
	public String getClient() {
		return client;
	}
	
	public void setClient(String client) {
		this.client = client;
	}
	
	public String getTenantId() {
		return tenantId;
	}
	
	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
	
}
