package com.ibm.websphere.personalization.publish.cli;

import com.ibm.websphere.personalization.publish.task.DeleteMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Processes the command-line arguments and returns
 * a fully-populated {@link PublishSettings} object. 
 */
public class ArgumentParser {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77, (C) Copyright Example Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";	

	private static final String USER_NAME = "username";
	private static final String PASSWORD = "password";
	private static final String TARGET_WORKSPACE = "targetworkspace";
	private static final String SERVER_URL = "serverurl";
	private static final String TARGET_PATH = "targetpath";
	private static final String TARGET_REPOSITORY = "targetrepository";
	private static final String DELETE_ALL = "deleteall";
	private static final String HELP = "help";
	
	private static final String DEFAULT_PUBLISH_URL = "http://localhost:10040/wps/pznpublish/pznpublishtarget";		

	private static final String ARGUMENT_PREFIX = "--";
	
	/** The set of valid argument names, mapped to whether they take a value. */
	private static final Map VALID_ARGUMENTS;
	static {
		Map m = new HashMap();
		m.put(HELP, Boolean.FALSE);
		m.put(USER_NAME, Boolean.TRUE);
		m.put(PASSWORD, Boolean.TRUE);
		m.put(TARGET_WORKSPACE, Boolean.TRUE);
		m.put(SERVER_URL, Boolean.TRUE);
		m.put(TARGET_PATH, Boolean.TRUE);
		m.put(TARGET_REPOSITORY, Boolean.TRUE);
		m.put(DELETE_ALL, Boolean.FALSE);
		
		VALID_ARGUMENTS = m;
	}
	
	private String[] _arguments = null;
	
	/**
	 * A null array is treated as no arguments. resolveSettings then fails with noUser.
	 */
	public ArgumentParser(final String[] arguments) {
		_arguments = arguments;
		if (_arguments == null) {
			_arguments = new String[0];
		}
	}
	
	/** Parses the supplied set of arguments
	 * @param args The array of arguments to parse.
	 * @param keys The set of acceptable parameters.
	 * @return A map containing the string values of the arguments. Arguments that do not take
	 * values have a key with the empty string.
	 * @throws UsageException Input error
	 */
	protected Map decomposeArguments(final String[] args, final Map keys) throws UsageException {
		
		assert args != null : "The argument array was null";
		assert keys != null : "The valid argument map was null";
		
		Map result = null;
		// All switches, each with its value if it takes one, must come before the positional file
		// names. Once a positional name is seen, any later switch raises argListNotAtEnd.
		boolean fAllowPositionalArguments = true;
		
		result = new HashMap();
		String previousParameter = null;
		List unnamed = new ArrayList();
		String current = null;
		for (int i = 0; i < args.length; i++) {
			current = args[i];
			if (current == null) {
				final String msg = "An argument was null";
				throw new IllegalStateException(msg);
			} else if (current.startsWith(ARGUMENT_PREFIX)) { // Started with prefix
				if (!fAllowPositionalArguments) {
					// A switch followed positional arguments.
					final String key = "publish.pznload.error.argListNotAtEnd";
					throw new UsageException(key);
				}
				
				if (previousParameter != null) {
					// A value-taking switch followed directly by another switch gets "". For
					// example, "--password --username bob" stores an empty password.
					result.put(previousParameter, ""); // previous was a switch value.
					previousParameter = null;
				}
				
				String arg = current.substring(ARGUMENT_PREFIX.length());
				// Switch names match case-insensitively, so "--UserName" equals "--username". A
				// bare "--" leaves an empty name and is rejected below.
				arg = arg.toLowerCase();
				if (arg == null || arg.trim().length() == 0) {
					final String key = "publish.pznload.error.badArgument";
					throw new UsageException(key);
				}
				if (!keys.containsKey(arg)) {
					final String key = "publish.pznload.error.unrecognizedArgument_S";
					final String[] parms = new String[]{arg};
					throw new UsageException(key, parms);
				}

				// A repeated switch is rejected even when its first occurrence ended up with no
				// value.
				if (result.containsKey(arg)) {
					final String key = "publish.pznload.error.duplicateArgument_S";
					final String[] parms = new String[]{arg};
					throw new UsageException(key, parms);
				}
				
				// OK This is an arg.
				if (Boolean.FALSE == keys.get(arg)) {
					// Valueless argument. Put immediately.
					result.put(arg, ""); // No value
				} else {
					// Argument that takes a value.
					previousParameter = arg; 
				}
			} else { // Doesn't start with prefix
				
				// Some notes here.
				// *    If previousParameter != null then there was a previous unmatched switch.
				// *    If there is no pending switch, file the argument under the unnamed key;
				//      after that no further switches are accepted.
				// *    If we get an argument that doesn't start with the prefix, and the previous
				//      switch *does* have a value, set the switch value and proceed.

				if (previousParameter == null) {
					fAllowPositionalArguments = false; // We have no more switches.
					unnamed.add(current);
				} else {
					if (Boolean.FALSE == keys.get(previousParameter)) {
						fAllowPositionalArguments = false;
						// Previous switch takes no value.
						result.put(previousParameter, ""); // Store empty string.
					} else {
						if (!fAllowPositionalArguments) {
							// A switch value followed positional arguments.
							final String key = "publish.pznload.error.argListNotAtEnd";
							throw new UsageException(key);
						}
						
						// Else put the value.
						result.put(previousParameter, current); // we have value.
					}

					previousParameter = null;

				}
			}
		}
		
		// A value-taking switch at the very end of the list gets "".
		if (previousParameter != null) {
			result.put(previousParameter, ""); // Previous parameter.
		}

		// Finally, stuff the positional arguments into the map.
		result.put("", unnamed);
		return result;
	}

	/** Gets the settings resolved from the arguments passed into this class
	 * @return The publish settings
	 * @throws UsageException Input error
	 */
	public PublishSettings resolveSettings() throws UsageException {
		
		Map parsedArguments = decomposeArguments(_arguments, VALID_ARGUMENTS);
		// Help aborts before any required-field check. Parsing errors in the same argument list
		// still win, because decomposition runs first.
		if (parsedArguments.get(HELP) != null) {
			throw new UsageException();
		}
		
		PublishSettings result = new PznLoadSettings();
		
		String userName = (String) parsedArguments.get(USER_NAME);
		if (userName == null || userName.trim().length() == 0) {
			throw new UsageException("publish.pznload.error.noUser");
		} else {
			result.setUserName(userName);
		}
		
		String password = (String) parsedArguments.get(PASSWORD);
		// An empty password is accepted and only a missing switch fails, whereas the user name
		// must be non-blank.
		if (password == null) {
			throw new UsageException("publish.pznload.error.noPassword");
		} else {
			result.setPassword(password);
		}
		
		String targetWorkspace = (String) parsedArguments.get(TARGET_WORKSPACE);
		if (targetWorkspace != null && targetWorkspace.trim().length() != 0) {
			result.setTargetWorkspace(targetWorkspace);
		}
		
		String targetRepository = (String) parsedArguments.get(TARGET_REPOSITORY);
		if (targetRepository != null && targetRepository.trim().length() != 0) {
			result.setTargetRepository(targetRepository);
		}
		
		String targetPath = (String) parsedArguments.get(TARGET_PATH);
		if (targetPath == null || targetPath.trim().length() == 0) {
			targetPath = "/";
		}
		result.setTargetPath(targetPath);
		
		String url = (String) parsedArguments.get(SERVER_URL);
		if (url == null || url.trim().length() == 0) {
			url = DEFAULT_PUBLISH_URL;
		}
		result.setTargetUrl(url);
		
		// Deleteall takes no value; its presence alone selects DELETE_ALL.
		DeleteMode mode = parsedArguments.get(DELETE_ALL) != null ? DeleteMode.DELETE_ALL : DeleteMode.NO_DELETE;
		result.setDeleteMode(mode);
		
		List protoNames = (List) parsedArguments.get("");
		String[] names = protoNames != null ? (String[]) protoNames.toArray(new String[0]) : new String[0];
		// At least one positional name is required. setImportFilenames then checks that each one
		// is an existing plain file.
		if (names.length < 1) {
			throw new UsageException("publish.pznload.error.noInputFiles");
		}
		
		result.setImportFilenames(names);
		
		return result;
	}

	/**
	 * Concrete subclass, because PublishSettings is abstract and its constructor is protected.
	 */
	protected class PznLoadSettings extends PublishSettings {
		
		/** Creates a new instance.
		 */
		public PznLoadSettings() {
			super();
		}
		
	} // END: class.
	
}
