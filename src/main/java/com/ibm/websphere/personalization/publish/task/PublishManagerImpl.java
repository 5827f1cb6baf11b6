package com.ibm.websphere.personalization.publish.task;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.publish.PublishCmUtility;
import com.ibm.websphere.personalization.publish.PublishMessage;
import com.ibm.websphere.personalization.publish.TaskIdGenerator;
import com.ibm.websphere.personalization.publish.command.PublishCommandException;
import com.ibm.websphere.personalization.publish.request.IPublishRequestInfo;
import com.ibm.websphere.personalization.publish.request.IPublishRequestStatus;
import com.ibm.websphere.personalization.publish.request.PublishRequestState;
import com.ibm.websphere.personalization.publish.request.PublishRequestStatusImpl;
import com.ibm.websphere.personalization.publish.task.content.CmImportContentHandler;
import com.ibm.websphere.personalization.servlet.xml.XmlObjectFactory;
import com.ibm.websphere.personalization.util.PathUtil;
import com.ibm.websphere.personalization.utils.RepositoryNotFoundException;
import com.ibm.websphere.personalization.utils.WorkspaceNotFoundException;
import com.ibm.websphere.personalization.workmanager.ThreadAdapterException;
import com.ibm.websphere.personalization.workmanager.ThreadFactory;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.jcr.ItemNotFoundException;
import javax.jcr.Node;
import javax.jcr.PathNotFoundException;
import javax.jcr.RepositoryException;
import javax.jcr.Workspace;
import javax.jcr.access.AccessDeniedException;
import javax.jcr.query.Query;
import javax.jcr.query.QueryResult;
import javax.jcr.query.QueryResultIterator;
import javax.jcr.query.UnsupportedQueryLanguageException;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The main class and entry point for the publish package. The public methods
 * on this class perform all activities by delegating to other classes ans
 * modules. Threads are started from here as well, as well as the
 * dispatching of work and status aggregation.
 */
public class PublishManagerImpl implements IPublishManager {
    /**
     * Copyright
     */
    private static final String COPYRIGHT =
        "Licensed Materials - Property of Acme Software, 5724-E76 and 5724-E77, " +
        "(C) Copyright Acme Software 2001, 2004 - All Rights reserved. " +
        "US Government Users Restricted Rights - Use, duplication " +
        "or disclosure restricted by GSA ADP Schedule Contract with " +
        "Acme Software.";

    /**
     * Logger
     */
    private final static Logger log =
        LogFactory.getLog(PublishManagerImpl.class);

    /**
     * The JNDI name of the work manager to execute work
     */
    private static final String WORK_MANAGER_REFERENCE_JNDI =  
        "java:comp/env/wm/wpsdmpublish";
    
    /**
     * XPath Date/Time format
     */
    private final static DateFormat XPATH_DATE_FORMATTER =
            new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    static { XPATH_DATE_FORMATTER.setTimeZone(TimeZone.getTimeZone("GMT")); }


    /** The Personalization node types that can be published **/
    private static final String PUBLISHABLE_TYPES[] = {
        "ibmpersonalization:dynamicAttribute",
        "ibmpersonalization:rule",
        "ibmpersonalization:ruleSpotMapping",
        "ibmpersonalization:campaign",
        "ibmpersonalization:resourceCollection",
        "ibmpersonalization:contentSpot",
        "ibmpersonalization:ruleEvent",
        "ibmpersonalization:previewProfile",
        "ibmpersonalization:applicationObject",
        "ibmpersonalization:publishTarget"};

    /**
     * Establish mapping from taskId to Task
     */
    private static Map s_tasks = null;

    /**
     * Establish mapping from requestId to request status.
     */
    private static Map s_requests = null;

    /**
     *  Thread (async bean) adapter
     */
    private static ThreadFactory s_threadFactory = null;

    /**
     * Static initialization method.
     */
    static {
        s_tasks      = new Hashtable();
        s_requests   = new Hashtable();
        try {
            // If this fails, the factory stays null and startPublishTask refuses all work, while
            // the target-side methods still work.
            s_threadFactory = new ThreadFactory(WORK_MANAGER_REFERENCE_JNDI);
        } catch (ThreadAdapterException ex)    {
            // synchronous errors
            log.error(
                PublishManagerImpl.class.getName(), "<static init>",
                "No thread manager", ex);
            s_threadFactory = null;
        }
    }// end static initializer


    /**
     * Requests cleanup of a publish task.  Removes the publish task
     * from the map of publish tasks.  Requires that the task's
     * status is not PublishTaskState.SOURCE_RUNNING or
     * PublishTaskState.SOURCE_NOT_STARTED, or no action is performed.
     *
     * @param taskId  the task id of the task to cleanup.
     *
     * @see #startPublishTask(IPublishTaskInfo, IUserInfo)
     */
    public void removeTask(String taskId) {
        if (log.isEntryExitEnabled()) {
            log.entering(PublishManagerImpl.class.getName(),
                "removeTask", new Object []{taskId});
        }

        synchronized (s_tasks) {
            try {
                if (taskId != null && s_tasks.containsKey(taskId)) {
                    IPublishTaskStatus status =
                        (IPublishTaskStatus) s_tasks.get(taskId);

                    // Tasks that are running or not yet started are kept. A null or unknown id
                    // does nothing, and a RuntimeException from the status is only logged.
                    if (status.getStatus() != PublishTaskState.SOURCE_RUNNING &&
                        status.getStatus() !=
                            PublishTaskState.SOURCE_NOT_STARTED) {
                        s_tasks.remove(taskId);
                    }
                }
            } catch (RuntimeException ex) {
                log.debug("removeTask", "unable to remove the task", ex);
            }
        }

        if (log.isEntryExitEnabled()) {
            log.exiting(PublishManagerImpl.class.getName(), "removeTask");
        }
    }


    /**
     * Requests the current {@link IPublishTaskStatus status} of all
     * publish tasks on the source system.
     *
     * @return an array of <tt>IPublishTaskStatus</tt> for all publish
     *          tasks in the system (may be an empty array if no publish
     *          tasks exist).
     *
     * @see IPublishTaskStatus
     */
    public IPublishTaskStatus[] getStatusOfAllPublishTasks() {
        if (log.isEntryExitEnabled()) {
            log.entering(PublishManagerImpl.class.getName(),
                "getStatusOfAllPublishTasks");
        }

        IPublishTaskStatus[] returnValue = null;

        synchronized (s_tasks) {
            // This snapshot is taken under the lock and holds the live status objects. If no tasks
            // exist, the result is an empty array, not null.
            List statusList = new ArrayList(s_tasks.size());

            for (Iterator i = s_tasks.values().iterator(); i.hasNext();) {
                statusList.add(i.next());
            }

            returnValue = (IPublishTaskStatus[])
                statusList.toArray(new IPublishTaskStatus[statusList.size()]);
       }

       if (log.isEntryExitEnabled()) {
           log.exiting(PublishManagerImpl.class.getName(),
               "getStatusOfAllPublishTasks", returnValue);
       }

       return returnValue;
    }


    /**
     * Requests the current {@link IPublishTaskStatus status} of
     * the specified taskId on the source system.
     * <p>
     *  This method may be called at any time.
     *
     * @param taskId the id of the task to return status for (if
     *        invalid, returns null)
     *
     * @return the <tt>IPublishTaskStatus</tt> for the specified
     *         task or <tt>null</tt> if the specified task is not
     *         found on this server
     *
     * @see IPublishTaskStatus
     */
    public IPublishTaskStatus getStatusOfPublishTask(String taskId) {
        if (log.isEntryExitEnabled()) {
            log.entering(PublishManagerImpl.class.getName(),
                "getStatusOfPublishTask", new Object [] {taskId});
        }

        IPublishTaskStatus status = null;

        synchronized (s_tasks) {
            if (taskId != null && s_tasks.containsKey(taskId)) {
                status = (IPublishTaskStatus) s_tasks.get(taskId);
            }
        }

        if (log.isEntryExitEnabled()) {
            log.exiting(PublishManagerImpl.class.getName(),
                "getStatusOfPublishTask", status);
        }

        return status;
    }


    /**
     * Requests the current {@link IPublishRequestStatus status} of
     * the specified taskId on the target system.
     * <p>
     *  This method may be called at any time.
     *
     * @param requestId the id of the task to return status for (if
     *        invalid, returns null)
     *
     * @return the <tt>IPublishRequestStatus</tt> for the specified
     *         task or <tt>null</tt> if the specified task is not
     *         found on this server
     *
     * @see IPublishRequestStatus
     */
    public IPublishRequestStatus getStatusOfPublishRequest(String requestId) {
        if (log.isEntryExitEnabled()) {
            log.entering(PublishManagerImpl.class.getName(),
                "getStatusOfPublishRequest", new Object [] {requestId});
        }

        IPublishRequestStatus status = null;

        synchronized (s_requests) {
            if (requestId != null && s_requests.containsKey(requestId)) {
                status = (IPublishRequestStatus) s_requests.get(requestId);
            }
        }

        if (log.isEntryExitEnabled()) {
            log.exiting(PublishManagerImpl.class.getName(),
                "getStatusOfPublishRequest", status);
        }

        return status;
    }


    /**
     * Starts a publish task on the source system.  If an equal task is
     * already running on the source, an <tt>InvalidTaskException</tt>
     * is thrown.
     *
     * @param publishTaskInfo information about this request, requested
     *        target and publish options.
     *
     * @param userInfo information about the user who is requesting access
     *        to perform a publish task and use the target system.
     *
     * @return a status object for this task, including a unique task id
     *        which can be used to identify this task in the future.
     *
     * @see IPublishTaskStatus
     */
    public IPublishTaskStatus startPublishTask(
        IPublishTaskInfo publishTaskInfo, IUserInfo userInfo)
        throws InvalidTaskException, PublishCommandException {

        if (log.isEntryExitEnabled()) {
            log.entering(PublishManagerImpl.class.getName(),
                "startPublishTask", new Object [] {publishTaskInfo, 
                userInfo});
        }

        IModifiablePublishTaskStatus returnValue = null;
        IModifiablePublishTaskStatus taskStatus = null;
        HttpPublishTask task = null;

        // If the thread factory failed in the static initializer, every start fails with a
        // misconfiguration error.
        if (s_threadFactory == null) {
            log.error(PublishManagerImpl.class.getName(), "startPublishTask",
                    "can't start publish task, no thread/async bean adapter", null);
                throw new PublishCommandException("publish.error.misconfiguration");
        }

        // The duplicate check and the insert run under one lock. A new task counts as a duplicate
        // only if an equal task is SOURCE_RUNNING, so an equal task that is not started or already
        // finished does not block it. The task id is generated even when the duplicate exception
        // is then thrown.
        synchronized(s_tasks) {
            taskStatus = new MultithreadedPublishTaskStatus(
                    TaskIdGenerator.generateTaskId(publishTaskInfo),
                    publishTaskInfo, userInfo);

            for (Iterator taskCollection = s_tasks.values().iterator();
                 taskCollection.hasNext();) {
                IModifiablePublishTaskStatus status = 
                    (IModifiablePublishTaskStatus) taskCollection.next();

                if (PublishTaskState.SOURCE_RUNNING == status.getStatus()) {
                    if (publishTaskInfo.isEqual(status.getTaskInfo())) {
                        throw new InvalidTaskException("publish.error.duplicateTask");
                    }
                }
            }

            task = new HttpPublishTask(taskStatus);

            // The task is registered before its thread starts, so its status can be queried at
            // once. If the start fails, the entry stays in the map marked failed and can later be
            // cleared with removeTask.
            s_tasks.put(taskStatus.getTaskId(), taskStatus);

            returnValue = taskStatus;

            try {
                // The thread is started while s_tasks is still locked, so other status calls wait
                // until the start returns.
                s_threadFactory.createThreadAdapter(task).start();
            } catch (ThreadAdapterException ex)  {
                //synchronous error
                log.error(PublishManagerImpl.class.getName(), 
                        "startPublishTask", "can't start publish task", ex);
                taskStatus.taskFailed(new Date(System.currentTimeMillis()),
                        new PublishMessage("publish.error.unableToStart", null));
                throw new PublishCommandException("publish.error.unknown");
            }

        }


        if (log.isEntryExitEnabled()) {
            log.exiting(PublishManagerImpl.class.getName(), 
                "startPublishTask", returnValue);
        }

        return returnValue;
    }

    /**
     * Accepts a publish request on the target system and creates the
     * publish workspace for it.
     *
     * @param requestInfo information about this request, requested
     *        target and publish options.
     *
     * @param userInfo information about the user who is requesting access
     *        to perform a publish task and use the target system.
     *
     * @return <code>true</code> if the request was accepted,
     *         <code>false</code> if a request with that ID already exists
     *
     * @see IPublishRequestStatus
     */
    public boolean acceptPublishRequest(
        IPublishRequestInfo requestInfo, IUserInfo userInfo)
        throws InvalidTaskException, PublishCommandException {

        if (log.isEntryExitEnabled()) {
            log.entering(PublishManagerImpl.class.getName(),
                "acceptPublishRequest",
                new Object[]{requestInfo, userInfo});
        }

        boolean returnValue = false;

        // The existence check and the insert share one lock, so two accepts with the same id
        // cannot both create a workspace. The nested lock taken in getStatusOfPublishRequest is
        // reentrant.
        synchronized(s_requests) {
            // Verify status doesn't exist
            if (getStatusOfPublishRequest(requestInfo.getTaskId()) == null) {
                // add it
                PublishRequestStatusImpl requestStatus =
                    new PublishRequestStatusImpl(requestInfo.getTaskId(),
                                                 requestInfo);

                requestStatus.setStatus(PublishRequestState.TARGET_ACCEPTED);
                Calendar startTime = requestInfo.getPublishStartTime();
                // A missing start time is recorded as the epoch, Date(0).
                requestStatus.setStartTime(startTime != null ?
                        startTime.getTime() : new Date(0));

                try {
                    PublishCmUtility publishCmUtility =
                        PublishCmUtility.getPublishInstance(
                                requestInfo, userInfo);

                    if (log.isDebugEnabled()) {
                        log.debug(
                            "acceptPublishRequest",
                            "create publish workspace");
                    }

                    publishCmUtility.createPublishWorkspace();

                    if (log.isDebugEnabled()) {
                        log.debug(
                            "acceptPublishRequest",
                            "retrieve the publish workspace");
                    }

                    // Reading the workspace back right after creating it makes an unreachable
                    // workspace fail here, before the request is recorded.
                    publishCmUtility.getPublishWorkspace();

                    returnValue = true;
                    // The request becomes visible to the other methods only after both workspace
                    // calls succeed. On failure it is never added, but the rollback below still
                    // deletes the workspace.
                    s_requests.put(requestInfo.getTaskId(), requestStatus);
                } catch (AccessDeniedException ex) {
                    log.error(
                        PublishManagerImpl.class.getName(), "acceptPublishRequest",
                        "insufficient access rights to publish to this database",
                        ex);
                    throw new PublishCommandException("publish.error.taskAcceptFailure", null, ex);
                } catch (RepositoryNotFoundException ex) {
                    log.debug("acceptPublishRequest", "repository does not exist", ex);
                    throw new PublishCommandException("publish.error.noRepository_S",
                        new String [] { requestInfo.getTargetRepository() }, ex);
                } catch (WorkspaceNotFoundException ex) {
                    log.debug("acceptPublishRequest", "workspace does not exist", ex);
                    throw new PublishCommandException("publish.error.noWorkspace_S",
                        new String [] {requestInfo.getTargetWorkspace()}, ex);
                } catch (Exception ex) {
                    log.error(PublishManagerImpl.class.getName(), "acceptPublishRequest",
                        "other throwable", ex);
                    throw new PublishCommandException("publish.error.taskAcceptFailure", null, ex);
                } finally {
                    // returnValue is false only when an exception was thrown. The rollback runs
                    // before that exception leaves this method. The new status is still
                    // TARGET_ACCEPTED, so rollbackPublish acts on it.
                    if (!returnValue) {
                        if (log.isDebugEnabled()) {
                            log.debug(
                                "acceptPublishRequest", "rolling back publish");
                        }

                        rollbackPublish(
                            requestStatus,
                            PublishRequestState.TARGET_FAILED, userInfo);
                    }
                }

            } else {
                // A duplicate id returns false and leaves the existing request and its workspace
                // untouched.
                log.debug(
                "acceptPublishRequest",
                "A request with that ID is already running on this server");
            }
        }

        if (log.isEntryExitEnabled()) {
            log.exiting(
                PublishManagerImpl.class.getName(),
                "acceptPublishRequest", Boolean.valueOf(returnValue));
        }

        return returnValue;
    }


    /**
     * Performs the publish.
     * <p>
     * During processTaskData, the task status is NOT set.  Only after
     * commit and rollback is the task status set.
     *
     * @param publishData the data which was retrieved from
     *    the source system and will now be merged into the target.
     *
     * @param userInfo information about the user who is requesting access
     *        to perform a publish task and use the target system.
     *
     * @return <tt>IPublishTaskResults</tt> the results or an identifier
     *    which the caller can use to verify the success or failure of this
     *    operation.
     *
     * @see IPublishData
     * @see IPublishTaskResults
     * @see #commitPublish(String, IUserInfo)
     * @see #rollbackPublish(String, IUserInfo)
     * @see #acceptPublishRequest(IPublishRequestInfo, IUserInfo)
     */
    public IPublishTaskResults processTaskData(
        IPublishData publishData, IUserInfo userInfo)
        throws PublishCommandException {
        if (log.isEntryExitEnabled()) {
            log.entering(
                PublishManagerImpl.class.getName(),
                "processTaskData",
                new Object [] {publishData, userInfo});
        }

        publishData.getTargetConstrainedPath();

        IPublishRequestStatus status =
            getStatusOfPublishRequest(publishData.getTaskId());

        // An unknown task id is only logged. The caller gets null, the same as on success.
        if (status != null) {
            // synchronized so that only one thread at a time can import data
            // into the task workspace for a particular request
            synchronized (status) {
                // Data is written only while the request is TARGET_ACCEPTED. Once it is committed,
                // rolled back or failed, further chunks are ignored without an exception.
                if (status.getStatus() == PublishRequestState.TARGET_ACCEPTED) {

                    if (log.isDebugEnabled()) {
                        log.debug("processTaskData", "writing data");
                    }
                    boolean success = false;

                    try {
                        PublishCmUtility publishCmUtility =
                            PublishCmUtility.getPublishInstance(
                                    status.getRequestInfo(), userInfo);

                        Workspace publishWorkspace =
                            publishCmUtility.getPublishWorkspace();

                        XmlObjectFactory factory = new XmlObjectFactory();
                        CmImportContentHandler handler =
                            new CmImportContentHandler(
                                    factory, status.getRequestInfo().getPublishStartTime());
                        // Properties are merged only in DELETE_EXISTING mode. Children are
                        // preserved unless the mode is DELETE_ALL or SMART_DELETE. So DELETE_ALL
                        // and SMART_DELETE replace children, and any other mode keeps them without
                        // merging properties.
                        handler.setMergeProperties(
                                DeleteMode.DELETE_EXISTING == status.
                                    getRequestInfo().getDeleteMode());
                        handler.setPreserveChildren(
                                DeleteMode.DELETE_ALL != status.getRequestInfo().
                                            getDeleteMode() &&
                                DeleteMode.SMART_DELETE != status.getRequestInfo().
                                            getDeleteMode());
                        handler.parse(publishData.getInputStream(),
                                publishData.getTargetPath(),
                              publishData.getTargetConstrainedPath(),
                              publishWorkspace);

                        // Runs after the import within the same lock. The query compares
                        // publishedOnDate with the same start time that was given to the handler
                        // above, moved back one second.
                        performSmartDelete(publishCmUtility, status.getRequestInfo(),
                              publishData.getTargetConstrainedPath());

                        success = true;
                    }
                    catch (RepositoryNotFoundException ex) {
                        log.debug("processTaskData", "repository does not exist", ex);
                        throw new PublishCommandException("publish.error.noRepository_S",
                            new String [] {
                                    status.getRequestInfo().getTargetRepository()
                            }, ex);
                    } catch (WorkspaceNotFoundException ex) {
                        log.debug("processTaskData", "workspace does not exist", ex);
                        throw new PublishCommandException("publish.error.noWorkspace_S",
                            new String [] {
                                    status.getRequestInfo().getTargetWorkspace()
                            }, ex);
                    } catch (ParserConfigurationException ex) {
                        log.error(PublishManagerImpl.class.getName(), "processTaskData",
                                "cannot import the sys view data", ex);
                        throw new PublishCommandException("publish.error.unableToImport",
                                null, ex);
                    } catch (IOException ex) {
                        log.error(PublishManagerImpl.class.getName(), "processTaskData",
                                "cannot import the sys view data", ex);
                        throw new PublishCommandException("publish.error.communicationError",
                                null, ex);
                    } catch (SAXException ex) {
                        log.error(PublishManagerImpl.class.getName(), "processTaskData",
                                "cannot import the sys view data", ex);
                        throw new PublishCommandException("publish.error.unableToImport",
                                null, ex);
                    } catch (RepositoryException ex) {
                        log.error(PublishManagerImpl.class.getName(), "processTaskData",
                                    "cannot import the sys view data", ex);
                        throw new PublishCommandException("publish.error.unableToImport",
                                null, ex);
                    } catch (RuntimeException ex) {
                        log.error(PublishManagerImpl.class.getName(), "processTaskData",
                                "unable to import", ex);
                        throw new PublishCommandException("publish.error.unableToImport", null, ex);
                    } finally {
                        // delete the workspace if the upload fails
                        if (!success) {
                            if (log.isDebugEnabled()) {
                                log.debug(
                                    "processTaskData",
                                    "rolling back publish due to failure");
                            }

                            // roll back the task
                            rollbackPublish(
                                status, PublishRequestState.TARGET_FAILED, userInfo);
                        }
                    }
                } else {
                    log.debug("processTaskData", "The task was in an unexpected state");
                }
            }
        } else {
            log.debug("processTaskData", "Task not found on this server");
        }

        if (log.isEntryExitEnabled()) {
            log.exiting(
                PublishManagerImpl.class.getName(), "processTaskData", null);
        }

        // Always returns null, whether the import succeeded, was ignored, or the task was not
        // found.
        return null;
    }


    /**
     * Commits the results of a publish task on the target system by
     * merging the publish workspace.
     *
     * @param taskId the task id of the task to publish to the target
     *        system.
     *
     * @return <tt>IPublishTaskResults</tt> the results or an identifier
     *    which the caller can use to verify the success or failure of this
     *    operation.
     *
     * @see IPublishTaskResults
     * @see #commitPublish(String, IUserInfo)
     * @see #rollbackPublish(String, IUserInfo)
     * @see #acceptPublishRequest(IPublishRequestInfo, IUserInfo)
     * @see #processTaskData(IPublishData, IUserInfo)
     */
    public IPublishTaskResults commitPublish(
        String taskId, IUserInfo userInfo)
        throws PublishCommandException {
        if (log.isEntryExitEnabled()) {
            log.entering(
                PublishManagerImpl.class.getName(), 
                "commitPublish", new Object [] {taskId, userInfo});
        }

       IPublishRequestStatus status = getStatusOfPublishRequest(taskId);

       if (status != null) {
           // synchronized so that only one thread at a time can commit the
           // request
           synchronized (status) {
               // Only an accepted request can be committed. A request that is committed, failed or
               // rolled back is only logged.
               if (status.getStatus() == PublishRequestState.TARGET_ACCEPTED) {
                   boolean success = false;
                   PublishCmUtility utility = null;
                   try {
                       utility =
                           PublishCmUtility.getPublishInstance(
                                   status.getRequestInfo(), userInfo);

                       utility.getPublishWorkspace();
                       // The status becomes TARGET_COMMITTED only after the merge returns. A
                       // failure in the merge leaves it TARGET_ACCEPTED, so the rollback below
                       // still deletes the workspace.
                       utility.mergePublishWorkspace();
                        ((PublishRequestStatusImpl)status).setStatus(
                                PublishRequestState.TARGET_COMMITTED);
                        ((PublishRequestStatusImpl)status).setFinishTime(
                                new Date(System.currentTimeMillis()));
                       success = true;
                   } catch (RepositoryException ex) {
                       log.error(
                               PublishManagerImpl.class.getName(), "commitPublish",
                               "problem when finalizing workspace", ex);
                       throw new PublishCommandException("publish.error.unableToImport");
                   } catch (RuntimeException ex) {
                       log.error(
                               PublishManagerImpl.class.getName(), "commitPublish",
                               "unknown error", ex);
                       throw new PublishCommandException("publish.error.unknown");
                   } finally {
                       if (!success) {
                           if (log.isDebugEnabled()) {
                               log.debug(
                                       "commitPublish",
                                       "rolling back publish due to failure");
                           }

                           // roll back the task
                           rollbackPublish(
                                   status, PublishRequestState.TARGET_FAILED, userInfo);
                       } else {
                           try {
                               // Deleting the workspace after a successful commit is optional. A
                               // failed delete is only logged, and the request stays committed.
                               if (PublishCmUtility.CLEANUP_DYNAMIC_WORKSPACE) {
                                   if (utility != null) {
                                       // cleanup the workspace at the commit
                                       utility.deletePublishWorkspace();
                                   }
                               } else  {
                                   // Here success is true, so getPublishInstance has returned and
                                   // utility is set.
                                   if (log.isDebugEnabled()) {
                                       log.debug(
                                           "commitPublish", "leave dynamic workspace on server",
                                           utility.getPublishWorkspace().getName());
                                   }
                               }
                           } catch (RepositoryException ex) {
                               log.error(PublishManagerImpl.class.getName(), "commitPublish",
                                   "can't delete publish workspace", ex);
                           }
                       }
                   }

               } else {
                   log.debug("commitPublish", "The task was in an unexpected state");
               }
           }

       } else {
           log.debug("commitPublish", "Task not found on this server");
       }

       if (log.isEntryExitEnabled()) {
           log.exiting(PublishManagerImpl.class.getName(), "commitPublish", null);
       }

       return null;
    }


    /**
     * Rolls back the results of a publish task on the target system.
     *
     * @param taskId the task id of the task to roll back on the target
     *        system.
     *
     * @return <tt>IPublishTaskResults</tt> the results or an identifier
     *    which the caller can use to verify the success or failure of this
     *    operation.
     *
     * @see IPublishTaskResults
     * @see #commitPublish(String, IUserInfo)
     * @see #rollbackPublish(String, IUserInfo)
     * @see #acceptPublishRequest(IPublishRequestInfo, IUserInfo)
     * @see #processTaskData(IPublishData, IUserInfo)
     */
    public IPublishTaskResults rollbackPublish(String taskId, 
        IUserInfo userInfo) {
        if (log.isEntryExitEnabled()) {
            log.entering(
                PublishManagerImpl.class.getName(),
                "rollbackPublish", new Object [] {taskId, userInfo});
        }

        IPublishRequestStatus status = getStatusOfPublishRequest(taskId);

        if (status != null) {
            // A rollback requested by the caller marks the request TARGET_ROLLEDBACK. The internal
            // rollbacks in the methods above mark it TARGET_FAILED instead. Synchronized like
            // the import and the commit, so it cannot delete the workspace while they run.
            synchronized (status) {
                rollbackPublish(status, PublishRequestState.TARGET_ROLLEDBACK, userInfo);
            }
        } else {
            log.debug("rollbackPublish", "the specified task does not exist");
        }

        if (log.isEntryExitEnabled()) {
            log.exiting(PublishManagerImpl.class.getName(),
                "rollbackPublish", null);
        }

        return null;
    }

    /* ************************ Other Methods ************************ */
    private void performSmartDelete(
        PublishCmUtility utility, IPublishRequestInfo request, String targetPath)
        throws RepositoryException {
        if (log.isEntryExitEnabled()) {
            log.entering(
                PublishManagerImpl.class.getName(),
                "performSmartDelete", new Object [] {utility, request, targetPath});
        }

        Workspace workspace = utility.getPublishWorkspace();
        // A null workspace raises IllegalArgumentException. processTaskData turns this into
        // unableToImport and a rollback.
        if (workspace == null) {
            throw new IllegalArgumentException("Invalid workspace argument");
        }

        // create a query to determine which
        // nodes in the target has not been touched yet
        if (DeleteMode.SMART_DELETE == request.getDeleteMode() ||
            DeleteMode.DELETE_ALL == request.getDeleteMode()) {

            if (log.isDebugEnabled()) {
                log.debug("performSmartDelete", "publish start time", request.getPublishStartTime());
            }
            // Requires a non-null publish start time; a null one throws NullPointerException here.
            // Unlike acceptPublishRequest, there is no fallback to Date(0). The work is done on a
            // clone so the subtraction below stays local.
            Date publishStartTime = 
                (Date) request.getPublishStartTime().getTime().clone();

            // the start time should be minus one seconds.
            publishStartTime.setTime(
                publishStartTime.getTime() - 1000L);

            // The cutoff is the start time minus 1000 ms, formatted in GMT with a literal Z. For
            // example, a start of 10:00:00.500 GMT becomes "yyyy-MM-ddT09:59:59.500Z", so only
            // nodes stamped before 09:59:59.500 match.
            String publishDate;
            synchronized (XPATH_DATE_FORMATTER) {
                publishDate = XPATH_DATE_FORMATTER.format(publishStartTime);
            }

            try {
                String originalPath =
                    PathUtil.xmlEncodePath(PathUtil.getAbsPath(targetPath));

                // Only for the two database types tested here, the loop below runs one query per
                // entry of PUBLISHABLE_TYPES (ten queries). Every other database runs a single
                // query over all node types with element(*,*).
                boolean useSysViewNodeNames =
                    PublishCmUtility.DatabaseType.DB2OS400 == utility.getDatabaseType() ||
                    PublishCmUtility.DatabaseType.DB2ZOS == utility.getDatabaseType();

                // on DB2 for iSeries and z/OS query each publishable type,
                // elsewhere query all types at once
                String[] selectTypes = null;
                if (useSysViewNodeNames) {
                    selectTypes =
                        PUBLISHABLE_TYPES;
                } else {
                    selectTypes = new String [] {"*"};
                }

                String andStatement = "";
                if (DeleteMode.DELETE_ALL == request.getDeleteMode()) {
                    // DELETE_ALL also matches nodes that carry no publishedOnDate at all.
                    // SMART_DELETE only matches nodes whose stamp is older than the cutoff.
                    andStatement = " or (isnull(@ibmpersonalization:publishedOnDate))";
                }

                StringBuilder typeClause;
                StringBuilder clauseBuilder;
                String queryName;
                Query query;

                for (int i = 0; i < selectTypes.length; i++) {
                    // Example query for targetPath "/a/b" in DELETE_ALL mode: "/a/b// element(*,*)
                    // [(@ibmpersonalization:publishedOnDate < '...') or
                    // (isnull(@ibmpersonalization:publishedOnDate))]". For the root path the
                    // prefix is left off, so the query starts with "//".
                    typeClause = new StringBuilder("// element(*,");
                    typeClause.append(selectTypes[i]).append(") ");

                    if (!"/".equals(originalPath)) {
                        typeClause.insert(0, originalPath);
                    }

                    // restrict to nodes published before the start of this publish
                    clauseBuilder = new StringBuilder();

                    clauseBuilder.
                        append("[(@ibmpersonalization:publishedOnDate < '").
                               append(publishDate).append("')" + andStatement + "]");

                    queryName =
                        typeClause.append(clauseBuilder).toString();

                    if (log.isDebugEnabled()) {
                        log.debug("performSmartDelete", "performing query", queryName);
                    }

                    query = workspace.getQueryManager().createQuery(queryName,
                            1);

                    // remove all nodes bellow targetConstraintPath that has been
                    // touched before the publish time
                    Node rootNode = workspace.getRootNode();

                    List nodePaths = new java.util.ArrayList();
                    QueryResultIterator qrIter = query.execute();
                    // A RuntimeException on one query result is logged and loses only that
                    // result's paths. The remaining results are still collected and deleted.
                    while (qrIter.hasNext()) {
                        try {
                            QueryResult qr = qrIter.nextQueryResult();
                            String[] nPaths = qr.getNodePaths();
                            for(int inp = 0; inp < nPaths.length; inp++) {
                                nodePaths.add( nPaths[inp] );
                            }
                        } catch (RuntimeException ex) {
                            log.error(PublishManagerImpl.class.getName(),
                                    "performSmartDelete",
                                    "cannot process nodes from this query result", ex);
                        }
                    }// while more rows

                    // Remove Nodes
                    try {
                        // Using the repository-specific node class is what can raise
                        // NoClassDefFoundError. That error is caught below, and the plain JCR
                        // remove is used instead.
                        com.ibm.icm.jcr.Node icmRoot =
                        (com.ibm.icm.jcr.Node) rootNode;
                        for (Iterator it = nodePaths.iterator(); it.hasNext();) {
                            String relPath = (String) it.next();
                            // don't remove anything under /.personalization
                            if (relPath.startsWith("/.personalization")) {
                                continue;
                            }
                            if (log.isDebugEnabled()) {
                                log.debug("performSmartDelete", "delete path", relPath);
                            }

                            try {
                                // Each node is saved on its own, so a failure on one path does not
                                // undo or stop the others. A path that is already gone, for
                                // example because it was removed together with its parent, only
                                // logs a debug message.
                                icmRoot.remove(relPath, true, false);
                                icmRoot.save();
                            }
                            catch (PathNotFoundException ex) {
                                log.debug("performSmartDelete",
                                "already removed this path");
                            } catch (ItemNotFoundException ex) {
                                log.debug("performSmartDelete",
                                "already removed this path");
                            } catch (AccessDeniedException ex) {
                                log.debug("performSmartDelete",
                                "insufficient permission to remove this path");
                            } catch (RepositoryException ex) {
                                log.debug("performSmartDelete",
                                    "attempt to remove a path failed", ex);
                            } catch (RuntimeException ex) {
                                log.debug("performSmartDelete",
                                    "attempt to remove a path failed", ex);
                            }
                        }
                    }
                    catch (NoClassDefFoundError ex) {
                        if (log.isDebugEnabled()) {
                            log.debug("performSmartDelete", "not running on a CM jcr");
                        }
                        for (Iterator it = nodePaths.iterator(); it.hasNext();) {
                            String relPath = (String) it.next();
                            // don't remove anything under /.personalization
                            if (relPath.startsWith("/.personalization")) {
                                continue;
                            }

                            if (log.isDebugEnabled()) {
                                log.debug("performSmartDelete", "delete path", relPath);
                            }

                            try {
                                rootNode.remove(relPath);
                                rootNode.save();
                            } catch (PathNotFoundException pex) {
                                log.debug("performSmartDelete",
                                "already removed this path");
                            } catch (ItemNotFoundException pex) {
                                log.debug("performSmartDelete",
                                "already removed this path");
                            } catch (AccessDeniedException pex) {
                                log.debug("performSmartDelete",
                                "insufficient permission to remove this path");
                            } catch (RepositoryException pex) {
                                log.debug("performSmartDelete",
                                    "attempt to remove a path failed", pex);
                            } catch (RuntimeException pex) {
                                log.debug("performSmartDelete",
                                    "attempt to remove a path failed", pex);
                            }
                        }
                    }
                }
            } catch (UnsupportedQueryLanguageException ex)  {
                log.error(PublishManagerImpl.class.getName(),
                    "performSmartDelete", "unsupported query language", ex);
            }
        }//end if SMART_DELETE

        // Saves in every delete mode, including those that skip the query block.
        workspace.save();

        if (log.isEntryExitEnabled()) {
            log.exiting(PublishManagerImpl.class.getName(),
                "performSmartDelete");
        }
    }

    /**
     * Rolls back a specified status, changing it to the specified request
     * state only after rollback is requested.
     *
     * @param status the status of the task to roll back
     * @param state the state to mark this task once the rollback is requested
     */
    private IPublishTaskResults rollbackPublish(IPublishRequestStatus status,
            PublishRequestState state, IUserInfo userInfo) {
        if (log.isEntryExitEnabled()) {
            log.entering(
                    PublishManagerImpl.class.getName(),
                    "rollbackPublish", new Object[]{status, state});
        }

        if (status != null) {
            // Only accepted or failed requests are rolled back, so a committed request keeps its
            // merged data. A request already marked failed can be rolled back again, which repeats
            // the delete and changes its state to the requested one.
            if (status.getStatus() == PublishRequestState.TARGET_ACCEPTED
                    || status.getStatus() ==
                        PublishRequestState.TARGET_FAILED) {
                try {
                    // delete an existing workspace
                    PublishCmUtility utility =
                        PublishCmUtility.getPublishInstance(
                                status.getRequestInfo(), userInfo);

                    // A failed delete is only logged. The state and finish time below are set
                    // either way.
                    utility.deletePublishWorkspace();
                } catch (RepositoryException ex) {
                    log.error(
                            PublishManagerImpl.class.getName(),
                            "rollbackPublish",
                            "failed to successfully delete the task workspace", ex);
                }

                // roll back the task
                ((PublishRequestStatusImpl)status).setStatus(state);
                ((PublishRequestStatusImpl)status).setFinishTime(
                        new Date(System.currentTimeMillis()));
            } else {
                log.debug("rollbackPublish", "The task was in an unexpected state");
            }
        } else {
            log.debug("rollbackPublish", "Task not found on this server");
        }

        if (log.isEntryExitEnabled()) {
            log.exiting(
                PublishManagerImpl.class.getName(), "rollbackPublish", null);
        }

        return null;
    }
}
