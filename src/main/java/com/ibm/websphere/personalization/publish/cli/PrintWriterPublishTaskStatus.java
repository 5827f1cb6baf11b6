/*
 * Tracks one publish task's state and prints a localized line to a PrintStream for each task
 * event. Each event callback records its message, and the start and end events also record the
 * state and a time; the callback then fills a bundle string with the event date and the message
 * rendered in the instance locale. The full constructor fixes the stream, locale, bundle, id, user
 * and task info. The no-argument constructor leaves the stream, bundle and locale null, so the
 * event callbacks need the full constructor, and setTaskInfo can then be called at most once.
 */
package com.ibm.websphere.personalization.publish.cli;

import com.ibm.websphere.personalization.publish.PublishMessage;
import com.ibm.websphere.personalization.publish.PublishMessages;
import com.ibm.websphere.personalization.publish.task.IModifiablePublishTaskStatus;
import com.ibm.websphere.personalization.publish.task.IPublishTaskInfo;
import com.ibm.websphere.personalization.publish.task.IUserInfo;
import com.ibm.websphere.personalization.publish.task.PublishTaskState;

import java.io.PrintStream;
import java.util.Date;
import java.util.Locale;

/**
 * A simple implementation of {@link IModifiablePublishTaskStatus} that
 * prints all status changes.
 */
public class PrintWriterPublishTaskStatus implements IModifiablePublishTaskStatus {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

	/**
	 * Guards setTaskInfo: the full constructor sets it, so only instances built with the
	 * no-argument constructor can accept task info, and only once.
	 */
	private boolean _fInfoSet = false;
	
	private String _taskId = null;
	/**
	 * Only taskStarted, taskCompleted, taskFailed and taskCancelled change this; taskMessage
	 * leaves it unchanged.
	 */
	private PublishTaskState _status = PublishTaskState.SOURCE_NOT_STARTED;
	private Date _startTime = null;
	private Date _finishTime = null;
	private IPublishTaskInfo _info = null;
	private IUserInfo _user = null;
		
	private PublishMessages _bundle = null;
	private PublishMessage _message = null;
	private PrintStream _output = null;
	private Locale _locale = null;
	
	/** Creates a status that prints to the given stream; the task info
	 * cannot be changed afterwards.
	 */
	public PrintWriterPublishTaskStatus(final String taskId, 
			final IPublishTaskInfo info,
			final IUserInfo user,
			final PrintStream output,
			final Locale locale) {
		
		// The stream is checked first because every event callback prints to it; the other
		// arguments may be null.
		if (output == null) {
			throw new IllegalArgumentException("Must specify a PrintStream");
		}
		
		_locale = locale;
		// A null locale falls back to the JVM default, which then picks both the bundle language
		// and the locale used to render each message on output.
		if (_locale == null) {
			_locale = Locale.getDefault();
		}

		_output = output;
		_bundle = new PublishMessages(_locale);
		_user = user;
		_taskId = taskId;
		_info = info;
		_fInfoSet = true;
	}
	
	public PrintWriterPublishTaskStatus() {
		// No op.
	}
	
	
	/*
	 * @see com.ibm.websphere.personalization.publish.task.IPublishTaskStatus#getTaskId()
	 */
	public String getTaskId() {
		return _taskId;
	}

	/*
	 * @see com.ibm.websphere.personalization.publish.task.IPublishTaskStatus#getStatus()
	 */
	public PublishTaskState getStatus() {
		return _status;
	}

	/*
	 * @see com.ibm.websphere.personalization.publish.task.IPublishTaskStatus#getStartTime()
	 */
	public Date getStartTime() {
		if (_startTime == null) {
			// Epoch when no start time is known
			return new Date(0);
		}

		return _startTime;
	}

	/*
	 * @see com.ibm.websphere.personalization.publish.task.IPublishTaskStatus#getTaskInfo()
	 */
	public IPublishTaskInfo getTaskInfo() {
		return _info;
	}

	/*
	 * @see com.ibm.websphere.personalization.publish.task.IModifiablePublishTaskStatus#setTaskInfo(com.ibm.websphere.personalization.publish.task.IPublishTaskInfo)
	 */
	public void setTaskInfo(final IPublishTaskInfo value) {
		if (_fInfoSet) {
			throw new IllegalStateException("Info already set");
		}

		_fInfoSet = true;
		_info = value;
	}

	/*
	 * @see com.ibm.websphere.personalization.publish.task.IPublishTaskStatus#getUserInfo()
	 */
	public IUserInfo getUserInfo() {
		return _user;
	}

	/*
	 * @see com.ibm.websphere.personalization.publish.task.IPublishTaskStatus#getFinishTime()
	 */
	public Date getFinishTime() {
		// Null until one of the three end events runs; unlike getStartTime, there is no epoch
		// fallback.
		return _finishTime;
	}
	
	/*
	 * @see com.ibm.websphere.personalization.publish.task.IPublishTaskStatus#getStatusMessage(java.util.Locale)
	 */
	public String getStatusMessage(final Locale locale) {
		// Renders in the caller's locale, while the callbacks pass the instance locale; with no
		// message recorded, the empty string is returned.
		if (_message != null) {
			return _message.getMessage(locale);
		} else {
			return "";
		}
	}	
	
	/**
	 * Every callback records its message through this hook; a null message makes getStatusMessage
	 * return the empty string.
	 */
	protected void setStatusMessage(final PublishMessage message) {
		_message = message;
	}

	/*
	 * @see com.ibm.websphere.personalization.publish.task.IPublishTaskEventListener#taskCancelled(java.util.Date, com.ibm.websphere.personalization.publish.PublishMessage)
	 */
	public void taskCancelled(Date eventTime, PublishMessage statusMessage) {
		_status = PublishTaskState.SOURCE_CANCELLED;
		_finishTime = eventTime;
		setStatusMessage(statusMessage);
		// The date's toString and the rendered message fill the two placeholders of the _SS key; a
		// null eventTime throws a NullPointerException here, after the state and finish time were
		// already updated.
		final String p1 = eventTime.toString();
		final String p2 = getStatusMessage(_locale);
		final Object[] parms = new Object[] {p1, p2};
		_output.println(_bundle.getString("publish.pznload.status.cancelled_SS", parms));
	}

	/*
	 * @see com.ibm.websphere.personalization.publish.task.IPublishTaskEventListener#taskCompleted(java.util.Date, com.ibm.websphere.personalization.publish.PublishMessage)
	 */
	public void taskCompleted(Date date, PublishMessage statusMessage) {
		_status = PublishTaskState.SOURCE_COMPLETED;
		_finishTime = date;
		setStatusMessage(statusMessage);
		final String p1 = date.toString();
		final String p2 = getStatusMessage(_locale);
		Object[] parms = new Object[] {p1, p2};
		_output.println(_bundle.getString("publish.pznload.status.completed_SS", parms));
	}

	/*
	 * @see com.ibm.websphere.personalization.publish.task.IPublishTaskEventListener#taskFailed(java.util.Date, com.ibm.websphere.personalization.publish.PublishMessage)
	 */
	public void taskFailed(Date date, PublishMessage statusMessage) {
		_status = PublishTaskState.SOURCE_FAILED;
		_finishTime = date;
		setStatusMessage(statusMessage);
		final String p1 = date.toString();
		final String p2 = getStatusMessage(_locale);
		Object[] parms = new Object[] {p1, p2};
		_output.println(_bundle.getString("publish.pznload.status.failed_SS", parms));
	}

	/*
	 * @see com.ibm.websphere.personalization.publish.task.IPublishTaskEventListener#taskStarted(java.util.Date, com.ibm.websphere.personalization.publish.PublishMessage)
	 */
	public void taskStarted(Date startTime, PublishMessage statusMessage) {
		// Only taskStarted sets the start time; a later end event keeps it and sets the finish
		// time.
		_status = PublishTaskState.SOURCE_RUNNING;
		_startTime = startTime;
		setStatusMessage(statusMessage);
		final String p1 = startTime.toString();
		final String p2 = getStatusMessage(_locale);
		Object[] parms = new Object[] {p1, p2};
		_output.println(_bundle.getString("publish.pznload.status.started_SS", parms));
	}

	/*
	 * @see com.ibm.websphere.personalization.publish.task.IPublishTaskEventListener#taskMessage(java.util.Date, com.ibm.websphere.personalization.publish.PublishMessage)
	 */
	public void taskMessage(Date eventDate, PublishMessage statusMessage) {
		// Only replaces the current message and prints it; the state and times stay as they were,
		// so getStatusMessage reports the message of the latest event of any kind.
		setStatusMessage(statusMessage);
		final String p1 = eventDate.toString();
		final String p2 = getStatusMessage(_locale);
		final Object[] parms = new Object[] {p1, p2};
		_output.println(_bundle.getString("publish.pznload.status.message_SS", parms));
	}

}
