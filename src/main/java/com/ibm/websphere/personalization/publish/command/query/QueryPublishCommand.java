/*
 * Servlet command that reports publish task status. It parses the query parameters and may remove
 * one task from the publish manager. It then fills a response with the status of all tasks, of the
 * one requested task, or of none. The response's display type comes from the parameters, so the
 * response can only be created after parsing succeeds; on a parse failure an XML response carrying
 * the error is created instead. The response is committed once at the end on both paths.
 */
package com.ibm.websphere.personalization.publish.command.query;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.publish.task.PublishManagerFactory;
import com.ibm.websphere.personalization.servlet.command.AbstractServletCommand;
import com.ibm.websphere.personalization.servlet.command.CommandExecutionException;
import com.ibm.websphere.personalization.servlet.command.DisplayType;
import com.ibm.websphere.personalization.servlet.command.InvalidArgumentException;
import com.ibm.websphere.personalization.servlet.command.InvalidCommandException;
import com.ibm.websphere.personalization.servlet.util.HttpRequestContext;

public class QueryPublishCommand extends AbstractServletCommand {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";
	
	private static final Logger log = LogFactory.getLog(QueryPublishCommand.class);

	public QueryPublishCommand() {
		super();
	}

	public void execute(HttpRequestContext requestContext) throws InvalidCommandException, CommandExecutionException {
        if (log.isEntryExitEnabled()) {
            log.entering(QueryPublishCommand.class.getName(), "execute", new Object[] {});
        }
		
		// Stays null until the parameters parse, because the display type needed by the
		// constructor is unknown before then.
		QueryPublishResponse response = null;
		
		try {
		    QueryPublishParameters parameters = new QueryPublishParameters(requestContext.getRequest());
            if (log.isDebugEnabled()) {
                log.debug("execute", "parameters", parameters);
            }
            
            // The clear step runs before any status is read below. Blank or whitespace-only ids
            // are skipped.
            if (parameters.getClearTaskId() != null &&
                parameters.getClearTaskId().trim().length() > 0) {
                PublishManagerFactory.getPublishManager().removeTask(parameters.getClearTaskId());
            }
            
            response = new QueryPublishResponse(requestContext, parameters.getDisplayType());
		    response.setActiveTask(parameters.getTaskId());
            response.setShowAll(parameters.showAllTasks());
		    
		    // showAllTasks wins when both flags are set. If neither is set, no status is attached
		    // and only the active task and show-all flag are sent.
		    if (parameters.showAllTasks()) {
		        response.setTaskStatus(PublishManagerFactory.getPublishManager().getStatusOfAllPublishTasks());
		    } else if (parameters.showSingleTask()) {
		        response.setTaskStatus(PublishManagerFactory.getPublishManager().getStatusOfPublishTask(parameters.getTaskId()));
		    }
		} catch(InvalidArgumentException exc) {
            log.debug("execute", "invalid argument", exc);
            response = new QueryPublishResponse(requestContext, DisplayType.SHOW_XML);
            response.setError("publish.error.invalidCommandArguments", exc.getMessageArgs());
		} 
		
		response.commit();
        if (log.isEntryExitEnabled()) {
            log.exiting(QueryPublishCommand.class.getName(),"execute");
        }
	}
}
