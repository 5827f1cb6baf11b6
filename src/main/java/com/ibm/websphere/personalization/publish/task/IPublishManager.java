package com.ibm.websphere.personalization.publish.task;

import com.ibm.websphere.personalization.publish.command.PublishCommandException;
import com.ibm.websphere.personalization.publish.request.IPublishRequestInfo;
import com.ibm.websphere.personalization.publish.request.IPublishRequestStatus;

/**
 * Methods fall into two groups. getStatusOfAllPublishTasks, getStatusOfPublishTask,
 * getStatusOfPublishRequest, startPublishTask and removeTask manage tasks and report their status.
 * acceptPublishRequest, processTaskData, commitPublish and rollbackPublish each carry out one
 * phase of a publish, identified by request data or task ID. Each phase call returns its own
 * results object covering only that phase. The state of the whole publish is read through
 * getStatusOfPublishTask. rollbackPublish is the only phase method that declares no
 * PublishCommandException. Status lookups return null for unknown IDs, so callers must check for
 * null.
 */
public interface IPublishManager
{
    /** Copyright */
    public final static String COPYRIGHT =
        "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, " +
        "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " +
        "US Government Users Restricted Rights - Use, duplication or " +
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp." ;
    
    
    /**
     * Gets a list of the status of all of the publish tasks that are
     * currently queued and/or are running.
     * 
     * @return an array of IPublishTaskStatus objects.  This list will not
     *         include tasks that have already completed.
     */
    public abstract IPublishTaskStatus [] getStatusOfAllPublishTasks();
    
    /**
     * Gets the status of the publish task that's identified by the
     * given ID.
     * 
     * @param taskId the unique ID of the task (obtained via a call to
     *        IPublishTaskInfo's getTaskId method).
     * 
     * @return an IPublishTaskStatus object, or null if there is no
     *         publish task with that ID.
     */
    public abstract IPublishTaskStatus getStatusOfPublishTask(String taskId);
    
    /**
     * Gets the status of the publish request that's identified by the
     * given ID.
     * 
     * @param requestId the unique ID of the publish request (obtained via a
     *        call to IPublishRequestInfo's getRequestId method).
     * 
     * @return an IPublishRequestStatus object, or null if there is no
     *         publish request with that ID.
     */
    public abstract IPublishRequestStatus getStatusOfPublishRequest(String requestId);
    
    /**
     * Queues a publish request.  This request will not be executed until it has
     * previously received a commitPublish call.  The IPublishDataResults object
     * that is returned by <code>processTaskData</code> can be used to
     * get the status of the publish.
     * 
     * @param request an IPublishRequestInfo object, which describes the
     *        publish request.
     * @param credentials the identity of the user who submitted this
     *        publish request.
     * 
     * @return true if the request was successfully accepted, false if it
     *         was rejected.
     * 
     * @throws InvalidTaskException If the supplied task was incomplete.
     * @throws PublishCommandException If the data couldn't be
     *         passed along to the export/import system.  The
     *         unwrapped exception contains the publish task ID.
     */
    public abstract boolean acceptPublishRequest(IPublishRequestInfo   request,
                                                 IUserInfo             credentials)
        throws InvalidTaskException, PublishCommandException;
    
    /**
     * Queues a publish task.  As soon as a thread from the thread pool
     * is available, the task will be executed.  The IPublishDataResults
     * object that is returned by <code>processTaskData</code> can be used
     * to get the status of the publish.
     * 
     * @param task an IPublishTaskInfo object, which describes the
     *        publish task.
     * @param credentials the identity of the user who submitted this
     *        publish task.
     * 
     * @return a PublishTaskStatus object that represents the status of this
     *         publish task.
     * 
     * @throws InvalidTaskException If the supplied task was incomplete.
     * @throws PublishCommandException If the data couldn't be
     *         passed along to the export/import system.  The
     *         unwrapped exception contains the publish task ID.
     */
    public abstract IPublishTaskStatus startPublishTask(IPublishTaskInfo   task,
                                                        IUserInfo          credentials)
        throws InvalidTaskException, PublishCommandException;
    
    /**
     * Removes a publish task from the queue.  This will cancel the task
     * if it's still queued, and it will clear the status of the task.
     * After it's cleared, the task can't be re-run; trying to run it will
     * create a new task.  This method will have no effect if the task
     * is currently running or if it has already been cleared.
     * 
     * @param taskId the taskId.
     */
    public abstract void removeTask(String   taskId);
    
    /**
     * Requests that processing begin on a publish.  This method generates
     * XML data that it uses to send commands to a target system, which
     * eventually brings the source and target systems in sync.
     * A publish goes through the following phases.
     * <ol>
     *     <li><b>Start:</b> this is the creation of the publish activity.
     *         As soon as the request is accepted, the system will send a
     *         command to the target system to prepare the target system for
     *         the publish.</li>
     *     <li><b>Process:</b> this is where the content is actually copied
     *         to the target system.</li>
     *     <li><b>Commit:</b> this is where the content is actually taken live.
     *         </li>
     * </ol>
     * 
     * <p>After that, the publish activity is complete.</p>
     * 
     * @param data the data to be processed.
     * @param credentials the credentials that will be used to authorize this
     *                    task.
     * 
     * @return an IPublishTaskResults object, which describes the results of
     *         this request.  Note that this object only covers this phase of
     *         the publish activity; other phases (e.g. start, commit) return
     *         separate IPublishTaskResults objects.  To get the status of the
     *         entire activity, use getStatusOfPublishTask.
     * 
     * @throws PublishCommandException If the data couldn't be
     *         passed along to the export/import system.  The
     *         unwrapped exception contains the publish task ID.
     */
    public abstract IPublishTaskResults processTaskData(IPublishData   data,
                                                        IUserInfo      credentials)
        throws PublishCommandException;
    
    /**
     * Requests that the publish taskId made live on the target system. 
     *
     * @param taskId the unique ID of the publish task to make live.
     * @param credentials the credentials that will be used to authorize this
     *                    task.
     * 
     * @return an IPublishTaskResults object, which describes the results of
     *         this request.  Note that this object only covers this phase of
     *         the publish activity; other phases (e.g. start, process) return
     *         separate IPublishTaskResults objects.  To get the status of the
     *         entire activity, use getStatusOfPublishTask.
     * 
     * @throws PublishCommandException If the data couldn't be
     *         passed along to the export/import system.  The
     *         unwrapped exception contains the publish task ID.
     */
    public abstract IPublishTaskResults commitPublish(String taskId, 
                                                      IUserInfo credentials)
        throws PublishCommandException;
    
    /**
     * If a publish task is rejected, the source system may then request that
     * the task be rolled back.
     * 
     * <p>There are two points where a publish activity required that a rollback
     * be issued:</p>
     * <ol>
     *     <li>The connection to the target system couldn't be established.</li>
     *     <li>The commit was not made live for any reason.</li>
     * </ol>
     * 
     * <p>If you wish to issue a rollback after a successful commit, you must
     * issue it through the target system.</p>
     * 
     * @param taskId the unique ID of the publish task to roll back.
     * @param credentials the credentials that will be used to authorize this
     *                    task.
     * 
     * @return an IPublishTaskResults object, which describes the results of
     *         this request.  Note that this object only covers this phase of
     *         the publish activity; other phases (e.g. start, process) return
     *         separate IPublishTaskResults objects.  To get the status of the
     *         entire activity, use getStatusOfPublishTask.
     */
    public abstract IPublishTaskResults rollbackPublish(String taskId, 
                                                        IUserInfo credentials);
}
