/*
 * Carries the details of one publish request and converts them to and from HTTP request
 * parameters: target workspace and repository, delete mode, task id, owner id and the publishing
 * server's start time. The request constructor reads each value through an overridable find
 * method, then enforces that smart deletion comes with a start time. The two writeToRequest
 * methods emit the same parameter names the find methods read, so a request written by one side
 * can be parsed by the other. The no-argument constructor and the setters skip all of this
 * validation.
 */
package com.ibm.websphere.personalization.publish.request;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.publish.task.DeleteMode;
import com.ibm.websphere.personalization.servlet.command.InvalidArgumentException;
import com.ibm.websphere.personalization.servlet.util.HttpUrlConnectionWriter;
import com.ibm.websphere.personalization.servlet.util.UrlUtil;
import com.ibm.websphere.personalization.util.PathUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.ServletRequest;

public class PublishRequestInfoImpl implements IPublishRequestInfo {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor - All Rights reserved.";

    private static final Logger log = LogFactory.getLog(PublishRequestInfoImpl.class);

    
    private String              _targetWorkspace  = null;
    private String              _targetRepository = null;
    private DeleteMode          _deleteMode       = DeleteMode.NO_DELETE;
    private String              _taskId           = null;
    private Calendar            _publishStartTime = null;
    private String              _ownerId          = null;

    /**
     * Leaves task id, owner id, targets and start time null and the delete mode at NO_DELETE;
     * nothing here checks the smart-deletion rule.
     */
    public PublishRequestInfoImpl() {
    }
    
    /**
     * Fields are filled in order, so a blank task id throws before the start time or owner id are
     * read. The smart-deletion check runs last because it needs both the delete mode and the
     * parsed start time. An unparsable sttm leaves the time null and so also fails this check when
     * smtDel asks for smart deletion.
     */
    public PublishRequestInfoImpl(ServletRequest request) 
            throws InvalidArgumentException {
        _targetWorkspace  = findTargetWorkspace(request);
        _targetRepository = findTargetRepository(request);
        _deleteMode       = findDeleteMode(request);
        _taskId           = findTaskId(request);
        _publishStartTime = findStartTime(request);
        _ownerId          = findOwnerId(request);
        
        if (   (_publishStartTime == null)
            && (_deleteMode == DeleteMode.SMART_DELETE))  {
            throw new InvalidArgumentException(
                   "Cannot perform smart deletion without the start time of the publish server");
        }
    }

    protected String findTargetWorkspace(ServletRequest request) 
            throws InvalidArgumentException {
        String targetWorkspace = request.getParameter("tWrk");
        
        // Blank or whitespace-only values become null before the charset conversion, so an empty
        // tWrk and a missing one are treated alike.
        if (targetWorkspace != null && targetWorkspace.trim().length() == 0) {
            targetWorkspace = null;
        }
        
        return PathUtil.convertEncoding(targetWorkspace,
                request.getCharacterEncoding(),
                "UTF-8");
    }

    protected String findTargetRepository(ServletRequest request) 
            throws InvalidArgumentException {
        String targetRepository = request.getParameter("tRep");
        
        if (targetRepository != null && targetRepository.trim().length() == 0) {
            targetRepository = null;
        }
        
        return PathUtil.convertEncoding(targetRepository,
                request.getCharacterEncoding(),
                "UTF-8");
    }
    
    protected DeleteMode findDeleteMode (ServletRequest request) {
        DeleteMode deleteCode = 
            DeleteMode.valueOf(request.getParameter("smtDel"));
            
        // When valueOf yields null, the mode falls back to NO_DELETE.
        return (deleteCode != null) ? deleteCode : DeleteMode.NO_DELETE;
    }
    
    protected String findTaskId(ServletRequest request)
            throws InvalidArgumentException {
        String taskId = request.getParameter("taskId");
        
        if (taskId != null && taskId.trim().length() != 0) {
            return taskId;
        } else {
            throw new InvalidArgumentException("The task id is required to start a publish");
        }
    }

    protected Calendar findStartTime(ServletRequest request) 
            throws InvalidArgumentException {
        Calendar result  = null;
        String   timeStr = request.getParameter("sttm");
        
        // sttm is read as decimal milliseconds since the epoch, so "1500" sets the calendar to 1.5
        // seconds past the epoch. "abc" fails to parse and leaves the result null. Long.valueOf
        // gets the untrimmed string, so surrounding spaces also make it fail.
        if (timeStr != null && timeStr.trim().length() > 0) {
            result = Calendar.getInstance();
            
            try {
                result.setTime(new Date(Long.valueOf(timeStr).longValue()));
            } catch(NumberFormatException exc) {
                if (log.isDebugEnabled()) {
                    log.debug("findStartTime", "start time", timeStr);
                }
                log.debug("findStartTime", "unable to load start time", exc);
                // an unparsable start time is ignored rather than rejected
                result = null;
            }
        }
        
        return result;
    }
    
    protected String findOwnerId(ServletRequest request) 
            throws InvalidArgumentException {
        String ownerId = request.getParameter("oid");
        
        if (ownerId != null && ownerId.trim().length() != 0) {
            return ownerId;
        } else {
            throw new InvalidArgumentException("No owner id provided");
        }
    }
    
    public String getOwnerId() {
        return _ownerId;
    }

    public void setOwnerId(String string) {
        _ownerId = string;
    }

    public String getTaskId() {
        return _taskId;
    }

    public void setTaskId(String newTaskId) {
        _taskId = newTaskId;
    }

    public String getTargetWorkspace() {
        return _targetWorkspace;
    }
    
    public String getTargetRepository() {
        return _targetRepository;
    }
    
    public DeleteMode getDeleteMode () {
        // Guards against a null set through setDeleteMode, so callers and both writers always get
        // a mode.
        return (_deleteMode != null) ? _deleteMode : DeleteMode.NO_DELETE;
    }
    
    public void setDeleteMode (DeleteMode newMode) {
        _deleteMode = newMode;
    }
    
    public void setTargetWorkspace(String targetWsId) {
        _targetWorkspace = targetWsId;
    }

    public void setTargetRepository(String targetRepId) {
        _targetRepository = targetRepId;
    }
    
    /**
     * Writes through the getters for every value except the start time. That one uses the raw
     * field, so an unset time is not sent as the epoch value getPublishStartTime would supply.
     */
    public void writeToRequest(HttpUrlConnectionWriter writer) throws IOException {
        writer.writeParameter("smtDel", String.valueOf(getDeleteMode()));
        writer.writeParameter("tWrk", getTargetWorkspace());
        writer.writeParameter("tRep", getTargetRepository());
        writer.writeParameter("taskId", getTaskId());
        // A missing start time is left out, so the receiver refuses smart deletion without it.
        writer.writeParameter("sttm", (_publishStartTime == null) ? null
                              : String.valueOf(_publishStartTime.getTimeInMillis()));
        writer.writeParameter("oid", getOwnerId());
    }

    /**
     * Appends the same six parameters as the writer variant, in the same order, to a URL string
     * buffer.
     */
    public void writeToRequest(StringBuffer buffer) throws IOException {
        UrlUtil.addParameter("smtDel", 
                          String.valueOf(getDeleteMode()), buffer);
        UrlUtil.addParameter("tWrk", 
                          getTargetWorkspace(), buffer);
        UrlUtil.addParameter("tRep", 
                          getTargetRepository(), buffer);
        UrlUtil.addParameter("taskId", 
                          getTaskId(), buffer);
        UrlUtil.addParameter("sttm", (_publishStartTime == null) ? null
                          : String.valueOf(_publishStartTime.getTimeInMillis()), buffer);
        UrlUtil.addParameter("oid", 
                          getOwnerId(), buffer);
    }

    /**
     * An unset start time reads as a fresh Calendar at the epoch on each call, never null. A set
     * one is returned as the stored object, so changes the caller makes to it change this request.
     */
    public Calendar getPublishStartTime() {
        if (_publishStartTime == null) {
            Calendar result = Calendar.getInstance();
            
            result.setTime(new Date(0));
            return result;
        }
        
        return _publishStartTime;
    }
    
    public void setPublishStartTime(Calendar newPublishStartTime) {
        _publishStartTime = newPublishStartTime;
    }
    
    /**
     * Prints the raw fields, so an unset start time or delete mode shows as null here even though
     * the getters substitute defaults.
     */
    public String toString() {
        StringBuffer b = new StringBuffer();
        
        b.append("[PublishRequestInfoImpl");
        b.append(" taskId="); b.append(_taskId);
        b.append(" ownerId="); b.append(_ownerId);
        b.append(" targetWorkspace="); b.append(_targetWorkspace);
        b.append(" targetRepository="); b.append(_targetRepository);
        b.append(" startTime="); b.append(_publishStartTime);
        b.append(" deleteMode="); b.append(_deleteMode);
        b.append("]");
        
        return b.toString();
    }
}
