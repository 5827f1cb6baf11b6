package com.ibm.websphere.personalization.publish;

import com.ibm.icm.jcr.Repository;
import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.publish.request.IPublishRequestInfo;
import com.ibm.websphere.personalization.publish.task.IPublishTaskInfo;
import com.ibm.websphere.personalization.publish.task.IUserInfo;
import com.ibm.websphere.personalization.utils.CmUtility;
import com.ibm.websphere.personalization.utils.RepositoryNotFoundException;
import com.ibm.websphere.personalization.utils.WorkspaceNotFoundException;

import java.util.Properties;

import javax.jcr.Credentials;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;
import javax.jcr.SimpleCredentials;
import javax.jcr.Ticket;
import javax.jcr.Workspace;
import javax.jcr.access.AccessDeniedException;

/**
 * A utility class that creates CM repository and workspace handles.  Two types
 * of workspace access may be used.
 * <ul>
 * <li>in-place : publish work is performed directly on the target workspace
 * (or the default workspace if the target workspace is not specified)
 * <li>dynamic : each publish task creates a dynamic workspace which is merged
 * into its parent workspace when the publish task is completed
 * </ul>
 * The default access mode is dependent upon the database type.  DB2ZOS, DB2OS400,
 * SQLServer, and Cloudscape default to in-place access.  Other database types
 * will default to dynamic workspace access.
 * <p>
 * <b>in-place workspace access</b>
 * <p>
 * If the access type is in-place, the passed user is used to log into either
 * the specified target workspace or, if that was not specified, the default
 * workspace.  No attempt to create a dynamic workspace is made.
 * <p>
 * <b>dynamic workspace access</b>
 * <p>
 * If the access type is dynamic, a publish workspace is created as a child of
 * the specified CM workspace.  The workspace is named publish_&lt;Task ID&gt;.
 */
public class PublishCmUtility extends CmUtility {

	private static final Logger log = LogFactory.getLog(PublishCmUtility.class);

	/**
	 * Allows the optional <code>publish.dynamicWorkspace</code> configuration property
	 * to override the dynamic workspace determination.  If the specified value
	 * is <code>null</code>, then the value will be determined by the database
	 * type.
	 */
	public static final Boolean DYNAMIC_WS_OVERRIDE = 
			(PersConfig.getString("publish.dynamicWorkspace")==null)?(null):Boolean.valueOf(PersConfig.getString("publish.dynamicWorkspace"));

	/**
	 * Determines if the dynamic workspaces produced by the publisher should be
	 * deleted when they complete.  If the
	 * <code>publish.dynamicWorkspace.delete</code> configuration property is not
	 * specified, this is <code>true</code>.
	 */
	public static final boolean CLEANUP_DYNAMIC_WORKSPACE = 
			(PersConfig.getString("publish.dynamicWorkspace.delete")==null)||Boolean.valueOf(PersConfig.getString("publish.dynamicWorkspace.delete"));

	/** node type of library containers, which are not deleted */
	private static final String CONTENT_LIBRARY_CONTAINER_TYPE = "icm:libraryContainer";

	/** path of the DM node, which is not deleted */
	private static final String DM_ROOT_PATH = "/DM";

	/**
	 * An exception class for indicating that the requested workspace 
	 * could not be created (in dynamic workspace mode) in the specified
	 * CM repository and workspace.
	 */
	public static class UnableToCreateWorkspaceException extends RepositoryException {
		/**
		 * Creates a new dynamic workspace creation exception with a specified
		 * message.
		 * @param message the exception details.
		 */
		public UnableToCreateWorkspaceException(final String message) {
			super(message);
		}

		/**
		 * Creates a new dynamic workspace creation exception with a specified
		 * message and the causing exception.
		 * @param message the exception details
		 * @param cause the cause of this exception.
		 */
		public UnableToCreateWorkspaceException(final String message, final Exception cause) {
			super(message,cause);
		}

		/**
		 * Creates a new dynamic workspace creation exception with the causing 
		 * exception.
		 * @param cause the cause of this exception.
		 */
		public UnableToCreateWorkspaceException(final Exception cause) {
			super(cause);
		}
	}

	/**
	 * The type of database that PZN is using.  If the type is
	 * <code>Unknown</code>, the repository may or may not be ICM based.
	 */
	public static class DatabaseType {
		/** the descriptive name of the database */
		private String _type = null;
		
		/**
		 * Creates a new database type specifier
		 * @param typeName the name
		 */
		private DatabaseType(final String typeName) {
			_type = typeName;
		}
		
		/**
		 * @return the descriptive name of the database type
		 */
		public String toString() {
			return _type;
		}
		
		/** specifies that the database type is DB2ZOS (aka DB2/390) */
		public static final DatabaseType DB2ZOS = new DatabaseType("DB2/390");

		/** specifies that the database type is DB2OS400 (aka DB2/iSeries) */
		public static final DatabaseType DB2OS400 = new DatabaseType("DB2/OS400");

		/** specifies that the database type is Cloudscape */
		public static final DatabaseType Cloudscape = new DatabaseType("Cloudscape");

		/** specifies that the database type is SQLServer */
		public static final DatabaseType SQLServer = new DatabaseType("SQLServer");

		/** specifies that the database type cannot be determined or is not an ICM repository */
		public static final DatabaseType Unknown= new DatabaseType("Unknown");
		
		
	}

	/**
	 * Creates a new CM utility instance to be used by the publish system for
	 * the target of a publish request.
	 * @param info information that relates to the task that will be performed
	 * @param userInfo who is performing the task
	 * @return the utility to use when working with CM for a specific publish task
	 * @throws NullPointerException if the username cannot be determined
	 */
	public static PublishCmUtility getPublishInstance(
			final IPublishRequestInfo info,
			final IUserInfo userInfo) {
		// Request values win; a null repository or workspace falls back to the configured rules
		// repository and workspace. The user name is tried from the user info, then the task
		// owner, then the configured rules engine user.
		String targetRepository = info.getTargetRepository();
		String targetWorkspace = info.getTargetWorkspace();
		String userName = userInfo.getUserName();
		
		if (targetRepository == null) targetRepository = PersConfig.getString("rulesRepository.jndiName");
		if (targetWorkspace == null) targetWorkspace = PersConfig.getString("rulesRepository.rulesWorkspace");
		if (userName == null) userName = info.getOwnerId();
		if (userName == null) userName = PersConfig.getString("rulesEngine.userName");

		// Thrown only after all three user name sources have come back null.
		if (userName == null) throw new NullPointerException("No username supplied");
		
		// The password is always an empty char array, so only the user name varies between
		// instances.
		return new PublishCmUtility(
				targetRepository, 
				targetWorkspace, 
				info.getTaskId(),
				new SimpleCredentials(userName, new char[0]));
	}

	/**
	 * Creates a new CM utility instance to be used by the publish system for
	 * the source of a publish task.
	 * @param info information that relates to the task that will be performed
	 * @param userInfo who is performing the task
	 * @return the utility to use when working with CM for a specific publish task
	 * @throws NullPointerException if the username cannot be determined
	 */
	public static PublishCmUtility getPublishInstance(
			final IPublishTaskInfo info,
			final IUserInfo userInfo) {
		// Unlike the target variant, a missing user name has no configured fallback here, so a
		// null owner ID ends in NullPointerException.
		String sourceRepository = info.getSourceRepository();
		String sourceWorkspace = info.getSourceWorkspace();
		String userName = userInfo.getUserName();
		
		if (sourceRepository == null) sourceRepository = PersConfig.getString("rulesRepository.jndiName");
		if (sourceWorkspace == null) sourceWorkspace = PersConfig.getString("rulesRepository.rulesWorkspace");
		if (userName == null) userName = info.getOwnerId();

		if (userName == null) throw new NullPointerException("No username supplied");
		
		// The task ID is null, so this instance reads the base or default workspace. In dynamic
		// mode, create, merge and delete throw NullPointerException.
		return new PublishCmUtility(
				sourceRepository,
				sourceWorkspace,
				null,
				new SimpleCredentials(userName, new char[0]));
	}

	/**
	 * Removes all children of the node except the DM node and library containers.
	 * @param node the parent node
	 * @throws RepositoryException if a child cannot be removed
	 */
	public static void deleteAllChildren(Node node) throws RepositoryException {
		if (log.isEntryExitEnabled())
			log.entering(PublishCmUtility.class.getName(),"deleteAllChildren", new Object[] { node });	
		
    	// Children are removed while this iterator is still open over the same parent.
    	NodeIterator it = node.getNodes();
    	while (it.hasNext()) {
    		com.ibm.icm.jcr.Node child = (com.ibm.icm.jcr.Node) it.nextNode();
    		if (log.isDebugEnabled())
    			log.debug("deleteAllChildren", "child", child);    		
			// Exact path match, so only a child at "/DM" is kept. A child named DM under any other
			// parent is removed.
			if (!DM_ROOT_PATH.equals(child.getPath())) {
				// Library containers are kept wherever they appear.
				if (!child.isNodeType(CONTENT_LIBRARY_CONTAINER_TYPE)) {
					// ICM nodes are removed through the ICM overload; other nodes use the plain
					// JCR remove.
					if (node instanceof com.ibm.icm.jcr.Node) {
						((com.ibm.icm.jcr.Node)node).remove(child.getName(),true,false);
					} else {
						node.remove(child.getName());
					}
				}
			}
    	}
		if (log.isEntryExitEnabled())
			log.exiting(PublishCmUtility.class.getName(),"deleteAllChildren");
	}
	
	
	/** the repository workspace in which the system operations will be performed */
	private String _baseWorkspaceName = null;
	
	/** the task for which the workspace is being obtained */
	private String _taskId = null;
	
	/** the name of the repository being used */
	private String _repositoryName = null;
	
	/** the credentials to use */
	private Credentials _credentials = null;

	/** the workspace instance on which the system operates at this time */
	private Workspace _workspace = null;
	
	/** the cached database type */
	private DatabaseType _dbType = null;
	
	/**
	 * Creates a new utility.
	 * @param repositoryName name of the repository that will be used
	 * @param baseWorkspaceName name of the workspace that will be used (null may be used
	 *        to indicate the default workspace of the repository).
	 * @param taskId name of the identifier of the publish task for which the workspace
	 *        is being obtained
	 * @param credentials the user login credentials
	 * @throws NullPointerException if the credentials are not specified
	 */
	protected PublishCmUtility(
			final String repositoryName,
			final String baseWorkspaceName,
			final String taskId,
			final Credentials credentials
	) {
		super();

		_taskId = taskId;
		_repositoryName = repositoryName;
		_baseWorkspaceName = baseWorkspaceName;
		// This is checked after the names are stored, but nothing else runs in between, so a
		// failed construction leaves no usable instance.
		if (credentials == null) throw new NullPointerException("No credentials provided");
		_credentials = credentials;
		
		// Blank names count as absent. For example, "  " becomes null, so the repository's default
		// workspace or repository is used.
		if ((_baseWorkspaceName != null) && (_baseWorkspaceName.trim().length()==0)) _baseWorkspaceName = null;
		if ((_repositoryName != null) && (_repositoryName.trim().length()==0)) _repositoryName = null;
	}
	
	/**
	 * @return the name of the workspace in which the processing is performed
	 * @throws NullPointerException if the task ID was not specified
	 */
	private String getTaskWorkspaceName() {
		if (_taskId == null) {
			throw new NullPointerException("The task ID passed to the publish instance was null");
		} else {
			// For example, task ID "42" gives workspace "publish_42".
			return "publish_" + _taskId;
		}
	}
	
	/**
     * Creates a task specific dynamic workspace to be used to isolate processing and validation.
     * Nothing is done if dynamic workspaces are not used.
	 *
	 * @throws WorkspaceNotFoundException cannot locate workspace
	 * @throws RepositoryNotFoundException cannot find repository
	 * @throws AccessDeniedException the passed credentials are not authorized to
	 *         access the workspaces
	 * @throws RepositoryException failed to create the workspace
	 */
	public void createPublishWorkspace()
	throws WorkspaceNotFoundException,
			RepositoryNotFoundException,
			AccessDeniedException,
			RepositoryException {
		if (log.isEntryExitEnabled())
			log.entering(PublishCmUtility.class.getName(),"createPublishWorkspace");

		// In in-place mode nothing is created, and the work runs directly in the base workspace.
		if (usingDynamicWorkspaces()) {

			synchronized(this) {
	
				// The task ID is checked before logging in, so no login happens for an instance
				// without a task.
				if (_taskId == null) throw new NullPointerException("The task ID passed to the publish instance was null");
	
				com.ibm.icm.jcr.Repository repository = 
					(com.ibm.icm.jcr.Repository) getRepository(null);
				Ticket ticket = 
					repository.login(getCredentials());
	
				// With no base name configured, the dynamic workspace is a child of the
				// repository's default workspace.
				String srcWorkspaceName = (_baseWorkspaceName==null)?
						(repository.getDefaultWorkspaceName()):
						(_baseWorkspaceName);

				if (log.isDebugEnabled())
					log.debug("createPublishWorkspace", 
							"attempting to create workspace", 
							new String[] { getTaskWorkspaceName(), srcWorkspaceName });
	
				try {
					// This must run before getPublishWorkspace in dynamic mode, because that
					// method opens "publish_<task ID>" and does not create it.
					repository.createWorkspace(
						getTaskWorkspaceName(),
						srcWorkspaceName,
						ticket,
						Workspace.WorkspaceType.DYNAMIC);
				} catch (com.ibm.icm.jcr.WorkspaceNotFoundException v) {
					log.throwing("PublishCmUtility","createPublishWorkspace",v);
					throw new WorkspaceNotFoundException(_baseWorkspaceName, v);
				} catch (AccessDeniedException v) {
					log.throwing("PublishCmUtility","createPublishWorkspace",v);
					throw v;
				} catch (RepositoryException v) {
					log.throwing("PublishCmUtility","createPublishWorkspace",v);
					throw new UnableToCreateWorkspaceException(v);
				}
			}
		} else {
			if (log.isDebugEnabled())
				log.debug("createPublishWorkspace", "not using dynamic workspaces");
		}
		
		if (log.isEntryExitEnabled())
			log.exiting(PublishCmUtility.class.getName(),"createPublishWorkspace");
	}

	/**
	 * Merges the contents of the publishing workspace into its base workspace.
	 * @throws RepositoryException catch all for any merge failure
	 */
	public void mergePublishWorkspace()
	throws RepositoryException {
		if (log.isEntryExitEnabled())
			log.entering(PublishCmUtility.class.getName(),"mergePublishWorkspace");

		if (usingDynamicWorkspaces()) {
			synchronized(this) {
	
				if (_taskId == null) throw new NullPointerException("The task ID passed to the publish instance was null");
	
				// This goes through the cached handle, so the task workspace must already exist
				// and must not have been deleted by this instance.
				com.ibm.icm.jcr.Workspace taskWorkspace = (com.ibm.icm.jcr.Workspace) getPublishWorkspace();
	
				javax.jcr.Repository repository = taskWorkspace.getRepository();
				Ticket ticket = repository.login(getCredentials());
	
				// The merge target is the task workspace's own base workspace, read from the
				// repository rather than from _baseWorkspaceName.
				com.ibm.icm.jcr.Workspace contentTargetWorkspace = 
					(com.ibm.icm.jcr.Workspace) ticket.getWorkspace(taskWorkspace.getBaseWorkspaceName());
				// The task workspace's contents are applied to its base workspace, so run this
				// before deletePublishWorkspace.
				contentTargetWorkspace.update(taskWorkspace.getName());
			}
		} else {
			if (log.isDebugEnabled())
				log.debug("mergePublishWorkspace", "not using dynamic workspaces");
		}
		
		if (log.isEntryExitEnabled())
			log.exiting(PublishCmUtility.class.getName(),"mergePublishWorkspace");
	}

	/**
	 * Deletes the workspace being handled by this instance, if any.
	 * @throws RepositoryException catch all for deleting the workspace
	 */
	public void deletePublishWorkspace()
	throws RepositoryException {
		if (log.isEntryExitEnabled())
			log.entering(PublishCmUtility.class.getName(),"deletePublishWorkspace");

		//
		// only do this if using dynamic workspaces
		//
		if (usingDynamicWorkspaces()) {
			synchronized(this) {

				if (_taskId == null) throw new NullPointerException("The task ID passed to the publish instance was null");

				//
				// Clear the cached workspace so that later calls obtain a
				// fresh instance.
				//
				_workspace = null;

				javax.jcr.Repository repository = getRepository(null);
				javax.jcr.Ticket ticket = repository.login(getCredentials());
				try {
					// The cached handle was dropped above, so it stays cleared even if this delete
					// throws.
					repository.deleteWorkspace(getTaskWorkspaceName(), ticket);
				} catch (com.ibm.icm.jcr.WorkspaceNotFoundException n) {
					throw new WorkspaceNotFoundException(getTaskWorkspaceName(), n);
				}
			}
		} else {
			if (log.isDebugEnabled())
				log.debug("deletePublishWorkspace", "not using dynamic workspaces");
		}
		
		if (log.isEntryExitEnabled())
			log.exiting(PublishCmUtility.class.getName(),"deletePublishWorkspace");
	}
	
	/**
	 * Obtains (and caches) the workspace to be used for validation and processing.
	 * 
	 * @return the publish workspace
	 * @throws WorkspaceNotFoundException cannot locate workspace
	 * @throws RepositoryNotFoundException cannot find repository
	 * @throws RepositoryException catch all for any CM failures
	 */
	public Workspace getPublishWorkspace()
	throws WorkspaceNotFoundException,
		RepositoryNotFoundException,
		RepositoryException {

		synchronized(this) {
			// One handle is kept per instance; only deletePublishWorkspace clears it.
			// Synchronizing stops two threads from each logging in and caching a handle.
			if (_workspace == null) {
			
				javax.jcr.Repository repository = getRepository(null);
				javax.jcr.Ticket ticket = repository.login(getCredentials());

				//
				// create the workspace as requested
				//
				String workspaceNeeded = null;
				try {

					// The default workspace is used only when no base name is known and no task
					// workspace applies, meaning there is no task ID or the mode is in-place.
					if ((_baseWorkspaceName == null) && ((_taskId == null) || (!usingDynamicWorkspaces()))) {
						//
						// use the default workspace and remember its name
						//
						_workspace = ticket.getWorkspace();
						// The default's name is recorded so getWorkspaceName reports it, and later
						// lookups after a cache reset go to the same workspace by name.
						_baseWorkspaceName = _workspace.getName();
						if (log.isDebugEnabled())
							log.debug("getPublishWorkspace", "CM login (default)");

					} else {

						//
						// use the task workspace when dynamic, otherwise the base workspace
						//
						workspaceNeeded = ((_taskId == null) || (!usingDynamicWorkspaces())) ? (_baseWorkspaceName) : (getTaskWorkspaceName());
						_workspace = ticket.getWorkspace(workspaceNeeded);
						if (log.isDebugEnabled())
							log.debug("getPublishWorkspace", "CM login (named)", workspaceNeeded);
					}

				} catch (com.ibm.icm.jcr.WorkspaceNotFoundException e) {
					throw new WorkspaceNotFoundException(workspaceNeeded, e);
				}
			}
		}

		return _workspace;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.utils.CmUtility#getRepositoryName(com.ibm.websphere.personalization.RequestContext)
	 */
	protected String getRepositoryName(final RequestContext context) {
		return _repositoryName;
	}

	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.utils.CmUtility#getWorkspaceName(com.ibm.websphere.personalization.RequestContext)
	 */
	protected String getWorkspaceName(final RequestContext context) {
		return _baseWorkspaceName;
	}
	
	/**
	 * @return the credentials passed to this instance
	 */
	protected Credentials getCredentials() {
		if (log.isDebugEnabled())
			log.debug("getCredentials", "credentials", _credentials);
		return _credentials;
	}
	
	/**
	 * Determines if this implementation is to use a dynamic workspace
	 * or an in-place workspace.  Unless configured otherwise, in-place workspaces
	 * are used when the DB type is SQLServer, Cloudscape, DB2OS400 or DB2ZOS.
	 * @return <code>true</code> if dynamic workspaces are to be used
	 */
	public boolean usingDynamicWorkspaces() {
		// The result is recomputed on each call, but both inputs are fixed after first use: the
		// override is read once at class initialization and the database type is cached.
		if (log.isEntryExitEnabled())
			log.entering(PublishCmUtility.class.getName(),"usingDynamicWorkspaces");
		
		boolean	useDynamicWorkspaces = false;
		// This is called even when the override applies, so the repository is contacted and the
		// type is cached either way.
		DatabaseType dbType = getDatabaseType();
		if (DYNAMIC_WS_OVERRIDE != null) {
			if (log.isDebugEnabled())
				log.debug("usingDynamicWorkspaces", "using configured value");
			// Any configured value wins; "true" in any case enables dynamic mode and any other
			// value disables it.
			useDynamicWorkspaces = DYNAMIC_WS_OVERRIDE;
		} else {
			if (log.isDebugEnabled())
				log.debug("usingDynamicWorkspaces", "determining value by db type");
			// Unknown, including any repository that is not ICM, gives dynamic mode.
			useDynamicWorkspaces = 
				(dbType!=DatabaseType.SQLServer)&&
				(dbType!=DatabaseType.Cloudscape)&&
				(dbType!=DatabaseType.DB2OS400)&&
				(dbType!=DatabaseType.DB2ZOS);
		}

		if (log.isEntryExitEnabled())
			log.exiting(PublishCmUtility.class.getName(),"usingDynamicWorkspaces", Boolean.valueOf(useDynamicWorkspaces));
		return useDynamicWorkspaces;
	}
	
	/**
	 * @return the database type being managed by this ICM system
	 */
	public DatabaseType getDatabaseType() {
		synchronized(this) {
			if (_dbType == null) {
				// Unknown is stored first, so a failed lookup is cached as Unknown and never
				// retried on this instance.
				_dbType = DatabaseType.Unknown;
				try {
					javax.jcr.Repository repository = getRepository(null);
					// Only ICM repositories expose the database type property. Any other
					// repository stays Unknown.
					if (repository instanceof com.ibm.icm.jcr.Repository) {
						Properties p = ((com.ibm.icm.jcr.Repository)repository).getProperties();
						String dbType = p.getProperty("jcr.database.type");
						if (log.isDebugEnabled())
							log.debug("getDatabaseType", "ICM database type", dbType);
						// Matching ignores case, so "sqlserver" maps to SQLServer. Unrecognized or
						// missing values stay Unknown.
						if ("CLOUDSCAPE".equalsIgnoreCase(dbType)) {
							_dbType = DatabaseType.Cloudscape;
						} else if ("SQLSERVER".equalsIgnoreCase(dbType)) {
							_dbType = DatabaseType.SQLServer;
						} else if ("DB2_ISERIES".equalsIgnoreCase(dbType)) {
							_dbType = DatabaseType.DB2OS400;
						} else if ("DB2_ZOS".equalsIgnoreCase(dbType)) {
							_dbType = DatabaseType.DB2ZOS;
						}
					} 
					if (log.isDebugEnabled())
						log.debug("getDatabaseType", "db type", _dbType);
	
				} catch (NoClassDefFoundError x) {
					log.debug("getDatabaseType",
							"unable to check the database type because this is not an ICM database",
							 x);
				} catch (RepositoryNotFoundException n) {
					log.error(PublishCmUtility.class.getName(),
							"getDatabaseType", 
							"unable to access repository", n);
				} catch (RuntimeException x) {
					log.error(PublishCmUtility.class.getName(),
							"getDatabaseType", 
							"unable to access repository", x);
				}
			}
		}
		return _dbType;
	}
}
