/*
 * Servlet command that starts a publish task. It builds task and user details from the request,
 * asks the shared publish manager to start the task, and puts the new task's id on the response.
 * Each caught failure becomes an error on the same response: publish-command and invalid-task
 * exceptions pass their own error key through, while bad arguments map to a fixed key. The
 * response is created first and committed once at the end, so the client gets an answer whether
 * the start succeeded or not.
 */
package com.ibm.websphere.personalization.publish.command.request;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.publish.command.PublishCommandException;
import com.ibm.websphere.personalization.publish.task.InvalidTaskException;
import com.ibm.websphere.personalization.publish.task.PublishManagerFactory;
import com.ibm.websphere.personalization.publish.task.PublishTaskInfoImpl;
import com.ibm.websphere.personalization.publish.task.UserInfoImpl;
import com.ibm.websphere.personalization.servlet.command.AbstractServletCommand;
import com.ibm.websphere.personalization.servlet.command.CommandExecutionException;
import com.ibm.websphere.personalization.servlet.command.InvalidArgumentException;
import com.ibm.websphere.personalization.servlet.command.InvalidCommandException;
import com.ibm.websphere.personalization.servlet.util.HttpRequestContext;

public class RequestPublishCommand extends AbstractServletCommand {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";
	
	private static final Logger log = LogFactory.getLog(RequestPublishCommand.class);

	public RequestPublishCommand() {
		super();
	}

	public void execute(HttpRequestContext requestContext) throws InvalidCommandException, CommandExecutionException {
        if (log.isEntryExitEnabled()) {
            log.entering(RequestPublishCommand.class.getName(), "execute", new Object[] {requestContext});
        }
		
		RequestPublishResponse response = new RequestPublishResponse(requestContext);
		
		try {
		    // Both constructors read from the request and may throw InvalidArgumentException;
		    // userInfo is never built if taskInfo fails.
		    PublishTaskInfoImpl taskInfo = new PublishTaskInfoImpl(requestContext.getRequest());
		    UserInfoImpl        userInfo = new UserInfoImpl(requestContext.getRequest());
            
            if (log.isDebugEnabled()) {
                log.debug("execute", "parameters", taskInfo);
            }
            // The task id comes from the object startPublishTask returns. Nothing is set on the
            // response when any step before it throws, so only the error reaches the client.
            response.setTaskId(PublishManagerFactory.getPublishManager().startPublishTask(taskInfo, userInfo).getTaskId());
		} catch(PublishCommandException exc) {
            log.debug("execute", "publish command exception", exc);
            response.setError(exc.getErrorKey(), exc.getMessageArgs());
		} catch(InvalidArgumentException exc) {
            log.debug("execute", "bad argument", exc);
            response.setError("publish.error.invalidArguments", exc.getMessageArgs());
		} catch (InvalidTaskException exc) {
            log.debug("execute", "invalid task", exc);
            response.setError(exc.getErrorKey(), exc.getMessageArgs());
		}
		
		response.commit();
        if (log.isEntryExitEnabled()) {
            log.exiting(RequestPublishCommand.class.getName(), "execute");
        }
	}
}
