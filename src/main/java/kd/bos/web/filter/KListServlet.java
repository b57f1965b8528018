/*
 * Serves list routes the same way as KFormServlet: each GET or POST goes through
 * KFormServlet.changeClientURLWithCheck and, if that passes, to a new FormAction's
 * batchInvokeAction.
 */
package kd.bos.web.filter;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.web.actions.FormAction;

public class KListServlet extends HttpServlet {
	private static final long serialVersionUID = -6536754342737858470L;

	@Override
	public void init(ServletConfig cfg) throws ServletException {
		super.init(cfg);
	}
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// On false the error JSON has already been written, so the request ends here.
		if (!KFormServlet.changeClientURLWithCheck(req, resp)) {
			return;
		}
		// A fresh FormAction is created for every request.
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
	
}
