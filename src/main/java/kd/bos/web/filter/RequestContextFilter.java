/*
 * Builds the RequestContext of each request and installs it for the thread while the request runs.
 * Sign-in is not rebuilt here: the request headers tenantid and client stand in for the signed-in
 * session's tenant and client.
 */
package kd.bos.web.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import kd.bos.context.RequestContext;

public class RequestContextFilter implements Filter {
	
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		RequestContext ctx = new RequestContext();
		ctx.setClientUrl(req.getRequestURL().toString());
		ctx.setClientFullContextPath(req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort()
				+ req.getContextPath() + "/");
		ctx.setQueryString(req.getQueryString());
		ctx.setTenantId(req.getHeader("tenantid"));
		ctx.setClient(req.getHeader("client"));
		RequestContext.set(ctx);
		try {
			chain.doFilter(request, response);
		} finally {
			RequestContext.remove();
		}
	}
	
}
