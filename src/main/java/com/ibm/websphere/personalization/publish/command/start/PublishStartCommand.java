/*
 * Servlet command that asks the publish manager to accept an incoming publish request. It parses
 * three views of the same servlet request: start parameters, the request info (targets, delete
 * mode, task and owner ids, start time) and the user. It then records on the response whether the
 * manager accepted the request. Each failure becomes an error on the response instead of leaving
 * the method. Unlike the other commands here, any RuntimeException is also caught, so the response
 * is committed even on an unexpected failure.
 */
package com.ibm.websphere.personalization.publish.command.start;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.publish.command.AbstractPublishCommand;
import com.ibm.websphere.personalization.publish.command.PublishCommandException;
import com.ibm.websphere.personalization.publish.request.PublishRequestInfoImpl;
import com.ibm.websphere.personalization.publish.task.InvalidTaskException;
import com.ibm.websphere.personalization.publish.task.PublishManagerFactory;
import com.ibm.websphere.personalization.publish.task.UserInfoImpl;
import com.ibm.websphere.personalization.servlet.command.CommandExecutionException;
import com.ibm.websphere.personalization.servlet.command.InvalidArgumentException;
import com.ibm.websphere.personalization.servlet.command.InvalidCommandException;
import com.ibm.websphere.personalization.servlet.util.HttpRequestContext;

public class PublishStartCommand extends AbstractPublishCommand {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";
	
	private static final Logger log = LogFactory.getLog(PublishStartCommand.class);

	public PublishStartCommand() {
		super();
	}

	public void execute(HttpRequestContext requestContext)
		throws InvalidCommandException, CommandExecutionException {
    
        if (log.isEntryExitEnabled()) {
            log.entering(PublishStartCommand.class.getName(), "execute", new Object[] {requestContext});
        }
		
		PublishStartResponse response = new PublishStartResponse(requestContext);
		
		try {
            PublishStartParameters parameters  = new PublishStartParameters(requestContext.getRequest()); 
			// PublishRequestInfoImpl throws InvalidArgumentException when the task id or owner id
			// is blank, or when smart deletion is asked for without a start time; these surface
			// below as publish.error.invalidArguments.
			PublishRequestInfoImpl requestInfo = new PublishRequestInfoImpl(requestContext.getRequest());
			UserInfoImpl           userInfo = new UserInfoImpl(requestContext.getRequest());
            
			if (log.isDebugEnabled()) {
                log.debug("execute", "parameters", new Object[] {parameters, requestInfo, userInfo});
            }

            response.setPublishAccepted(PublishManagerFactory.getPublishManager().acceptPublishRequest(requestInfo, userInfo));
		} catch(PublishCommandException exc) {
            log.debug("execute", "publish command exception", exc);
            response.setError(exc.getErrorKey(), exc.getMessageArgs());
		} catch(InvalidArgumentException exc) {
            log.debug("execute", "invalid argument", exc);
            // The exception's message arguments are dropped here, so the client sees only the
            // generic key.
            response.setError("publish.error.invalidArguments",
											 null);
		} catch (InvalidTaskException exc) {
            log.debug("execute", "could not accept task", exc);
            response.setError("publish.error.invalidTask",
					exc.getMessageArgs());
        } catch (RuntimeException exc) {
            log.debug("execute", "invalid argument", exc);
            response.setError("publish.error.unknown",
							null);
        }
		
		
		response.commit();
        if (log.isEntryExitEnabled()) {
            log.exiting(PublishStartCommand.class.getName(),"execute");
        }
	}
}
