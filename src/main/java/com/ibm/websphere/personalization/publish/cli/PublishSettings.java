package com.ibm.websphere.personalization.publish.cli;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.publish.PublishMessages;
import com.ibm.websphere.personalization.publish.TaskIdGenerator;
import com.ibm.websphere.personalization.publish.request.PublishRequestInfoImpl;
import com.ibm.websphere.personalization.publish.task.DeleteMode;
import com.ibm.websphere.personalization.publish.task.IPublishTaskInfo;
import com.ibm.websphere.personalization.publish.task.IUserInfo;
import com.ibm.websphere.personalization.publish.task.PublishTaskInfoImpl;
import com.ibm.websphere.personalization.util.PathUtil;

import java.io.File;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

/**
 * Contains the needed settings in order to execute a publish
 * task. The settings are parsed from the command-line arguments.
 */
public abstract class PublishSettings {
	
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
		
	private static final Logger log = LogFactory.getLog(PublishSettings.class);
	
	/** The user name */
	private String _userName = null;
	
	/** The password. */
	private transient String _password = null;

	/** The target workspace to import into. May be null. */
	private String _targetWorkspace = null;
	
	/** The target path. Defaults to "/" */
	private String _targetPath = null;
	
	/** The target repository. May be null. */
	private String _targetRepository = null;
	
	/** The delete mode. Defaults to no delete */
	private DeleteMode _deleteMode = DeleteMode.NO_DELETE;
	
	/** The input files */
	private File[] _importFiles = null;
	
	/** The URL of the target publish servlet */
	private URL _targetUrl = null;
	
	/**
	 * This default stays only until setTargetUrl succeeds. A failing setTargetUrl throws before
	 * assigning, so the previous URL is kept.
	 */
	protected PublishSettings() {
		super();
		
		final String defaultUrl = "http://localhost/wps/pznpublish/pznpublishtarget";
		try {
			_targetUrl = new URL(defaultUrl);
		} catch (MalformedURLException ex) {
			// The literal above is well-formed, so this branch is not reached in practice. A null
			// URL would make printTask fail.
			_targetUrl = null; // Should never happen
		}
	}
	
	/** Prints the task details to the supplied stream so the user can verify that they are
	 * correct.
	 * @param output The output stream
	 */
	public void printTask(final PrintStream output) {
		
		// Requires a successful setImportFilenames first. Without assertions enabled, a null array
		// fails at the loop instead.
		assert _importFiles != null : "Import file null";
		assert _targetUrl != null : "Import file null";
		PublishMessages bundle = new PublishMessages(Locale.getDefault());
		output.println("");
		for (int i = 0; i < _importFiles.length; i++) {
			File file = _importFiles[i];
			final String key = "pznload.field.importFile_S";
			final String path = file.getAbsolutePath();
			final String message = bundle.getString(key, new Object[] {path});
			output.println("    " + message);
		}
		
		
		output.println("    " + bundle.getString("pznload.field.serverUrl_S",
				new Object[] {_targetUrl.toExternalForm()}));
		
		final String wsKey = "pznload.field.workspace_S";
		final String defaultWs = bundle.getString("pznload.defaultWorkspace");
		// A null workspace is shown using the bundle's default-workspace text.
		final String workspace = _targetWorkspace != null ? _targetWorkspace : defaultWs;
		output.println("    " + bundle.getString(wsKey, new Object[] {workspace}));
		
		final String tpKey = "pznload.field.targetPath_S";
		output.println("      " + bundle.getString(tpKey, new Object[] {_targetPath}));
		
		if (_deleteMode == DeleteMode.DELETE_ALL) {
			final String delKey = "pznload.field.deletingWorkspace";
			final String delMessage = bundle.getString(delKey, new Object[] {_targetPath});
			output.println("      " + delMessage);
		} else {
			final String noDel = bundle.getString("pznload.field.notDeleting");
			output.println("      " + noDel);
		}
		
		output.println("");
	}
	
	/** Gets a freshly-allocated, initialized, {@link PublishRequestInfoImpl}
	 * @param taskId The task id.
	 * @param putativeStartTime The putative publish start time
	 * @return The request info
	 */
	public PublishRequestInfoImpl getPublishRequestInfo(final String taskId, final Calendar putativeStartTime) {
		
		// The target path and credentials are not copied into the request. getPublishTaskInfo
		// carries them.
		PublishRequestInfoImpl result = new PublishRequestInfoImpl();
		
		// Settings from publish request.
		result.setDeleteMode(_deleteMode);
		result.setTargetWorkspace(_targetWorkspace);
		result.setTargetRepository(_targetRepository);
		result.setTaskId(taskId);
		result.setPublishStartTime(putativeStartTime);
		result.setOwnerId(_userName);
		
		return result;
	}
	
	/** Gets a freshly-allocated {@link IPublishTaskInfo}. Only minimal
	 * fields are set.
	 * @return The task info
	 */
	public IPublishTaskInfo getPublishTaskInfo() {
		
		// A new object is built on every call, so changes to one result never affect another.
		// generateTaskId builds one only for its target path.
		PublishTaskInfoImpl result = new PublishTaskInfoImpl();
		result.setPublishTargetPath(_targetPath);
		
		result.setSourcePaths(null);
		result.setSourceRepository(null);
		
		result.setOwnerId(_userName); 
		
		// The remote credentials are the command-line user and password.
		result.setRemoteUser(_userName); 
		result.setRemotePassword(_password);
		
		return result;
	}

	/** Gets the target publish target servlet
	 * @return The url
	 */
	public URL getTargetPublishServletUrl() {
		return _targetUrl;
	}
	
	/** Gets the files to import
	 * @return The files
	 */
	public File[] getImportFiles() {
		return _importFiles;
	}
	
	/** Generates a task Id. 
	 * @return The task id
	 */
	public String generateTaskId() {
		// The result is "pznload_" plus 32 hex digits, 40 characters in all. Each call yields a
		// new id, because the time and counter change between calls.
		return "pznload_" + TaskIdGenerator.generateTaskId(getPublishTaskInfo());
	}
	
	/** Sets the delete mode.
	 * @param mode The desired mode
	 */
	protected void setDeleteMode(final DeleteMode mode) {
		// Null maps to NO_DELETE, so this field is never null.
		if (mode == null) {
			_deleteMode = DeleteMode.NO_DELETE;
		} else {
			_deleteMode = mode;
		}
	}
	
	/** Sets the import filenames. This creates {@link File} objects 
	 * corresponding to the input file names, and fills the {@link #_importFiles}
	 * field in the process.
	 * @param rgsFilenames The raw filenames
	 * @throws UsageException Bad input
	 */
	protected void setImportFilenames(final String[] rgsFilenames) throws UsageException {
		
		String errorKey = null;
		String[] errorArgs = null;
		File[] files = null;
		
		if (rgsFilenames == null || rgsFilenames.length == 0) {
			errorKey = "publish.pznload.error.noInputFiles";
			throw new UsageException(errorKey);
		} else {
			files = new File[rgsFilenames.length];
			for (int i = 0; i < rgsFilenames.length; i++) {
				
				// Relative names resolve against the process working directory. Names are checked
				// in order, and the first missing name or non-file throws. A directory also
				// reports inputFileNotFound.
				files[i] = new File(rgsFilenames[i]);
				if (! files[i].exists()) {
					final String prefix = "publish.pznload.error.";
					errorKey = prefix + "inputFileNotFound";
					errorArgs = new String[] {rgsFilenames[i]};
					throw new UsageException(errorKey, errorArgs);
				} else if (! files[i].isFile()) {
					final String prefix = "publish.pznload.error.";
					errorKey = prefix + "inputFileNotFound";
					errorArgs = new String[] {rgsFilenames[i]};
					throw new UsageException(errorKey, errorArgs);
				}
			}
		}
		
		// Assigned only after every name passes, so a failed call leaves the previous files in
		// place.
		_importFiles = files;
	}

	/** Sets the target path, ensuring a leading slash. A null or blank
	 * value becomes "/".
	 * @param rawTarget The raw target in string form
	 */
	protected void setTargetPath(final String rawTarget) {	
		_targetPath = rawTarget;
		// Surrounding whitespace is kept on a non-blank path; only an all-blank path becomes "/".
		if (_targetPath == null || _targetPath.trim().length() == 0) {
			_targetPath = "/";
		} else {
			_targetPath = PathUtil.ensureLeadingSlash(_targetPath);
		}
	}

	/** Sets the target URL for publishing
	 * @param rawUrl The raw string
	 * @throws UsageException Bad input
	 */
	protected void setTargetUrl(final String rawUrl) throws UsageException {
		try {
			_targetUrl = new URL(rawUrl);
			
		} catch (MalformedURLException ex) {
			final String prefix = "publish.pznload.error.";
			final String errorKey = prefix + "invalidUrl";
			final String[] errorArgs = new String[] {rawUrl};
			throw new UsageException(errorKey, errorArgs);
		}
	}
	
	/** Sets the target workspace
	 * @param workspace The workspace.
	 */
	protected void setTargetWorkspace(String workspace) {
		_targetWorkspace = workspace;
	}

	/** Gets the target repository.
	 * @return The repository
	 */
	public String getTargetRepository() {
		return _targetRepository;
	}

	/** Sets the target repository.
	 * @param targetRepository The repository
	 */
	protected void setTargetRepository(String targetRepository) {
		this._targetRepository = targetRepository;
	}
	
	/*
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		
		StringBuffer buf = new StringBuffer();
		buf.append("[PublishSettings");
		
		buf.append(" targetWorkspace=");
		buf.append(_targetWorkspace);
		
		buf.append(" targetRepository=");
		buf.append(_targetRepository);
		
		buf.append(" targetPath=");
		buf.append(_targetPath);
		
		buf.append(" deleteMode=");
		buf.append(_deleteMode);
		
		buf.append(" importFiles=");
		buf.append(_importFiles);
		
		buf.append(" targetUrl=");
		buf.append(_targetUrl);
		
		buf.append(" userName=");
		buf.append(_userName);
		
		buf.append(" password=");
		// Only the presence of a password is shown, never its value.
		buf.append(_password != null ? "*********" : "null");

		buf.append("]");
		
		return buf.toString();
	}

	public String getPassword() {
		return _password;
	}

	public String getUserName() {
		return _userName;
	}

	protected void setPassword(String password) {
		_password = password;
	}

	protected void setUserName(String userName) {
		_userName = userName;
	}
	
	public IUserInfo getUserInfo() {
		final String userName = getUserName();
		// Captures the user name at call time, so a later setUserName does not change the returned
		// object. getLtpaToken always returns null.
		return new IUserInfo() {
			public String getUserName() {
				if (log.isDebugEnabled()) {
					log.debug("getUserInfo", "get user info name", userName);
				}
				return userName;
			}
			public String getLtpaToken() {
				return null; // No support.
			}
		};
	}

		
}
