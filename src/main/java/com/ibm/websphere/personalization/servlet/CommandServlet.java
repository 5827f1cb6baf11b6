package com.ibm.websphere.personalization.servlet;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.servlet.command.AbstractServletCommand;
import com.ibm.websphere.personalization.servlet.command.CommandExecutionException;
import com.ibm.websphere.personalization.servlet.command.InvalidCommandException;
import com.ibm.websphere.personalization.servlet.util.HttpRequestContext;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The publish servlet. A request names its command in the parameter <code>svCmd</code>;
 * each init parameter of the servlet (see web.xml) maps a command name to the class of
 * the command that executes it.
 */
public class CommandServlet extends HttpServlet {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

	private static final Logger log = LogFactory.getLog(CommandServlet.class);

	/** the request parameter that names the command */
	public static final String COMMAND_PARAMETER = "svCmd";

	/** the commands, keyed by their names */
	private Map _commands = new HashMap();

	/**
	 * Creates one instance of each command named in the init parameters.
	 */
	public void init() throws ServletException {
		for (Enumeration names = getInitParameterNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			try {
				_commands.put(name, Class.forName(getInitParameter(name)).getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException ex) {
				throw new ServletException("cannot create the command " + name, ex);
			}
		}
	}

	/**
	 * Executes the command named by <code>svCmd</code>. An unknown or missing command is
	 * answered with 400, a failed command with 500.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		// Parameters are sent as UTF-8, so they must be decoded that way before the first is read.
		request.setCharacterEncoding("UTF-8");
		String name = request.getParameter(COMMAND_PARAMETER);
		AbstractServletCommand command = (name == null) ? null : (AbstractServletCommand) _commands.get(name);
		try {
			if (command == null) {
				throw new InvalidCommandException("Unknown command: " + name);
			}
			command.execute(new HttpRequestContext(request, response));
		} catch (InvalidCommandException ex) {
			log.debug("doPost", "invalid command", ex);
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, ex.getMessage());
		} catch (CommandExecutionException ex) {
			log.error(CommandServlet.class.getName(), "doPost", "command failed", ex);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getMessage());
		}
	}

	/**
	 * Same as a POST, so that the info and query commands can be called from a browser.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		doPost(request, response);
	}
}
