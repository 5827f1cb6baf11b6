package com.ibm.websphere.personalization.publish;

import com.ibm.websphere.personalization.i18n.AbstractBundle;

import java.util.Locale;

/**
 * Creates a new client message bundle using the specified locale.  This merges the client
 * and constants message maps.
 */
public class PublishMessages extends AbstractBundle {

	/** Names of the client resource bundle */
	public static final String BUNDLE_NAME = "com.ibm.websphere.personalization.PznAuthorStrings";

	/** names of the constants resource bundle */
	private static final String CONSTANTS_BUNDLE_NAME = "com.ibm.websphere.personalization.PznAuthorStringsConstants";

	//
	// Generic errors
	//
	
	/** unknown fault */
	public static final String UNKNOWN_ERROR = "publish.error.unknown";
	
	/**
	 * Source and target variants share these keys, so both resolve to the same text.
	 */
	public static final String SOURCE_WORKSPACE_NOT_FOUND = "publish.error.noWorkspace_S";
	public static final String SOURCE_REPOSITORY_NOT_FOUND = "publish.error.noRepository_S";
	
	public static final String TARGET_WORKSPACE_NOT_FOUND = "publish.error.noWorkspace_S";
	public static final String TARGET_REPOSITORY_NOT_FOUND = "publish.error.noRepository_S";
	
	public static final String INVALID_PUBLISH_TASK = "publish.error.invalidTask";
	public static final String COMMUNICATION_ERROR = "publish.error.communicationError";
	public static final String CANNOT_FIND_PUBLISH_TARGET = "publish.error.cannotFindPublishTarget";
	public static final String DUPLICATE_TASK = "publish.error.duplicateTask";
	public static final String MISCONFIGURATION = "publish.error.misconfiguration";
	public static final String UNABLE_TO_START = "publish.error.unableToStart";
	public static final String FAILED_TO_ACCEPT = "publish.error.taskAcceptFailure";

	//
	// Publish request errors
	//

	/** the arguments passed to the publish routine are invalid */
	public static final String INVALID_PUBLISH_ARGUMENTS = "publish.error.invalidArguments";
	
	//
	// Command invocation errors
	//
	
	/** the arguments specified on the command line are invalid */
	public static final String INVALID_COMMAND_ARGUMENTS = "publish.error.invalidCommandArguments";
	
	/** failed to export */
	public static final String UNABLE_TO_EXPORT = "publish.error.unableToExport";
	
	/** the task has been terminated */
	public static final String TASK_TERMINATED = "publish.error.taskTerminated";

	/** Cannot parse XML file to be imported */
	public static final String BAD_XML = "publish.error.unableToImport";
	
	/** failed to import */
	public static final String UNABLE_TO_IMPORT = "publish.error.unableToImport";
	
	/** the user cannot be authenticated */
	public static final String CANNOT_AUTHENTICATE = "publish.error.cannotAuthenticate";
	public static final String CANNOT_CONNECT = "publish.error.cannotConnect";

	//
	// Task specific errors
	//
	
	/** the publish task is not valid anymore */
	public static final String INVALID_TASK = "publish.error.task.invalidTask_S";

	/** the request to start the publish task was rejected */
	public static final String START_REQUEST_REJECTED = "publish.error.task.startRequestRejected_S";

	/** the task data could not be sent */
	public static final String UNABLE_TO_SEND_DATA = "publish.error.task.unableToSendData_S";

	/** the task could not be committed */
	public static final String UNABLE_TO_COMMIT = "publish.error.task.unableToCommit_S";

	//
	// Generic messages
	//

	/** publish instance locating publish target */
	public static final String LOCATING_TARGET = "publish.message.locatingTarget";
	
	/** publish instance has requested that a publish task be accepted */
	public static final String REQUEST_ACCEPTED = "publish.message.requestAccepted";
	
	/** publish instance is committing the changes to the target system's repository */
	public static final String COMMITTING_PUBLISH = "publish.message.commitPublish";
	
	/** publish instance successfully updated the target repository with the new information */
	public static final String PUBLISH_SUCCEEDED = "publish.message.succeeded";

	//
	// PznLoad command invocation problems
	//

	/** no input files where specified */
	public static final String PZNLOAD_NO_INPUT_FILES = "publish.pznload.error.noInputFiles";

	/** the specified input file cannot be found */
	public static final String PZNLOAD_INPUT_FILE_NOT_FOUND = "publish.pznload.error.inputFileNotFound";

	/** an argument is not valid */
	public static final String PZNLOAD_BAD_ARGUMENT = "publish.pznload.error.badArgument";

	/** the URL is not valid */
	public static final String PZNLOAD_INVALID_URL = "publish.pznload.error.invalidUrl";

	/** unexpected arguments after input file list */
	public static final String PZNLOAD_ARGUMENT_LIST_INCORRECT = "publish.pznload.error.argListNotAtEnd";

	/** an argument was specified that was not recognized */
	public static final String PZNLOAD_UNRECOGNIZED_ARGUMENT = "publish.pznload.error.unrecognizedArgument_S";

	/** an argument was specified more than once */
	public static final String PZNLOAD_DUPLICATE_ARGUMENT = "publish.pznload.error.duplicateArgument_S";

	/** no user was specified */
	public static final String PZNLOAD_NO_USER = "publish.pznload.error.noUser";
	
	/** no password was specified */
	public static final String PZNLOAD_NO_PASSWORD = "publish.pznload.error.noPassword";
	
	/** no target workspace was specified */
	public static final String PZNLOAD_NO_TARGET_WORKSPACE = "publish.pznload.error.noTargetWorkspace";
	
	/** no server URL was specified */
	public static final String PZNLOAD_NO_SERVER_URL = "publish.pznload.error.noServerUrl";
	
	//
	// PznLoad status messages
	//

	public static final String PZNLOAD_STATUS_STARTED = "publish.pznload.status.started_SS";
	public static final String PZNLOAD_STATUS_CANCELLED = "publish.pznload.status.cancelled_SS";
	public static final String PZNLOAD_STATUS_COMPLETED = "publish.pznload.status.completed_SS";
	public static final String PZNLOAD_STATUS_MESSAGE = "publish.pznload.status.message_SS";
	public static final String PZNLOAD_STATUS_FAILED = "publish.pznload.status.failed_SS";

	/**
	 * Creates a new client message bundle using the specified locale.  This merges the client
	 * and constants message maps.
	 * @param loc the locale from which the messages are obtained
	 */
	public PublishMessages(final Locale loc) {
		// The primary bundle is the client bundle; the constants bundle is attached as its nested
		// bundle.
		super(loc, BUNDLE_NAME);
		// The private constructor attaches no further bundle, so nesting stops at one level.
		// Calling the public constructor here would recurse without end.
		setNestedBundle(new PublishMessages(loc, CONSTANTS_BUNDLE_NAME));
	}

	/**
	 * Creates a new bundle for the specified locale using the bundle name passed in.
	 * @param loc the locale from which the messages are obtained
	 * @param bundleName the name of the bundle to be used
	 */
	private PublishMessages(final Locale loc, final String bundleName) {
		// Used only for the nested constants bundle; it attaches no nested bundle of its own.
		super(loc, bundleName);
	}

	/**
	 * @return the name of the bundle (a runtime resource)
	 */
	protected String getDefaultBundleName() {
		// Always the client bundle name, even for the nested constants instance.
		return BUNDLE_NAME;
	}

	/**
	 * @param key the key for which the resource is needed
	 * @return the key prepended with <code>!</code>
	 */
	protected String getStringForMissingKey(final String key) {
		// A missing key "publish.error.unknown" displays as "!publish.error.unknown". The char is
		// concatenated with the String, not added numerically.
		return '!' + key;
	}
}
