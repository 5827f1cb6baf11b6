/*
 * Servlet command that checks the request's parameters and commits a response, which carries an
 * error when they can't be parsed. The response is built before parsing so that it exists for the
 * error path, and it is committed once whether or not parsing failed.
 */
package com.ibm.websphere.personalization.publish.command.info;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.servlet.command.AbstractServletCommand;
import com.ibm.websphere.personalization.servlet.command.CommandExecutionException;
import com.ibm.websphere.personalization.servlet.command.InvalidArgumentException;
import com.ibm.websphere.personalization.servlet.command.InvalidCommandException;
import com.ibm.websphere.personalization.servlet.util.HttpRequestContext;

public class ServletInfoCommand extends AbstractServletCommand {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";
	
	private static final Logger log = LogFactory.getLog(ServletInfoCommand.class);

	public ServletInfoCommand() {
		super();
	}

	public void execute(HttpRequestContext requestContext) throws InvalidCommandException, CommandExecutionException {
        if (log.isEntryExitEnabled()) {
            log.entering(ServletInfoCommand.class.getName(), "execute", new Object[] {requestContext});
        }
		
		ServletInfoResponse response = new ServletInfoResponse(requestContext);
		
		try {
			// Building the parameters object is the validation step. An InvalidArgumentException
			// from it becomes the invalid-arguments error below, with the exception's message
			// arguments.
			ServletInfoParameters parameters = new ServletInfoParameters(requestContext.getRequest());
            if (log.isDebugEnabled()) {
                log.debug("execute", "parameters", parameters);
            }
		} catch(InvalidArgumentException exc) {
            log.debug("execute", "bad arguments", exc);
			response.setError("publish.error.invalidCommandArguments", exc.getMessageArgs());
		}
		
		// Commit runs after success or a caught InvalidArgumentException. Any other exception from
		// parsing skips it and propagates to the caller.
		response.commit();
        if (log.isEntryExitEnabled()) {
            log.exiting(ServletInfoCommand.class.getName(),"execute");
        }
	}
}
